import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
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

	// the new-game window's choices: the players pick their countries and place their armies
	static void choose(LuxController lux, String map, String... types) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			lux.mapSelector.setSelectedItem(map);
			lux.initialCountries.setSelectedIndex(1);
			lux.initialArmies.setSelectedIndex(1);
			for (int i = 0; i < types.length; i++) lux.playerTypes[i].setSelectedItem(types[i]);
		});
	}

	// starts a game with these choices as the Play button does
	static GameController play(LuxController lux, String map, String... types) throws Exception {
		choose(lux, map, types);
		GameController[] game = new GameController[1];
		SwingUtilities.invokeAndWait(() -> game[0] = new GameController(lux.currentOptions().ensureProperOrder(), true, null));
		return game[0];
	}

	static void waitForEnd(GameController game) throws Exception {
		for (int i = 0; i < 1200 && !game.gameIsOver; i++) Thread.sleep(100);
	}

	/** The components of a class inside c, in order. */
	static List find(Container c, Class type, List into) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				into.add(k);
			if (k instanceof Container)
				find((Container) k, type, into);
		}
		return into;
	}

	// runs r on the event thread, answering Yes to the questions it asks
	static void answerYes(Runnable r) throws Exception {
		Thread yes = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						for (Component c : ((JDialog) w).getContentPane().getComponents())
							if (c instanceof JOptionPane) SwingUtilities.invokeLater(() -> ((JOptionPane) c).setValue(JOptionPane.YES_OPTION));
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		yes.setDaemon(true);
		yes.start();
		SwingUtilities.invokeAndWait(r);
		yes.interrupt();
	}

	// clicks for the seat whenever its copy asks, each move seen on the host, until done; the clicks per phase
	static int[] clickWhenAsked(GameController copy, LuxWorld world, int seat, BooleanSupplier done) throws Exception {
		LuxWorld mine = copy.world;
		long end = System.currentTimeMillis() + 60000;
		int[] clicks = new int[3];
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not done");
			if (mine.waitingForUser) {
				int want = mine.gamePhase == 1 ? -1 : seat, code = 0;
				while (mine.countries[code].getOwner() != want) code++;
				int c = code;
				clicks[mine.gamePhase]++;
				SwingUtilities.invokeAndWait(() -> copy.countryClicked(c, true, false, -1));
				while (System.currentTimeMillis() < end && (world.countries[c].getOwner() != seat || world.countries[c].getArmies() != mine.countries[c].getArmies()))
					Thread.sleep(20);
			}
			Thread.sleep(20);
		}
		return clicks;
	}
}
