import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The plug-ins offered by the plug-in service, as a table: name, author, version, state, kind.
 * The list is XML: &lt;plugin&gt;&lt;id/&gt;&lt;name/&gt;&lt;author/&gt;&lt;version/&gt;&lt;kind&gt;agent|generator|theme|board&lt;/kind&gt;
 * &lt;description/&gt;&lt;picture&gt;URL&lt;/picture&gt;&lt;file&gt;URL&lt;/file&gt;&lt;/plugin&gt; repeated.
 * Themes are zip files unpacked into Themes/&lt;name&gt;/; the other kinds are single files.
 */
public class PluginManager extends AbstractTableModel
{
	public static final String INSTALLED = "Installed";
	static final String UPDATE = "Update";
	static final String listURL = "http://games.example/plugins/list.xml";

	static final String[] kinds = { "agent", "generator", "theme", "board" };
	static final String[] kindNames = { "Computer player", "Map generator", "Theme", "Board" };

	// Row cells: 0 name, 1 author, 2 version, 3 state, 4 kind name, 5 id, 6 description,
	// 7 file address, 8 picture address, 9 kind.
	private Vector rows = new Vector();
	private PluginListener listener;

	private static PluginManager instance;

	public static PluginManager getInstance()
	{
		if (instance == null)
			instance = new PluginManager();
		return instance;
	}

