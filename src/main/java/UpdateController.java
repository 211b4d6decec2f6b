import java.io.File;
import java.net.URLEncoder;

import javax.swing.JOptionPane;

/**
 * Opens the web pages and the help pages, and checks for a newer version of the game.
 */
public class UpdateController
{
	static final String site = "http://games.example/";
	static final String updateURL = site + "update/version.xml";
	static final float version = 4.4f;

	private static UpdateController instance;

	public UpdateController()
	{
		instance = this;
	}

	public static UpdateController getInstance()
	{
		if (instance == null)
			new UpdateController();
		return instance;
	}

	/** At start: check in the background, and speak only when a newer version exists. */
	public void awakeFromNib()
	{
		if (Prefs.getBoolean("updateCheck", true))
			check(false);
	}

	/** Online > Check for update: always tells the result. */
	public void checkForUpdate(Object sender)
	{
		check(true);
	}

	private void check(final boolean always)
	{
		new Thread()
		{
			public void run()
			{
				String message = updateMessage(always);
				if (message != null)
					SSOptionPane.showMessageDialog(null, message, Translator.getString("CheckForUpdate"), JOptionPane.INFORMATION_MESSAGE);
			}
		}.start();
	}

	/**
	 * Asks the update service for the newest version (reply: &lt;version&gt;4.5&lt;/version&gt;).
	 * Returns the text to show, or null when there is nothing to say (only when always is false).
	 */
	static String updateMessage(boolean always)
	{
		try
		{
			float newest = Float.parseFloat(XML.extract("version", UrlFetcher.getURL(updateURL)));
			if (newest > version)
				return "Version " + newest + " is available (you have " + version + "). " + Translator.getString("goDownload") + ".";
			return always ? "This version (" + version + ") is up to date." : null;
		}
		catch (Exception e)
		{
			debug("Update check failed: " + e);
			return always ? "The update service could not be reached. Please try again later." : null;
		}
	}

	/* ==================== Web pages ==================== */

	static void open(String url)
	{
		try
		{
			BrowserLauncher.openURL(url);
		}
		catch (Exception e)
		{
			debug("Could not open " + url + ": " + e);
		}
	}

	/** The buy page; the key tells which screen or button led there. */
	public static void gotoBuy(Object sender, String statsKey)
	{
		try
		{
			open(site + "buy?key=" + URLEncoder.encode(statsKey, "UTF-8"));
		}
		catch (Exception e)
		{
			debug("gotoBuy: " + e);
		}
	}

	public static void gotoSillysoftHomepage(Object sender) { open(site); }
	public static void gotoForums(Object sender) { open(site + "forums"); }
	public static void gotoWiki(Object sender) { open(site + "wiki"); }
	public static void gotoRankings(Object sender) { open(site + "rankings"); }
	public static void gotoBugReport(Object sender) { open(site + "bugs"); }
	public static void gotoFeatureRequest(Object sender) { open(site + "features"); }
	public static void gotoMaps(Object sender) { open(site + "maps"); }
	public static void gotoThemes(Object sender) { open(site + "themes"); }
	public static void gotoAI(Object sender) { open(site + "ai"); }

	/* ==================== Help pages shipped in the docs folder ==================== */

	static void openDoc(String page)
	{
		open(new File(LuxController.bundleResourcesLocation() + page).toURI().toString());
	}

	public static void notesRules(Object sender) { openDoc("rules.html"); }
	public static void notesPrefs(Object sender) { openDoc("preferences.html"); }
	public void notesHosting(Object sender) { openDoc("hosting.html"); }
	public static void notesReadme(Object sender) { openDoc("readme.html"); }
	public static void notesChangelog(Object sender) { openDoc("changelog.html"); }

	private static void debug(Object text)
	{
		System.out.println("UpdateController: " + text);
		System.out.flush();
	}
}
