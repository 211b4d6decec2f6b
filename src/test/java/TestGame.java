import java.io.File;

import javax.swing.SwingUtilities;

/** Starts the program's controller the way Lux.main does, with the trial's game count reset. */
class TestGame {
	// with no games played the start shows the trial window, never a modal question
	static void resetTrial() {
		new File(LuxController.getSharewareFilename()).delete();
		Prefs.putInt("windowSelection", 0);
	}

	static LuxController newController() {
		resetTrial();
		return new LuxController();
	}

	// starts a game as the Play button does: the players pick their countries and place their armies
	static GameController play(LuxController lux, String map, String... types) throws Exception {
		GameController[] game = new GameController[1];
		SwingUtilities.invokeAndWait(() -> {
			lux.mapSelector.setSelectedItem(map);
			lux.initialCountries.setSelectedIndex(1);
			lux.initialArmies.setSelectedIndex(1);
			for (int i = 0; i < types.length; i++) lux.playerTypes[i].setSelectedItem(types[i]);
			game[0] = new GameController(lux.currentOptions().ensureProperOrder(), true, null);
		});
		return game[0];
	}

	static void waitForEnd(GameController game) throws Exception {
		for (int i = 0; i < 1200 && !game.gameIsOver; i++) Thread.sleep(100);
	}
}
