import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches web addresses with an HTTP GET.
 */
public class UrlFetcher
{
	/** The whole body of the reply, read as UTF-8. */
	public static String getURL(String url) throws IOException
	{
		return new String(getBytes(url), "UTF-8");
	}

	/** The whole body of the reply as bytes (downloads and pictures). */
	static byte[] getBytes(String url) throws IOException
	{
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("User-agent", LuxController.userAgent);

		InputStream in = conn.getInputStream();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
