/*
 * Checks the new-game option lists against real files placed in the support folder: an empty class
 * in Agents, a copy of a saved board, and seeded boards in the random cache. Each test writes its
 * file first, builds a fresh controller through TestGame so the lists are filled from the folder,
 * asserts, and deletes the file in a finally block so later tests find the folder as before. A
 * game started here is closed with windowClosing on the event thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class NewGameOptionsTest {
	/**
	 * Read once when the class loads; the paths below append names straight onto it, so they rely
	 * on it ending in a separator.
	 */
	static String support = LuxController.supportFolderPath();

	@Test
	void playerTypesOfferTiersAndAgentsFolderPlayers() throws Exception {
		// An empty file is enough, since only the name is checked, and it must exist before
		// newController fills the lists.
		File plugin = new File(support + "Agents" + File.separator + "FolderBot.class");
		Files.write(plugin.toPath(), new byte[0]);
		try {
			LuxController c = TestGame.newController();
			assertTrue(c.playerTypes[2].hasItem("FolderBot"));
			assertTrue(c.playerTypes[2].hasItem("-- Hard --"));
			assertEquals("Cluster", c.agentForType("-- Medium --"));
			assertEquals("ClusterPickDefensable", c.agentForType("-- Easy --"));
			// The Hard tier is only required to map to some known agent, not to a fixed one.
			assertTrue(CrossPlatformLuxController.allAgents.contains(c.agentForType("-- Hard --")));
		} finally {
			plugin.delete();
		}
	}

	/**
	 * Clicks every button whose text equals the label, so duplicates are all pressed and no match
	 * does nothing.
	 */
	static void press(Frame w, String text) {
		for (Object b : TestGame.find(w, AbstractButton.class, new Vector()))
			if (text.equals(((AbstractButton) b).getText())) ((AbstractButton) b).doClick();
	}

	@Test
	void worldListHoldsSavedBoardsAndSizesAndCycles() throws Exception {
		File saved = new File(support + "Boards/Saved/Twin Islands.luxb");
		File copy = new File(support + "Boards/Saved/Twin Islands Copy.luxb");
		// Files.copy fails if the copy already exists, for example when a run stopped before its
		// finally block.
		Files.copy(saved.toPath(), copy.toPath());
		try {
			LuxController c = TestGame.newController();
			// The board is passed with its extension but shown without it.
			c.fillMapSelector("Twin Islands.luxb");
			assertEquals("Twin Islands", c.mapSelector.getSelectedItem());
			assertTrue(c.isCustomBoard());
			assertTrue(c.mapSelector.hasItem("huge"));

			// turned on in Preferences > Game Options > Maps, then OK
			Prefs.putBoolean("cycleSaved", false);
			// Opening Preferences and pressing both buttons inside one invokeAndWait means OK has
			// been handled before cycleSaved runs.
			SwingUtilities.invokeAndWait(() -> {
				PrefsController.show();
				Frame prefs = Arrays.stream(Frame.getFrames()).filter(f -> f.isVisible() && f.getTitle().equals(Translator.getString("Preferences"))).findFirst().get();
				press(prefs, Translator.getString("Cyclesavedboards"));
				press(prefs, Translator.getString("OK"));
			});
			// Read after the copy exists, so the list holds both boards.
			java.util.List boards = CrossPlatformLuxController.savedBoards();
			c.cycleSaved();
			assertEquals("Twin Islands Copy", c.customBoardName());
			// Starting from the last saved board, cycling wraps round to the first.
			c.mapSelector.setSelectedItem(boards.get(boards.size() - 1));
			c.cycleSaved();
			assertEquals(boards.get(0), c.customBoardName());
			// Turned off again so other tests do not cycle boards.
			Prefs.putBoolean("cycleSaved", false);

			c.fillMapSelector("small");
			assertFalse(c.isCustomBoard());
			assertEquals("small", c.boardSize());
		} finally {
			copy.delete();
		}
	}

	@Test
	void aCachedBoardIsFoundBySize() throws Exception {
		File cached = new File(support + "Boards/Random/cachetest4242.luxb");
		Files.write(cached.toPath(), new byte[0]);
		try {
			assertEquals(4242, BoardCache.pickCachedSeed("cachetest"));
		} finally {
			cached.delete();
		}
	}

	@Test
	void aCachedBoardWithoutTheDeclarationGetsItUnderItsOwnName() throws Exception {
		File cached = new File(support + "Boards/Random/cachetest4243.luxb");
		File written = new File(support + "Boards/Saved/cachetest4243.luxb");
		String board = new String(Files.readAllBytes(new File(support + "Boards/Saved/Twin Islands.luxb").toPath()));
		// The cached file gets the board without its first line, the declaration.
		Files.write(cached.toPath(), board.substring(board.indexOf('\n') + 1).getBytes());
		try {
			LuxController c = TestGame.newController();
			TestGame.choose(c, "Twin Islands", "Cluster", "Cluster");
			LuxOptions ops = c.currentOptions().ensureProperOrder();
			ops.boardFile = new BoardFile("cachetest", 4243); // as ensureBoardFile finds it
			GameController[] game = new GameController[1];
			SwingUtilities.invokeAndWait(() -> game[0] = new GameController(ops, true, null));
			// The game writes the cached board into Saved under its own name with the declaration
			// back, equal byte for byte to the source board.
			assertEquals(board, new String(Files.readAllBytes(written.toPath())));
			SwingUtilities.invokeAndWait(() -> game[0].windowClosing(null));
		} finally {
			cached.delete();
			written.delete();
		}
	}

	@Test
	void aGeneratedSizeLoadsIntoTheWorld() throws Exception {
		LuxController c = TestGame.newController();
		GameController game = TestGame.play(c, "tiny", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster");
		assertTrue(game.world.countries.length > 0);
		// A generated board is named by its size, then ID# and digits.
		assertTrue(game.ops.boardName().matches("tiny ID#\\d+"), game.ops.boardName());
		assertTrue(game.boardWindow.getTitle().contains(game.ops.boardTitle()));
		SwingUtilities.invokeAndWait(() -> game.windowClosing(null));
	}
}
