/*
 * Wraps one java.util.prefs.Preferences node with static getters and setters for the rest of the
 * program. The one-argument getters fall back to null, false, 0 or 0f for a missing key, and keys
 * and sync catch their own failures instead of throwing.
 */
import java.util.prefs.Preferences;

public class Prefs
{
	/**
	 * The preferences live under the LuxController package node, in the "sillysoft" child node.
	 */
	static Preferences prefs = Preferences.userNodeForPackage(LuxController.class)
		.node("sillysoft");
	
	static String get(String key)
	{
		return get(key, null);
	}
	
	static String get(String key, String def)
	{
		return prefs.get(key, def);
	}
	
	static boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}
	
	static boolean getBoolean(String key, boolean def)
	{
		return prefs.getBoolean(key, def);
	}
	
	static int getInt(String key)
	{
		return getInt(key, 0);
	}
	
	static int getInt(String key, int def)
	{
		return prefs.getInt(key, def);
	}
	
	static float getFloat(String key)
	{
		return getFloat(key, 0f);
	}
	
	static float getFloat(String key, float def)
	{
		return prefs.getFloat(key, def);
	}
	
	static long getLong(String key)
	{
		return prefs.getLong(key, 0);
	}
	
	static void put(String key, String value)
	{
		prefs.put(key, value);
	}
	
	static void putBoolean(String key, boolean value)
	{
		prefs.putBoolean(key, value);
	}
	
	static void putInt(String key, int value)
	{
		prefs.putInt(key, value);
	}
	
	static void putFloat(String key, float value)
	{
		prefs.putFloat(key, value);
	}
	
	static void putLong(String key, long value)
	{
		prefs.putLong(key, value);
	}
	
	static void remove(String key)
	{
		prefs.remove(key);
	}
	
	/**
	 * On a failure the stack trace is printed and an empty array returned, so loops over the keys
	 * run zero times.
	 */
	static String[] keys()
	{
		try
		{
			return prefs.keys();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new String[0];
		}
	}
	
	/**
	 * flush writes local changes to the store before sync reads it back; any error is only
	 * reported on the console.
	 */
	static void sync()
	{
		try
		{
			prefs.flush();
			prefs.sync();
		}
		catch (Throwable e)
		{
			System.out.println("Lux -> Error synching the prefs");
		}
	}
}
