/*
 * Calls a public method, found by name through reflection, later on the Swing event thread, so
 * code on any thread can pass UI work there. Only methods with no parameters or one Object
 * parameter are found; a missing method or a thrown exception is printed and ignored.
 */
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

public class EventThread 
{
	  public static void callMethod(final Object targetObject, final String methodName)
	  {
			  SwingUtilities.invokeLater(new Runnable()
			  {
				  public void run()
				  {
					  try 
					  {
						Class cls = targetObject.getClass();
						// getMethod finds only public methods, inherited ones included.
						Method method = cls.getMethod(methodName);
						method.invoke(targetObject);
					  } 
					  catch (Exception e) 
					  {
						  e.printStackTrace();
					  }
				  }
			  });			
		  
	  }
	  
	  
	  public static void callMethod(final Object targetObject, final String methodName, final Object parameter)
	  {
			  SwingUtilities.invokeLater(new Runnable()
			  {
				  public void run()
				  {
					  try 
					  {
						Class cls = targetObject.getClass();
						Method method = cls.getMethod(methodName, Object.class);
						method.invoke(targetObject, parameter);
					  } 
					  catch (Exception e) 
					  {
						  e.printStackTrace();
					  }
				  }
			  });			
		  
	  }
	  
	  public static void callMethod(final Object targetObject, final String methodName, final Object parameter, final int delayInMillis)
	  {
		  // A new thread does the sleep, so neither the caller nor the event thread waits; an
		  // interrupted sleep just queues the call early.
		  new Thread(){
			  public void run()
			  {
				  try 
				  {
					Thread.sleep(delayInMillis);
				  } catch (Exception e) {}
				  SwingUtilities.invokeLater(new Runnable()
				  {
					  public void run()
					  {
						  try 
						  {
							Class cls = targetObject.getClass();
							Method method = cls.getMethod(methodName, Object.class);
							method.invoke(targetObject, parameter);
						  } 
						  catch (Exception e) 
						  {
							  e.printStackTrace();
						  }
					  }
				  });			
			  
			  }
		  }.start();
	  }
}
