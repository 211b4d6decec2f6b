/*
 * Start-up tests: the new-game window with its six player rows, menus and map list, the map editor
 * opened on its own, the carry-over of an old Mac preference file, and the printed output of the
 * command-line tools. output replaces System.out with a buffer while a tool runs and puts the old
 * stream back in finally, so the printed text can be matched. visibleFrame looks for a shown frame
 * by its exact title.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void newGameWindowOpensWithItsRowsAndMenus() {
		LuxController c = TestGame.newController();
		assertTrue(c.newGameWindow.isVisible());
		assertEquals(6, c.playerTypes.length);
		assertEquals("Human", c.playerTypes[0].getSelectedItem());
		assertTrue(c.playerTypes[1].hasItem("Cluster"));
		String menus = "";
		for (int i = 0; i < c.menuBar.getMenuCount(); i++)
			menus += c.menuBar.getMenu(i).getText() + " ";
		assertEquals("File Edit Online Help ", menus);
		assertTrue(c.mapSelector.getItemCount() > 5);
		// isShowing needs the component and all its parents to be shown, so this also checks that
		// the network options sit in the visible window.
		assertTrue(c.allowNetworkPlayers.isShowing() && c.internetPublic.isShowing());
		// the trial's start window
		assertTrue(visibleFrame(Translator.getString("EnjoyYourLuxing")));
	}

	static boolean visibleFrame(String title) {
		return java.util.Arrays.stream(java.awt.Frame.getFrames()).anyMatch(f -> f.isVisible() && title.equals(f.getTitle()));
	}

	@Test
	void mapEditorStartsOnItsOwn() throws Exception {
		// The trial is reset first so that start-up asks no modal question; the editor must then
		// open while the new-game window stays hidden.
		TestGame.resetTrial();
		javax.swing.SwingUtilities.invokeAndWait(() -> MapEditor.main(new String[0]));
		assertTrue(visibleFrame("Map Editor (Beta)"));
		assertFalse(LuxController.getInstance().newGameWindow.isVisible());
	}

	static String output(Runnable tool) {
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			tool.run();
		} finally {
			System.setOut(old);
		}
		return buffer.toString();
	}

	@Test
	void oldPreferencesCarryTheirTrueAndFalse() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		new File(home, "Library/Preferences").mkdirs();
		// A temporary home holds the plist at the Mac path; its true and false are empty elements,
		// which the tool must turn into booleans.
		Files.writeString(new File(home, "Library/Preferences/com.sillysoft.lux.plist").toPath(),
				"<plist><dict>\n<key>oldOff</key>\n<false/>\n<key>oldOn</key>\n<true/>\n</dict></plist>");
		String realHome = System.getProperty("user.home");
		// user.home is changed only around the tool call and restored in finally, so later tests
		// and the tool's next run use the real home.
		System.setProperty("user.home", home.getPath());
		try {
			PreferencesTransferTool.main(new String[0]);
		} finally {
			System.setProperty("user.home", realHome);
		}
		assertFalse(Prefs.getBoolean("oldOff", true));
		assertTrue(Prefs.getBoolean("oldOn", false));
		Prefs.remove("oldOff");
		Prefs.remove("oldOn");
	}

	@Test
	void commandLineToolsPrintTheirResults() throws Exception {
		assertTrue(output(() -> Dice.main(new String[0])).contains("Error metric for 1000 iterations"));
		assertTrue(output(() -> Dice.main(new String[] { "-2", "4" })).contains("DiceBasket (size 4)"));
		assertTrue(output(() -> Dice.main(new String[] { "-3", "-chart", "2" })).contains("Defender Armies"));

		File file = File.createTempFile("bytes", ".bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 7, 8, 9 });
		out.close();
		// The file holds 3 bytes, so the output must start with the length 3, then 7, 8, 9 and a
		// -1 past the end.
		assertTrue(output(() -> ByteReader.main(new String[] { file.getPath() })).startsWith("3" + System.lineSeparator() + "7, 8, 9, -1, "));

		// main throws a checked exception, so it is wrapped to fit a Runnable; with the real home
		// restored, the tool is expected to report that it found no OSX prefs file.
		assertTrue(output(() -> {
			try {
				PreferencesTransferTool.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).contains("no OSX prefs file"));
	}
}
