/*
 * Tests how a finished game adds to the win records kept in Prefs, how the record book shows and
 * clears them, and one rule of automatic army advancement. Record keys join a prefix ("agent" for
 * computer seats, "name" for Human seats), a statistic name and the agent or player name. The
 * tests remove these keys first so that the counts start at zero. agentView opens the ranking
 * window in its agent view and gets its controller from a static field, and row reads one name's
 * cells from that controller.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RecordBookTest {
	static final String[] AGENTS = {"Cluster", "ClusterPickDefensable"};
	static final String[] STATS = {"GamesPlayed_", "GamesWon_", "NewStatsGamesRecorded_", "RoundsTotal_", "PlacementTotal_"};

	// opens the record book in its agent view and gives its model
	static RankingController agentView() throws Exception {
		Prefs.putBoolean("rankByName", false);
		SwingUtilities.invokeAndWait(RankingController::show);
		// The controller sits in a private static field, so the test reaches the model that the
		// window shows through reflection.
		Field f = RankingController.class.getDeclaredField("singleton");
		f.setAccessible(true);
		return (RankingController) f.get(null);
	}

	static Object[] row(RankingController rc, String name) {
		for (int r = 0; r < rc.getRowCount(); r++)
			if (name.equals(rc.getValueAt(r, 0))) return new Object[] {rc.getValueAt(r, 1), rc.getValueAt(r, 2), rc.getValueAt(r, 3), rc.getValueAt(r, 6)};
		return null;
	}

	@Test
	void aFinishedGameAddsItsSeatsToTheAgentRecords() throws Exception {
		for (String a : AGENTS) for (String s : STATS) Prefs.remove("agent" + s + a);
		Prefs.putBoolean("randomStartingPlayer", false);
		Prefs.putBoolean("turnTimer", false);
		LuxController lux = TestGame.newController();
		LuxWorld.setDelay(0);
		// The six seats alternate the two agents, so each agent holds three seats of this one game
		// and is credited with three games played.
		GameController game = TestGame.play(lux, "Twin Islands", AGENTS[0], AGENTS[1], AGENTS[0], AGENTS[1], AGENTS[0], AGENTS[1]);
		TestGame.waitForEnd(game);
		game.world.thread.join(10000);	// the records are written on the world thread
		assertTrue(game.gameIsOver);
		int won = 0, places = 0, rounds = 0;
		for (String a : AGENTS) {
			assertEquals(3, Prefs.getInt("agentGamesPlayed_" + a, 0));
			assertEquals(3, Prefs.getInt("agentNewStatsGamesRecorded_" + a, 0));
			won += Prefs.getInt("agentGamesWon_" + a, 0);
			places += Prefs.getInt("agentPlacementTotal_" + a, 0);
			rounds += Prefs.getInt("agentRoundsTotal_" + a, 0);
		}
		assertEquals(1, won);
		// Each seat gets a distinct final place from 1 to 6, so the two agents' placement totals
		// add up to 21, and exactly one seat wins.
		assertEquals(1 + 2 + 3 + 4 + 5 + 6, places);
		int r = 0;
		// Rounds are recorded per seat, so the two agents' totals must equal the sum of
		// finalRounds over all six seats.
		for (int n : game.world.finalRounds) r += n;
		assertEquals(r, rounds);
		// Computer seats must not be credited to the player name shown in seat 0.
		assertEquals(0, Prefs.getInt("nameGamesPlayed_" + game.ops.playerNames[0], 0));

		RankingController rc = agentView();
		for (String a : AGENTS) {
			Object[] cells = row(rc, a);
			int w = Prefs.getInt("agentGamesWon_" + a, 0);
			// Played is 3, lost is 3 minus won, and placement is the total over 3 games passed
			// through nice, so a total of 10 is compared as nice(10/3f).
			assertArrayEquals(new Object[] {3, w, 3 - w, Float.valueOf(rc.nice(Prefs.getInt("agentPlacementTotal_" + a, 0) / 3f))}, cells);
		}
		SwingUtilities.invokeAndWait(() -> game.windowClosing(null));

		// a Human seat is recorded by its name
		String name = "Record Keeper";
		for (String s : STATS) Prefs.remove("name" + s + name);
		SwingUtilities.invokeAndWait(() -> lux.playerNames[0].setText(name));
		GameController human = TestGame.play(lux, "Twin Islands", "Human");
		int seat = java.util.Arrays.asList(human.ops.playerNames).indexOf(name);
		// Here the game is ended by hand instead of being played out. The Human seat is set to
		// second place and 7 rounds, so gameOver must record 1 played, 0 won, 1 new-stats game, 7
		// rounds and placement 2 under the name.
		human.world.finalPosition[seat] = 2;
		human.world.finalRounds[seat] = 7;
		SwingUtilities.invokeAndWait(human::gameOver);
		assertArrayEquals(new int[] {1, 0, 1, 7, 2}, new int[] {Prefs.getInt("nameGamesPlayed_" + name, 0), Prefs.getInt("nameGamesWon_" + name, 0),
				Prefs.getInt("nameNewStatsGamesRecorded_" + name, 0), Prefs.getInt("nameRoundsTotal_" + name, 0), Prefs.getInt("namePlacementTotal_" + name, 0)});
		SwingUtilities.invokeAndWait(() -> human.windowClosing(null));
	}

	@Test
	void automaticAdvanceMovesAllButOneArmyIn() throws Exception {
		// Both preferences are put back in finally, and the statics are reloaded, so later tests
		// see the usual options even if an assertion fails.
		Prefs.putInt("armyAdvancement", 1);
		Prefs.putInt("perAttackClick", 2);	// attack until dead
		LuxOptionsStatic.reloadStatics();
		try {
			// Country 0 attacks with 30 armies against single armies, so the attack must take
			// country 1. With automatic advance, all but one army moves in, which leaves exactly 1
			// in country 0.
			LuxWorld w = LuxWorldTest.world(new int[] {0, 1, 1, 1}, new int[] {30, 1, 1, 1});
			w.agents[0] = new HumanAgent();
			w.ops.guiControl[0] = true;
			w.waitingForUser = true;
			w.gamePhase = 3;
			// the fixture's controller has no view for the first-time hints
			CrossPlatformGameController.tutorialAttackDraw = CrossPlatformGameController.tutorialTookCountry = false;
			CrossPlatformGameController.tutorialMoveInArmies = CrossPlatformGameController.tutorialDoneMovingIn = false;
			w.countryClicked(0, false, false, -1);	// select
			w.countryClicked(1, false, false, 0);	// attack
			assertEquals(0, w.countries[1].owner);
			assertEquals(1, w.countries[0].armies);
			assertEquals(3, w.gamePhase);	// no move-in step left
		} finally {
			Prefs.putInt("armyAdvancement", 0);
			Prefs.remove("perAttackClick");
			LuxOptionsStatic.reloadStatics();
		}
	}

	@Test
	void clearRemovesOnlyTheShownViewsRecords() throws Exception {
		TestGame.newController();
		Prefs.putInt("nameGamesPlayed_Zed", 2);
		Prefs.putInt("nameGamesWon_Zed", 1);
		Prefs.putInt("agentGamesPlayed_ZedBot", 4);
		Prefs.putInt("agentGamesWon_ZedBot", 1);
		RankingController rc = agentView();
		assertNotNull(row(rc, "ZedBot"));
		// clearRankings waits on a modal confirm dialog on the event thread, while answerYes
		// presses Yes from another thread.
		TestGame.answerYes(() -> rc.clearRankings(this));	// Yes in the confirm dialog
		assertNull(row(rc, "ZedBot"));
		// A default of -1 tells a removed key apart from a stored zero. The agent keys are gone,
		// while the name keys stay, because only the agent view was shown when clearing.
		assertEquals(-1, Prefs.getInt("agentGamesPlayed_ZedBot", -1));
		assertEquals(-1, Prefs.getInt("agentGamesWon_ZedBot", -1));
		assertEquals(2, Prefs.getInt("nameGamesPlayed_Zed", -1));
		assertEquals(1, Prefs.getInt("nameGamesWon_Zed", -1));
		Prefs.remove("nameGamesPlayed_Zed");
		Prefs.remove("nameGamesWon_Zed");
	}
}
