/*
 * Plays real games on the Twin Islands board with one Human seat and five Cluster seats. Prefs are
 * set so that seat 0 starts and no turn timer runs. One test checks that the view's army point and
 * hit test match the saved file, and claims a country with synthetic mouse releases. It then
 * checks that the world, view, stats and player info table agree, and that closing the window
 * unregisters the game. The other test checks that the cards button count updates right after a
 * knockout passes cards over.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GameControllerTest {
	GameController game;

	@Test
	void humanClaimsACountryByClickingAndEveryViewShowsIt() throws Exception {
		Prefs.putBoolean("playerInfoWasOpen", true);
		Prefs.putBoolean("randomStartingPlayer", false);
		Prefs.putBoolean("turnTimer", false);
		LuxController controller = TestGame.newController();
		LuxWorld.setDelay(10);
		game = TestGame.play(controller, "Twin Islands", "Human", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster");
		assertTrue(game.constructed && game.doneCreation);
		assertTrue(game.boardWindow.isVisible());
		assertTrue(game.boardWindow.getTitle().contains(game.ops.boardTitle()));

		// file coordinates are y-up: the view flips the army location with the board height
		String board = new String(Files.readAllBytes(Paths.get(LuxController.supportFolderPath(), "Boards", "Saved", "Twin Islands.luxb")));
		String country = XML.extract("country", board);
		int code = Integer.parseInt(XML.extract("id", country));
		String[] xy = XML.extract("armylocation", country).split(",");
		// For example, if the file gives "120, 40" and ops.height is 500, the expected point is
		// (120, 460).
		Point p = game.luxView.armyPoint(code);
		assertEquals(new Point(Integer.parseInt(xy[0].trim()), game.ops.height - Integer.parseInt(xy[1].trim())), p);
		// Hit-testing the army point must return the same country, or the click below would land
		// elsewhere.
		assertEquals(code, game.luxView.countryAt(p.x, p.y));

		// seat 0 (Human) picks first: a mouse click on the country claims it
		for (int tries = 0; tries < 100 && game.world.countries[code].getOwner() != 0; tries++) {
			// The release is resent up to 100 times, 100 ms apart, until the world records seat 0
			// as owner. This way the test does not depend on exactly when the game starts waiting
			// for the pick.
			SwingUtilities.invokeAndWait(() -> game.luxView.dispatchEvent(
				new MouseEvent(game.luxView, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, p.x, p.y, 1, false)));
			Thread.sleep(100);
		}
		assertEquals(0, game.world.countries[code].getOwner());
		// An empty invokeAndWait returns only after every event already queued on the event thread
		// has run, so the view's owner array is current.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(0, game.luxView.owners[code]);
		assertTrue(game.stats.getOwned(0) >= 1);
		// Waits a little and flushes the event queue again before the player info table is read.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> {});
		// Row 0 is seat 0, and columns 1, 2 and 3 hold the name, the type and the owned count.
		assertEquals(game.ops.playerNames[0], game.playerInfo.getValueAt(0, 1));
		assertEquals("Human", game.playerInfo.getValueAt(0, 2));
		assertEquals(game.stats.getOwned(0), game.playerInfo.getValueAt(0, 3));

		// closing the window ends the game and unregisters it
		SwingUtilities.invokeAndWait(() -> game.windowClosing(null));
		// activeGames is private, so it is read by reflection.
		Field f = LuxController.class.getDeclaredField("activeGames");
		f.setAccessible(true);
		assertFalse(((List) f.get(controller)).contains(game));
		// After windowClosing, luxView is null and the frame is disposed, so isDisplayable is
		// false.
		assertNull(game.luxView);
		assertFalse(game.boardWindow.isDisplayable());
	}

	@Test
	void aKnockoutsCardsShowOnTheCardsButtonAtOnce() throws Exception {
		Prefs.putBoolean("randomStartingPlayer", false);
		Prefs.putBoolean("turnTimer", false);
		LuxController controller = TestGame.newController();
		LuxWorld.setDelay(10);
		game = TestGame.play(controller, "Twin Islands", "Human", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster");
		LuxWorld w = game.world;
		TestGame.clickWhenAsked(game, w, 0, () -> w.localTurn);

		// the human attacks seat 1's last country from a strong one; seat 1 holds two cards
		int[] link = new int[2];
		// Rigs the board on the event thread. Every country belongs to seat 0 with one army,
		// except that the source holds 30 and its first neighbour goes to seat 1. Seat 1 also gets
		// two cards, toPlace is zeroed, and the first click selects the source.
		SwingUtilities.invokeAndWait(() -> {
			Country from = w.countries[0], to = from.getAdjoiningList()[0];
			for (Country c : w.countries) { c.owner = 0; c.armies = 1; }
			from.armies = 30;
			to.owner = 1;
			w.hands[1].add(new Card(3, 0));
			w.hands[1].add(new Card(-1, 3));
			w.toPlace = 0;
			link[0] = from.code;
			link[1] = to.code;
			game.countryClicked(from.code, false, false, -1);
		});
		// Clicks the target up to 100 times, attacking each time, until seat 0 owns it.
		for (int i = 0; i < 100 && w.countries[link[1]].owner != 0; i++) SwingUtilities.invokeAndWait(() -> game.countryClicked(link[1], false, false, -1));
		SwingUtilities.invokeAndWait(() -> game.countryClicked(link[0], false, false, -1));	// done moving in
		SwingUtilities.invokeAndWait(() -> {});
		Field f = GameController.class.getDeclaredField("cardsButton");
		f.setAccessible(true);
		// The two cards passed from the knocked-out seat must already appear in the label.
		assertEquals(Translator.getString("Cards") + " (2)", ((SSButton) f.get(game)).getText());
		SwingUtilities.invokeAndWait(() -> game.windowClosing(null));
	}
}
