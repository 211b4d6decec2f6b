// Stand-in for the third-party Mac adapter library (which no package registry serves); it is not that library.
package net.roydesign.mac;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Keeps the handlers the game registers for the Mac application menu. Nothing here talks to the
 * Mac system, so on any system the handlers are only kept and never fired.
 */
public class MRJAdapter
{
	static ActionListener aboutListener, preferencesListener, quitListener;

	public static void addAboutListener(ActionListener l)
	{
		aboutListener = l;
	}

	public static void addPreferencesListener(ActionListener l)
	{
		preferencesListener = l;
	}

	public static void addQuitApplicationListener(ActionListener l)
	{
		quitListener = l;
	}

	/** There is no application bundle here, so no resource is ever found. */
	public static File getBundleResource(String name) throws FileNotFoundException
	{
		throw new FileNotFoundException(name);
	}
}
