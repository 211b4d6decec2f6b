/**
 * Pulls the text of tags out of a String. Only whole tag names match, so "continent" never
 * matches &lt;continentname&gt;. Keeps no state, so any thread may use it.
 */
public class XML
{
	/** The trimmed text inside the first &lt;tag&gt;...&lt;/tag&gt;, or null when absent. */
	static String extract(String tag, String text)
	{
		return extract(tag, text, 0);
	}

	/** The trimmed text inside the n-th (0-based) &lt;tag&gt;...&lt;/tag&gt;, or null past the last one. */
	static String extract(String tag, String text, int n)
	{
		if (text == null)
			return null;
		String close = "</" + tag + ">";
		int pos = 0;
		for (int i = 0; ; i++) {
			int start = find(tag, text, pos);
			if (start == -1)
				return null;
			start += tag.length() + 2;
			int end = text.indexOf(close, start);
			if (end == -1)
				return null;
			if (i == n)
				return text.substring(start, end).trim();
			pos = end + close.length();
		}
	}

	/** The number of &lt;tag&gt; elements in text. */
	static int count(String tag, String text)
	{
		int result = 0;
		if (text == null)
			return 0;
		int pos = find(tag, text, 0);
		while (pos != -1) {
			result++;
			pos = find(tag, text, pos + tag.length() + 2);
		}
		return result;
	}

	/** Index of the next exact "&lt;tag&gt;" at or after from, or -1. */
	private static int find(String tag, String text, int from)
	{
		return text.indexOf("<" + tag + ">", from);
	}
}
