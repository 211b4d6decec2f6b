/*
 * Fetches pictures in the background, keyed by URL, and keeps each picture it fetches.
 */
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Fetches pictures from the web in the background, keeping the ones already fetched.
 */
public class SSRemoteImageFetcher
{
	private static Hashtable cache = new Hashtable();

	public static void getImage(final String url, final int modelRow, final PluginListener l)
	{
		if (url == null || url.length() == 0)
			return;
		// A cached picture reaches the listener at once on the caller's thread. A failed fetch is
		// only printed, and the listener is never called.
		if (cache.get(url) != null)
		{
			l.imageReady(modelRow, cache.get(url));
			return;
		}
		new Thread()
		{
			public void run()
			{
				try
				{
					ImageIcon image = new ImageIcon(UrlFetcher.getBytes(url));
					cache.put(url, image);
					l.imageReady(modelRow, image);
				}
				catch (Exception e)
				{
					System.out.println("SSRemoteImageFetcher: could not fetch " + url + ": " + e);
				}
			}
		}.start();
	}
}
