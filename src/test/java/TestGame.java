import java.io.File;

/** Starts the program's controller the way Lux.main does, with the trial's game count reset. */
class TestGame {
	static LuxController newController() {
		new File(LuxController.getSharewareFilename()).delete();
		Prefs.putInt("windowSelection", 0);
		return new LuxController();
	}
}
