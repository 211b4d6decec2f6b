import java.io.File;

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
}
