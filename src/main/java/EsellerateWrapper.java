/*
 * Decides whether a name and registration code are accepted, answering only true or false. It
 * first rejects null, empty, wrongly prefixed, too short or listed input, then checks that a
 * platform-specific helper program has an exact length and expected starting bytes before running
 * it with the name and code and parsing an integer result from its output. A result of 0 leads to
 * one more helper run that can replace it, and the final check fails only on 0.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class EsellerateWrapper 
	{
	/**
	 * Cheap string checks come first, so such input never reaches the helper programs. For example
	 * the code "luxcode-abc" has an accepted prefix but only 11 characters, fewer than 20, so it
	 * fails before any file is read.
	 */
	public static boolean validRegistration(String name, String code) {
	    if ((name == null) || (code == null)) return false;
	    if (("".equals(name)) || ("".equals(code))) return false;
	    
	    if ((!code.startsWith("luxpack000")) && (!code.startsWith("luxcode-"))) return false;
	    if (code.length() < 20) return false;
	    
	    if (NaughtyList.contains(name)) return false;
	    
	    // Holds the integer parsed from a helper's output; a later matching line replaces an
	    // earlier one.
	    int validateResult = -1;
	    
	    if (SS.isMacintosh)
	    	{
	    	try 
	    		{
	    		File f = new File(LuxController.bundleResourcesLocation() + "eSellValidate");
				// The helper must have exactly this length and start with the bytes in verifyBuf,
				// or the method returns false before the program is run.
				if (f.length() != 31260)
					{
					printError();
					return false;
					}
				// the eSellValidate Binary starts:
				// 0xfe 0xed 0xfa 0xce 0x00 0x00 0x00 0x12 0x00 0x00 0x00 0x00 0x00 0x00
				// 0x00 0x02 0x00 0x00 0x00 0x34 0x00 0x00 0x1a 0x5c 0x00 0x00 0x00 0x95
				byte[] verifyBuf = { (byte) 0xfe, (byte) 0xed, (byte) 0xfa, (byte) 0xce, 
									 0x00, 0x00, 0x00, 0x12, 0x00, 0x00, 0x00, 0x00, 
									 0x00, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x34, 
									 0x00, 0x00, 0x1a, 0x5c, 0x00, 0x00, 0x00, (byte) 0x95};
				byte[] buf = new byte[verifyBuf.length];
				FileInputStream in = new FileInputStream(f);
				// A single read must fill the whole buffer; a short read counts as a mismatch.
				int numRead = in.read(buf);
				if (numRead != verifyBuf.length)
					{
					printError();
					return false;										
					}
				for (int i = 0; i < verifyBuf.length; i++)
					{
					if (verifyBuf[i] != buf[i])
						{
						printError();
						return false;										
						}
					}
	    		}
			catch (Throwable e) 
				{
				// the validation binary is missing or unreadable
				printError();
				return false;										
			}

		    	try 
		    		{
		    		// call the Mac executable, eSellValidate
		    		String[] commands = 
		    				{new String(LuxController.bundleResourcesLocation() + "eSellValidate"),
		    				 "eSellSecretArgument", name, code};
		    		
		    		// The fixed argument, name and code go in as separate array elements, so
		    		// spaces inside the name are not split into more arguments.
		    		Process pr = Runtime.getRuntime().exec(commands);
		    		
		    		BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
		    		String result;
		    		while ((result = in.readLine()) != null)
		    			{
		    			// The prefix "validateResult:" is 15 characters long, so substring(15) is
		    			// the text after the colon; if it is not an integer, the exception reaches
		    			// the catch and the method returns false.
		    			if (result.startsWith("validateResult:"))
		    				validateResult = Integer.parseInt(result.substring(15));
		    			}
		    		}
		    	catch (Exception e) 
		    		{
		    		// library exists, but acts weird
	    			printError();
					return false;										
		    		}
	    	}
	    else 
	    	{
			// files start with MZ and are size 30720
			// MZ is a very early 8086 version marker
	    	try 
	    		{
	    		File f = new File(LuxController.supportFolderPath() + "init.exe");
				if (f.length() != 30720)
					{
					printError();
					return false;
					}
				// Held as ints while buf holds bytes, so each read byte is widened to int before
				// comparing; entries written with a (byte) cast are negative ints, matching the
				// signed bytes from the file.
				int[] verifyBuf = { 77, 90, (byte) 0x90, 0x00, 0x03, 0x00, 0x00, 0x00, 
									0x04, 0x00, 0x00, 0x00, (byte) 0xff, (byte) 0xff, 0x00, 0x00, 
									(byte) 0xb8, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
									0x40, 0x00, 0x00, 0x00, 0x00, 0x00};
				byte[] buf = new byte[verifyBuf.length]; 
				FileInputStream in = new FileInputStream(f);
				int numRead = in.read(buf);
				if (numRead != verifyBuf.length)
					{
					System.out.println(numRead  + "," + verifyBuf.length);
					printError();
					return false;										
					}
				for (int i = 0; i < verifyBuf.length; i++)
					{
					if (verifyBuf[i] != buf[i])
						{
						System.out.println(i +": " + verifyBuf[i] + "," + buf[i]);
						printError();
						return false;										
						}
					}
	    		}
	    	catch (Throwable e) 
	    		{
	    		// the validation binary is missing or unreadable
	    		printError();
				return false;
	    		}

		    try
			    {
				// call the Win executable, init.exe
			    String[] commands = 
			    		{new String(LuxController.supportFolderPath() + "init.exe"),
			    		 "eSellSecretArgument", name, code};

				Process pr = Runtime.getRuntime().exec(commands);
				  
				BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
				String result;
				String returnStart = "CPU:";
				while ((result = in.readLine()) != null)
					{
					// The prefix is compared without regard to case, and the rest of the line must
					// parse as an integer.
					if (result.toLowerCase().startsWith(returnStart.toLowerCase()))
						validateResult = Integer.parseInt(result.substring(returnStart.length()));
					}
			    }
			catch (Exception ex) 
				{
				// init.exe could not be run
				String system = System.getProperty("os.name").toLowerCase();
			    // On Windows, any failure to run the helper or parse its output rejects the code.
			    if (system.indexOf("windows") != -1) 
					{
					printError();
					return false;										
					}
				// not on Windows and not under MRJ: accept long luxpack codes
			    else if ((null == System.getProperty("mrj.version")) &&
			    		 (code.startsWith("luxpack000-")) &&
			    		 (code.length() > 30))
			    	{
			    	validateResult = 1;					
			    	}
			    }
	    	}
	    
	    // A 0 result gets one more run: a platform-specific helper is called with the name and
	    // code, and an output line containing the fixed marker text changes the result to 1394,
	    // which passes the final check.
	    if (validateResult == 0)
	    	{
	    	String location;
	    	if (SS.isMacintosh) location = LuxController.bundleResourcesLocation() + "SSNetLib.mac";
	    	else location = LuxController.supportFolderPath() + "SSNetLib.win";
	    	
	    	try
				{
				String[] commands = {location, "SSNetLib initialize 5568", name, code};					
				Process pr = Runtime.getRuntime().exec(commands);
				  
				BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
				String result;
				while ((result = in.readLine()) != null)
					{
					if (result.indexOf("Initialized: 1394") != -1)
						validateResult = 1394; 
					}
				}
			catch (Exception ex) 
				{
				printError();
				ex.printStackTrace();
				return false;										
				}	    	
	    	}

	    if (validateResult == 0)
	    	{
		    // if we still think we're running illegally then stop playing
		    printError();
		    return false;
	    	}
	    else
		    return true; // finally
	}
	
	/**
	 * Prints the current stack trace to standard error and a fixed message to standard output; it
	 * neither throws nor stops the program.
	 */
	private static void printError()
		{
		Thread.dumpStack();
		System.out.println("Lux -> error 45. If you compare the " +
				"price of Lux to other popular entertainment " +
				"services it becomes clear that it is offering " +
				"you a tremendous value. Email help@registration.example " +
				"for further details.");
		}
	}
