import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a web address in the system browser. The browser is launched before openURL returns.
 */
public class BrowserLauncher
{
	// The last address handed to openURL, so tests can see what would have opened.
	static String lastURL;

	public static void openURL(String url) throws IOException
	{
		lastURL = url;
		debug("openURL: " + url);
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		}
		catch (Exception e)
		{
			debug("Desktop browse failed, trying a command: " + e);
		}

		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.indexOf("windows") != -1)
			Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
		else if (os.startsWith("mac"))
			Runtime.getRuntime().exec(new String[] { "open", url });
		else
			Runtime.getRuntime().exec(new String[] { "xdg-open", url });
	}

	private static void debug(Object text)
	{
		System.out.println("BrowserLauncher: " + text);
		System.out.flush();
	}
}
