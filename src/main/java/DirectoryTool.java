import java.io.File;

/**
 * Static folder helpers.
 */
public class DirectoryTool
{
	/** How many files in the folder have names starting with prefix and ending with suffix; 0 if the folder is missing. */
	static int countFilesWithPrefixAndSuffix(String dirPath, String prefix, String suffix)
	{
		String[] names = new File(dirPath).list();
		int count = 0;
		if (names == null)
			return 0;
		for (int i = 0; i < names.length; i++)
			if (names[i].startsWith(prefix) && names[i].endsWith(suffix))
				count++;
		return count;
	}
}