	/* ==================== Table ==================== */

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		return 5;
	}

	public String getColumnName(int col)
	{
		return new String[] { Translator.getString("Name"), "Author", Translator.getString("Version"), "State", "Kind" }[col];
	}

	public Object getValueAt(int row, int col)
	{
		return ((String[]) rows.get(row))[col];
	}

	public int getRate(int row)
	{
		if (row < 0 || row >= getRowCount())
			return 0;
		return PluginRater.getRate((String) getValueAt(row, 5));
	}

	public void rateChange(int row, int rate)
	{
		if (row < 0 || row >= getRowCount())
			return;
		PluginRater.rateChange((String) getValueAt(row, 5), rate);
	}

	/* ==================== The list ==================== */

	/** Reads the list in the background and tells the listener when it is ready. */
	public void getPluginList(final PluginListener l)
	{
		listener = l;
		new Thread()
		{
			public void run()
			{
				try
				{
					readList();
					markSeen();
					l.dataReady();
				}
				catch (Exception e)
				{
					l.informUser("The plug-in list could not be read. Maybe you are not connected to the internet.");
				}
			}
		}.start();
	}

	void readList() throws IOException
	{
		String text = UrlFetcher.getURL(listURL);
		Vector list = new Vector();
		for (int i = 0; i < XML.count("plugin", text); i++)
		{
			String p = XML.extract("plugin", text, i);
			String kind = tag("kind", p);
			String kindName = kind;
			for (int k = 0; k < kinds.length; k++)
				if (kinds[k].equals(kind))
					kindName = kindNames[k];
			String[] row = { tag("name", p), tag("author", p), tag("version", p), "", kindName, tag("id", p),
					tag("description", p), tag("file", p), tag("picture", p), kind };
			row[3] = state(row);
			list.add(row);
		}
		rows = list;
	}

	private static String tag(String tag, String text)
	{
		String s = XML.extract(tag, text);
		return s == null ? "" : s;
	}

	/** How many plug-ins were not on the list at the last look; remembers this list. */
	int markSeen()
	{
		String seen = Prefs.get("pluginsSeen", " ");
		String now = " ";
		int n = 0;
		for (int i = 0; i < rows.size(); i++)
		{
			String id = (String) getValueAt(i, 5);
			if (seen.indexOf(" " + id + " ") == -1)
				n++;
			now += id + " ";
		}
		Prefs.put("pluginsSeen", now);
		return n;
	}

	/* ==================== Installing ==================== */

	static String installPath(String[] p)
	{
		String file = java.net.URLDecoder.decode(p[7].substring(p[7].lastIndexOf('/') + 1), java.nio.charset.StandardCharsets.UTF_8);
		if ("agent".equals(p[9]))
			return LuxController.getAgentLocations()[0] + File.separator + file;
		if ("generator".equals(p[9]))
			return LuxController.supportFolderPath() + "MapGenerators" + File.separator + file;
		if ("theme".equals(p[9]))
			return LuxController.getThemeLocations()[0] + File.separator + p[0];
		return LuxController.supportFolderPath() + "Boards" + File.separator + "Saved" + File.separator + file;
	}

	/** INSTALLED, UPDATE (an older computer player or map generator is installed) or "". */
	static String state(String[] p)
	{
		String path = installPath(p);
		if (!new File(path).exists())
			return "";
		if ("agent".equals(p[9]) || "generator".equals(p[9]))
		{
			try
			{
				if (Float.parseFloat(p[2]) > ClassTool.getVersionOfClass(path))
					return UPDATE;
			}
			catch (Throwable t)
			{
				debug("Could not read the version of " + path + ": " + t);
			}
		}
		return INSTALLED;
	}

	/** Installs the plug-in of that row, or removes it when it is installed. */
	public void installPlugin(final int row)
	{
		new Thread()
		{
			public void run()
			{
				String error;
				try
				{
					error = toggle(row);
				}
				catch (Throwable t)
				{
					error = "Could not install or remove the plug-in: " + t;
				}
				if (listener != null)
				{
					// The window re-selects the row when done, which shows the description again,
					// so an error message is sent after that.
					listener.doneInstalling();
					listener.informUser(error);
				}
			}
		}.start();
	}

	public void installThemeInBackground(final String themeName)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					if (rows.isEmpty())
						readList();
				}
				catch (Exception e)
				{
					debug("Could not read the plug-in list: " + e);
				}
				for (int i = 0; i < rows.size(); i++)
				{
					String[] p = (String[]) rows.get(i);
					if ("theme".equals(p[9]) && p[0].equals(themeName) && !INSTALLED.equals(p[3]))
					{
						debug(toggle(i));
						if (listener != null)
							listener.dataReady();
					}
				}
			}
		}.start();
	}

	/** Installs or removes; returns an error message, or null. */
	String toggle(int row)
	{
		String[] p = (String[]) rows.get(row);
		File dest = new File(installPath(p));
		try
		{
			if (INSTALLED.equals(p[3]))
			{
				delete(dest);
			}
			else
			{
				byte[] data = UrlFetcher.getBytes(p[7]);
				if ("theme".equals(p[9]))
					unzip(data, dest);
				else
					write(data, dest);
			}
			return null;
		}
		catch (Exception e)
		{
			return "Could not install or remove " + p[0] + ": " + e;
		}
		finally
		{
			p[3] = state(p);
			refreshLists(p);
		}
	}

	private static void write(byte[] data, File dest) throws IOException
	{
		dest.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(dest);
		out.write(data);
		out.close();
	}

	private static void unzip(byte[] data, File folder) throws IOException
	{
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data));
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null)
		{
			if (entry.isDirectory())
				continue;
			write(in.readAllBytes(), new File(folder, entry.getName()));
		}
		in.close();
		folder.mkdirs();
	}

	private static void delete(File f)
	{
		File[] inside = f.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++)
			delete(inside[i]);
		f.delete();
	}

	/** Shows an installed or removed computer player or board in the new game window. */
	private static void refreshLists(final String[] p)
	{
		final LuxController c = LuxController.getInstance();
		if (c == null)
			return;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if ("board".equals(p[9]))
					c.fillMapSelector((String) c.mapSelector.getSelectedItem());
				if ("agent".equals(p[9]) && p[7].endsWith(".class"))
				{
					String name = p[7].substring(p[7].lastIndexOf('/') + 1, p[7].length() - 6);
					for (int i = 0; i < c.playerTypes.length; i++)
					{
						if (p[3].length() == 0)
							c.playerTypes[i].removeItem(name);
						else if (!c.playerTypes[i].hasItem(name))
							c.playerTypes[i].addItem(name);
					}
				}
			}
		});
	}

	/* ==================== At start ==================== */

	/** In the background: tells of plug-ins added since the last look, and offers a missing theme a board names. */
	public void wakeUp()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					readList();
					int n = markSeen();
					if (n > 0)
						PluginWindow.newPluginsAvailable(n);
					String theme = missingTheme();
					if (theme != null)
						PluginWindow.askUserToInstallTheme(theme);
				}
				catch (Throwable t)
				{
					debug("The plug-in check failed: " + t);
				}
			}
		}.start();
	}

	/** A theme named by a saved board, not installed, that the list offers; or null. */
	String missingTheme()
	{
		List boards = LuxController.savedBoards();
		for (int b = 0; b < boards.size(); b++)
		{
			String theme = XML.extract("theme", FileTool.fileToString(new File(LuxController.supportFolderPath() + "Boards"
					+ File.separator + "Saved" + File.separator + boards.get(b) + ".luxb")));
			if (theme == null || new File(LuxController.getThemeLocations()[0] + File.separator + theme).exists())
				continue;
			for (int i = 0; i < rows.size(); i++)
			{
				String[] p = (String[]) rows.get(i);
				if ("theme".equals(p[9]) && p[0].equals(theme))
					return theme;
			}
		}
		return null;
	}

	private static void debug(Object text)
	{
		System.out.println("PluginManager: " + text);
		System.out.flush();
	}
}
