/*
 * Static file helpers: read a text file into a string, copy one file or the files of one folder,
 * and run chmod or attrib on a path. Most failures are printed and answered with an empty string
 * or false; chmod and hideWindowsFile instead throw IOException when the command cannot be
 * started.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileTool 
	{
	public static String fileToString(File aFile)
		{
		try
			{
			BufferedReader in = new BufferedReader(new FileReader(aFile));
			StringBuffer inputBuffer = new StringBuffer();
			String temp;
			while ((temp = in.readLine()) != null)
				{
				// Each line gets a newline, so line endings become \n and a last line without one
				// gains it; an unreadable file gives the empty string, the same as an empty file.
				inputBuffer.append(temp);
				inputBuffer.append("\n");
				}
			// now finish up
			in.close();
				
			return inputBuffer.toString();
			}
		catch (Exception e)
			{
			System.out.println("FileTool.fileToString() caught an exception: " + e);
			return "";
			}
	    }
	
	public static boolean copyFile(String from, String to)
		{
		byte[] buf = new byte[512];
	    try (FileInputStream in = new FileInputStream(from);
	        FileOutputStream out = new FileOutputStream(to))
	    	{
	        // The 512-byte buffer is reused, and only the numRead bytes of each read are written;
	        // read returns -1 at end of file, which ends the loop.
	        int numRead = in.read(buf);
	        while (numRead > 0) 
	        	{
	            out.write(buf, 0, numRead);
	            numRead = in.read(buf);
	        	}
	        return true;
	    	}
		catch (Throwable e) 
			{
			System.out.println("Error copying file " + from + " to "+to + ": " + e);
			return false;
			}
		}
	
	public static void copyFolder(String from, String to)
		{
		// A path ending in .DS_Store is skipped before any folder is created.
		if (from.endsWith(".DS_Store")) return;
	    //1) create "to" folder
		File destFolder = new File(to);
		destFolder.mkdirs();
		
	    //2) copy the files directly inside "from" into "to"
		File[] files = new File(from).listFiles();
		if (files == null) return; // "from" is not a readable folder
		for (int i=0;i<files.length;i++)
			{
			// Subfolders are not copied, so the copy goes one level deep only.
			if (!files[i].isDirectory())
				copyFile(files[i].getPath(),to + File.separator + files[i].getName());
			}
		}

	// Runs chmod with the given permissions on the path
	public static void chmod(String permissions, String path) throws IOException {
		String[] commands = {"chmod", permissions, path };
		Process pr = Runtime.getRuntime().exec(commands);
		BufferedReader in = new BufferedReader(new InputStreamReader(pr
				.getInputStream()));
		// clear the buffer
		while (in.readLine() != null) {
		}
		// After the output is drained, all three process streams are closed to release the process
		// pipes.
		in.close();
		pr.getErrorStream().close();
		pr.getOutputStream().close();
	}
	
	// Sets or clears the Windows hidden attribute using attrib
	public static void hideWindowsFile(String path, boolean hidden) throws IOException {
		String[] commands = {"attrib", (hidden ? "+h" : "-h"), path };
		Process pr = Runtime.getRuntime().exec(commands);
		BufferedReader in = new BufferedReader(new InputStreamReader(pr
				.getInputStream()));
		// clear the buffer
		while (in.readLine() != null) {
		}
		in.close();
		pr.getErrorStream().close();
		pr.getOutputStream().close();
	}

}
