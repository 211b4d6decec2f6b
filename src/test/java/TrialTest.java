import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;

import org.junit.jupiter.api.Test;

class TrialTest {
	static void writeCountFile(int count) throws Exception {
		FileWriter out = new FileWriter(LuxController.getSharewareFilename());
		out.write("" + count);
		out.close();
	}

	@Test
	void theLargerCountLocksTheTrialAndPlayStartsNoGame() throws Exception {
		new File(LuxController.getSharewareFilename()).delete();
		Prefs.putInt("windowSelection", 29);
		writeCountFile(30);
		LuxController c = new LuxController();
		assertEquals(30, c.sharewareCount);

		c.actionPerformed(new ActionEvent(this, 0, "startGame"));
		// a game would have hidden the new-game window
		assertTrue(c.newGameWindow.isVisible());

		c.sharewareCount = 5;
		writeCountFile(3);
		c.setInitialSharewareCount();
		assertEquals(5, c.sharewareCount);
		assertFalse(c.isSharewareLocked());
	}

	@Test
	void aWrongCodeLeavesTheTrialOn() {
		LuxController c = TestGame.newController();
		assertFalse(c.registerCode("Jane Example", "ABCD-1234"));
		assertTrue(c.sharewareVersion);
	}
}
