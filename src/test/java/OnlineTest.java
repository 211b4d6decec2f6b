/*
 * Drives the update check, the web and help links and the plug-in manager against a local
 * HttpServer that the JVM uses as its HTTP proxy, so every request arrives with its full address
 * as the request URI and is answered from the pages table. A temporary support folder holds one
 * saved board that names a theme; the served plug-in list offers that board, a second board and
 * the theme as a zip. The update test points the proxy at a separately launched Java process and
 * restores the local server in its finally block, and tests that change the support folder put the
 * old value back the same way.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Update check, web and help pages, and the plug-in manager, against a local server used as the HTTP proxy. */
class OnlineTest
{
	static HttpServer server;
	/**
	 * Keyed by the full address, because a proxied request carries the absolute address as its
	 * URI.
	 */
	static Hashtable pages = new Hashtable(); // full address -> body
	static File support;

	@BeforeAll
	static void start() throws Exception
	{
		server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (byte[]) pages.get(exchange.getRequestURI().toString());
			// An unknown address gets 404 with no body (length -1); a known one gets 200 with its
			// exact byte length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		proxyPort(server.getAddress().getPort());
		support = Files.createTempDirectory("support").toFile();
		new File(support, "Boards/Saved").mkdirs();
		// This board names the Stone theme, so missingTheme reports Stone until the theme is
		// unpacked.
		Files.write(new File(support, "Boards/Saved/Old.luxb").toPath(), "<luxboard><theme>Stone</theme></luxboard>".getBytes());
		// The list order fixes the rows used below: row 0 the board already saved, row 1 Islands,
		// row 2 the theme.
		page("http://games.example/plugins/list.xml", "<plugins>"
				+ plugin("p1", "Old", "board", "http://games.example/plugins/files/Old.luxb")
				+ plugin("p2", "Islands", "board", "http://games.example/plugins/files/Islands.luxb")
				+ plugin("p3", "Stone", "theme", "http://games.example/plugins/files/Stone.zip") + "</plugins>");
		page("http://games.example/plugins/files/Islands.luxb", "<luxboard>islands</luxboard>");
		// A zip with one three-byte entry; the install test later checks that the unpacked file is
		// three bytes long.
		java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
		java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip);
		out.putNextEntry(new java.util.zip.ZipEntry("background.png"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		pages.put("http://games.example/plugins/files/Stone.zip", zip.toByteArray());
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	static void proxyPort(int port)
	{
		// Both properties are set together, the port as a string.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	static void page(String url, String body)
	{
		pages.put(url, body.getBytes());
	}

	/**
	 * Builds one plugin element; the picture address ends in the id plus .png, which row 1 column
	 * 8 is checked against.
	 */
	static String plugin(String id, String name, String kind, String file)
	{
		return "<plugin><id>" + id + "</id><name>" + name + "</name><author>Someone</author><version>1.0</version><kind>" + kind
				+ "</kind><description>About " + name + "</description><picture>http://games.example/plugins/pictures/" + id
				+ ".png</picture><file>" + file + "</file></plugin>";
	}

	@Test
	void updateCheckAgainstTheStandInService() throws Exception
	{
		// the stand-in web service of stubs/server, with its newest version in a file of ours
		File stubs = Files.createTempDirectory("stubs").toFile();
		File version = new File(stubs, "server/version.txt");
		version.getParentFile().mkdirs();
		Files.writeString(version.toPath(), "4.5");
		// Asks the system for a free port and closes it so the child process can bind that port.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// Runs the service from its source file with this JVM's java launcher, passing the folder
		// as a system property and the port as an argument.
		Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstubs=" + stubs,
				"stubs/server/StandInServer.java", "" + port).redirectErrorStream(true).start();
		try {
			// Blocks until the first output line, printed once it listens, so the first check does
			// not race its startup.
			new java.io.BufferedReader(new java.io.InputStreamReader(standIn.getInputStream())).readLine();	// it says when it listens
			proxyPort(port);
			// A newer version in the file produces a message naming it; with 4.4 the quiet check
			// returns null while the asked check reports up to date.
			assertTrue(UpdateController.updateMessage(false).contains("4.5"));
			Files.writeString(version.toPath(), "4.4");
			assertNull(UpdateController.updateMessage(false));
			assertTrue(UpdateController.updateMessage(true).contains("up to date"));

			// Once the process has stopped, only the asked check says so; the quiet one stays
			// null.
			standIn.destroy();
			standIn.waitFor();
			assertTrue(UpdateController.updateMessage(true).contains("could not be reached"));
			assertNull(UpdateController.updateMessage(false));
		} finally {
			// Destroyed again in case an assertion failed first, and the proxy is pointed back at
			// the local server for the other tests.
			standIn.destroy();
			proxyPort(server.getAddress().getPort());
		}
	}

	@Test
	void webAndHelpPages() throws Exception
	{
		UpdateController.gotoBuy(null, "marketing_online_hosting");
		// BrowserLauncher.lastURL records the address each call opened.
		assertEquals("http://games.example/buy?key=marketing_online_hosting", BrowserLauncher.lastURL);
		UpdateController.gotoForums(null);
		assertEquals("http://games.example/forums", BrowserLauncher.lastURL);

		String saved = LuxController.supportFolderMemory;
		// The working directory's Support folder holds the help pages; each item must open a file
		// URI naming its page, and that file must exist.
		LuxController.supportFolderMemory = System.getProperty("user.dir") + File.separator + "Support" + File.separator;
		try {
			Runnable[] items = { () -> UpdateController.notesRules(null), () -> UpdateController.notesPrefs(null),
					() -> UpdateController.getInstance().notesHosting(null), () -> UpdateController.notesReadme(null),
					() -> UpdateController.notesChangelog(null) };
			String[] names = { "rules.html", "preferences.html", "hosting.html", "readme.html", "changelog.html" };
			for (int i = 0; i < items.length; i++) {
				items[i].run();
				File page = new File(new java.net.URI(BrowserLauncher.lastURL));
				assertEquals(names[i], page.getName());
				assertTrue(page.exists(), page.getPath());
			}
		} finally {
			LuxController.supportFolderMemory = saved;
		}
	}

	@Test
	void pluginManager() throws Exception
	{
		SwingUtilities.invokeAndWait(TestGame::newController);
		String saved = LuxController.supportFolderMemory;
		LuxController.supportFolderMemory = support.getPath() + File.separator;
		try {
			PluginManager manager = PluginManager.getInstance();
			Listener l = new Listener();
			// A space-separated id list padded at both ends; " p1 " marks p1 as seen.
			Prefs.put("pluginsSeen", " p1 ");
			manager.getPluginList(l);
			// getPluginList works in the background and calls dataReady when the rows are filled.
			assertTrue(l.ready.await(10, TimeUnit.SECONDS));
			assertEquals(3, manager.getRowCount());
			assertEquals("Islands", manager.getValueAt(1, 0));
			// Column 3 holds the install state; the first board counts as installed because its
			// file is already in Saved.
			assertEquals(PluginManager.INSTALLED, manager.getValueAt(0, 3));
			assertEquals("", manager.getValueAt(1, 3));
			assertEquals("About Islands", manager.getValueAt(1, 6));
			assertEquals("http://games.example/plugins/pictures/p2.png", manager.getValueAt(1, 8));
			// p1 was seen before; the window's look has remembered all three
			assertEquals(0, manager.markSeen());
			Prefs.put("pluginsSeen", " p1 ");
			// With only p1 seen, markSeen counts the two new ids, p2 and p3.
			assertEquals(2, manager.markSeen());

			// install, then remove, a board
			File board = new File(support, "Boards/Saved/Islands.luxb");
			// A CountDownLatch cannot be reset, so each install gets a new one.
			l.done = new CountDownLatch(1);
			manager.installPlugin(1);
			assertTrue(l.done.await(10, TimeUnit.SECONDS));
			assertEquals("<luxboard>islands</luxboard>", new String(Files.readAllBytes(board.toPath())));
			assertEquals(PluginManager.INSTALLED, manager.getValueAt(1, 3));
			l.done = new CountDownLatch(1);
			// installPlugin on an installed row removes it, deleting the board file.
			manager.installPlugin(1);
			assertTrue(l.done.await(10, TimeUnit.SECONDS));
			assertFalse(board.exists());
			assertEquals("", manager.getValueAt(1, 3));

			// the theme a saved board names is offered; in the trial, Yes shows the plug-ins
			// marketing screen and installs nothing
			assertEquals("Stone", manager.missingTheme());
			TestGame.answerYes(() -> PluginWindow.getInstance().askUserToInstallThemeMain("Stone"));
			assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible() && f.getTitle().equals(Translator.getString("UnlimitedFunAwaitsYou"))));
			// Gives any install a second to finish before confirming the theme is still missing.
			Thread.sleep(1000);
			assertEquals("Stone", manager.missingTheme());
			// the Install button of a registered copy unpacks it into Themes/<name>/
			l.done = new CountDownLatch(1);
			manager.installPlugin(2);
			assertTrue(l.done.await(10, TimeUnit.SECONDS));
			assertEquals(3, new File(support, "Themes/Stone/background.png").length());
			assertNull(manager.missingTheme());

			// the window sorted by install state keeps the plug-in it installs selected
			Prefs.put("pluginsSeen", " ");
			SwingUtilities.invokeAndWait(PluginWindow::show);
			for (int i = 0; i < 100 && !Prefs.get("pluginsSeen", "").contains("p3"); i++) Thread.sleep(100);
			Thread.sleep(200);
			Frame window = Arrays.stream(Frame.getFrames()).filter(f -> f.isVisible() && f.getTitle().equals(Translator.getString("PluginManager"))).findFirst().get();
			SSTable table = (SSTable) TestGame.find(window, SSTable.class, new Vector()).get(0);
			SwingUtilities.invokeAndWait(() -> {
				JTableHeader header = table.getTableHeader();
				// Clicking the header of column 3 sorts by install state, which puts Islands in
				// row 0 before it is installed.
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, header.getHeaderRect(3).x + 5, 5, 1, false));
				table.setRowSelectionInterval(0, 0);
			});
			assertEquals("Islands", table.getValueAt(0, 0));
			manager.installPlugin(1); // as the Install button of a registered copy
			// The install moves Islands to a later row, and the selection must follow it there.
			for (int i = 0; i < 100 && table.getSelectedRow() < 1; i++) Thread.sleep(100);
			assertEquals("Islands", table.getValueAt(table.getSelectedRow(), 0));
			SwingUtilities.invokeAndWait(window::dispose);

			// a row outside the table is ignored
			String[] keys = Prefs.keys(), after;
			manager.rateChange(-1, 4);
			manager.rateChange(manager.getRowCount(), 4);
			Arrays.sort(keys);
			Arrays.sort(after = Prefs.keys());
			assertArrayEquals(keys, after);
			assertEquals(0, manager.getRate(-1));
		} finally {
			LuxController.supportFolderMemory = saved;
		}
	}

	/**
	 * Turns the manager's callbacks into latches the test waits on; done is replaced before each
	 * install.
	 */
	static class Listener implements PluginListener
	{
		CountDownLatch ready = new CountDownLatch(1);
		CountDownLatch done;

		public void informUser(String info) { if (info != null) System.out.println("informUser: " + info); }
		public void dataReady() { ready.countDown(); }
		public void doneInstalling() { done.countDown(); }
		public void imageReady(int modelRow, Object image) {}
	}
}
