import java.io.InputStream;
import java.util.Properties;

/**
 * User-visible text by key, read once from the English strings resource. An unknown key comes
 * back unchanged, so the result is never null. Needs no window or controller.
 */
public class Translator
{
	private static Properties strings = new Properties();
	static {
		try {
			InputStream in = Translator.class.getResourceAsStream("strings_en.properties");
			strings.load(in);
			in.close();
		} catch (Exception e) {
			System.out.println("Translator could not load its strings: " + e);
		}
	}

	static String getString(String key)
	{
		return strings.getProperty(key, key);
	}
}
