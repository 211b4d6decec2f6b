import java.awt.Toolkit;

/**
 * Platform flag and small helpers. Computed from system properties only, so it can be read from
 * static initializers before any window or controller exists.
 */
public class SS
{
	static boolean isMacintosh = System.getProperty("os.name", "").startsWith("Mac");

	static void debug(Object text)
	{
		System.out.println(text);
		System.out.flush();
	}

	static void beep()
	{
		Toolkit.getDefaultToolkit().beep();
	}
}
