/*
 * Tests the trial limit. A count of 30 blocks new games and the Next Map and Replay buttons, a
 * wrong registration code keeps the trial on, and one game adds one to the count however many
 * clicks it takes. writeCountFile writes a count into the trial file, which a new controller reads
 * along with the windowSelection preference.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TrialTest {
	static void writeCountFile(int count) throws Exception {
		FileWriter out = new FileWriter(LuxController.getSharewareFilename());
		out.write("" + count);
		out.close();
	}

	@Test
	void theLargerCountLocksTheTrialAndPlayNextMapAndReplayStartNoGame() throws Exception {
		new File(LuxController.getSharewareFilename()).delete();
		// The count is kept both in windowSelection and in the file. With 29 and 30 the controller
		// takes 30, and later with 5 and 3 it takes 5, so the larger value wins.
		Prefs.putInt("windowSelection", 29);
		Prefs.putBoolean("newsletterAsked", true);	// its nag is a modal question that would stop the test
		Prefs.putInt("nag_switcher", 0);
		writeCountFile(30);
		LuxController c = new LuxController();
		assertEquals(30, c.sharewareCount);

		c.actionPerformed(new ActionEvent(this, 0, "startGame"));
		// a game would have hidden the new-game window; the trial-over window shows instead
		assertTrue(c.newGameWindow.isVisible());
		assertTrue(java.util.Arrays.stream(java.awt.Frame.getFrames()).anyMatch(f -> f.isVisible() && f instanceof SSFrame
				&& ((SSFrame) f).getTitle().equals(Translator.getString("UnlimitedFunAwaitsYou"))));
		// so are Next Map and Replay in a game window that is already open
		GameController game = TestGame.play(c, "Twin Islands", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster");
		LuxWorld world = game.world;
		for (Object b : TestGame.find(game.boardWindow.getContentPane(), SSButton.class, new java.util.Vector()))
			if (((SSButton) b).getActionCommand().matches("NextMap|Replay")) SwingUtilities.invokeAndWait(((SSButton) b)::doClick);
		// The same world object and an unchanged count of 30 show that neither button started a
		// new game.
		assertSame(world, game.world);
		assertEquals(30, c.sharewareCount);
		SwingUtilities.invokeAndWait(() -> game.windowClosing(null));

		Prefs.putInt("windowSelection", 5);
		writeCountFile(3);
		c = new LuxController();
		assertEquals(5, c.sharewareCount);
		assertFalse(c.isSharewareLocked());
	}

	@Test
	void aWrongCodeLeavesTheTrialOn() {
		LuxController c = TestGame.newController();
		assertFalse(c.registerCode("Jane Example", "ABCD-1234"));
		assertTrue(c.sharewareVersion);
	}

	@Test
	void aGameCountsOnceHoweverManyClicks() throws Exception {
		Prefs.putBoolean("turnTimer", false);
		LuxController c = TestGame.newController();
		GameController game = TestGame.play(c, "Twin Islands", "Human", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster");
		int before = c.getSharewareCount();
		// Two clicks in one event-thread task must raise the count by one only, both in the
		// controller and in windowSelection.
		SwingUtilities.invokeAndWait(() -> {
			game.countryClicked(0, false, false, -1);
			game.countryClicked(1, false, false, -1);
		});
		assertEquals(before + 1, c.getSharewareCount());
		assertEquals(before + 1, Prefs.getInt("windowSelection", -1));
		SwingUtilities.invokeAndWait(() -> game.windowClosing(null));
	}
}
