/**
 * Static String helpers.
 */
public class StringTool
{
	/** The last component of a path, split at '/' or '\'. */
	static String getFilenameFromPath(String path)
	{
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(pos + 1);
	}

	/** Replaces every space with %20, for use in a URL. */
	static String encodeSpaces(String s)
	{
		return s.replaceAll(" ", "%20");
	}
}
