/**
 * Opens a path in the desktop file browser: on Windows through explorer, where the mrj.version
 * property exists through open, and elsewhere it only shows a dialog giving the path. It returns
 * true once the command starts, and false after that dialog or a caught exception.
 */
public class FolderLauncher
{
	/******************************************************************
	 * Open a File Explorer window to show the location of the parameter.
	 */
	public static boolean openPath(String path)
	{
		try
		{
		    String osname = System.getProperty("os.name").toLowerCase();
			if (0 <= osname.indexOf("windows"))
		    {
		        String[] commands = {"explorer", "\"" + path + "\""};
				Runtime.getRuntime().exec(commands);;
		        return true;
		    }
		    else if (null != System.getProperty("mrj.version"))
		    {
		    	String[] commands = {"open", path};
		    	Runtime.getRuntime().exec(commands);;
		    	return true;
		    }
		    else
		    {
		    	SSOptionPane.showMessageDialog("Lux's FolderLauncher does not know how to work on your system (" + osname + "). The folder you want is located at '" + path + "'.");
		    	return false;
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		SSOptionPane.showMessageDialog("Lux's FolderLauncher caught an error. The folder you want is located at '" + path + "'.");
		return false;
	}

}
