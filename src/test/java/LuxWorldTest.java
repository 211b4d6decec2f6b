/*
 * Builds small LuxWorlds from objects whose constructors never ran and drives the rules through
 * Board. The rules covered are income, battles, moving in, card sets, knockouts and fortifying.
 * Two Cluster agents fill the seats of the four-country line. The last test plays a whole six-seat
 * computer game through TestGame instead.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LuxWorldTest {
	// an object whose constructor does not run (the controller and options need the whole program)
	@SuppressWarnings("unchecked")
	static <T> T bare(Class<T> c) throws Exception {
		// Unsafe.allocateInstance creates the object with every field at its default value. Each
		// field LuxWorld reads must therefore be set by hand below.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object u = f.get(null);
		return (T) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, c);
	}

	// two computer seats on a line of countries 0-1-2-3 (links both ways);
	// continent 0 = {0, 1} worth 2, continent 1 = {2, 3} worth 5
	static LuxWorld world(int[] owners, int[] armies) throws Exception {
		GameController gc = bare(GameController.class);
		LuxOptions ops = bare(LuxOptions.class);
		ops.playerNames = new String[] {"A", "B"};
		ops.playerTypes = new String[] {"Cluster", "Cluster"};
		ops.guiControl = new boolean[2];
		ops.useCards = ops.cardTransfer = true;
		ops.cardSequence = new CardSequence(1);	// 4, 5, 6...
		gc.ops = ops;
		gc.viewManager = new ViewManager();
		// Set so that the world acts as the controlling side for this game.
		gc.masterControl = true;
		LuxWorld w = new LuxWorld(gc);
		w.setNumCountries(4);
		// Links are added in both directions, giving 0-1, 1-2 and 2-3.
		for (int i = 1; i < 4; i++) {
			w.addCountryAdjoining(i, i - 1);
			w.addCountryAdjoining(i - 1, i);
		}
		w.setCountryContinents(new int[] {0, 0, 1, 1});
		w.setContBonusValues(new int[] {2, 5});
		for (int i = 0; i < 4; i++) {
			w.countries[i].owner = owners[i];
			w.countries[i].armies = armies[i];
		}
		w.agents = new LuxAgent[] {new Cluster(), new Cluster()};
		for (int i = 0; i < 2; i++) w.agents[i].setPrefs(i, new Board(w, i));
		w.currentPlayer = 0;
		// No delay, so agent moves run without waiting.
		LuxWorld.setDelay(0);
		return w;
	}

	@Test
	void incomeIsAtLeastThreePlusWholeContinents() throws Exception {
		LuxWorld w = world(new int[] {0, 0, 1, 1}, new int[] {1, 1, 1, 1});
		// Seat 0 holds continent 0, giving 3 + 2 = 5. Seat 1 holds continent 1, giving 3 + 5 = 8.
		assertEquals(3 + 2, w.getPlayerIncome(0));
		assertEquals(3 + 5, w.getPlayerIncome(1));
		w.countries[1].owner = 1;
		// Once it loses country 1, seat 0 holds a single country and no continent, so it gets the
		// minimum of 3.
		assertEquals(3, w.getPlayerIncome(0));
	}

	@Test
	void aBattleCostsTheDiceComparedAndNeedsTwoArmies() throws Exception {
		LuxWorld w = world(new int[] {0, 1, 1, 1}, new int[] {1, 5, 1, 1});
		Board b = new Board(w, 0);
		// Phase 3 is the phase in which attacks are accepted; in phase 5, further down, they are
		// refused.
		w.gamePhase = 3;
		assertEquals(-1, b.attack(0, 1, false));	// one army cannot attack
		w.countries[0].armies = 4;
		assertEquals(-1, b.attack(0, 2, false));	// not adjacent
		assertEquals(-1, new Board(w, 1).attack(1, 0, false));	// not that seat's turn
		// Returns 0 because the defender, with five armies, survives a single battle.
		assertEquals(0, b.attack(0, 1, false));
		// Three attacking dice against two defending dice compare two pairs, so exactly two armies
		// are lost in total.
		assertEquals(2, (4 - w.countries[0].armies) + (5 - w.countries[1].armies));	// 3 dice against 2
		w.gamePhase = 5;
		assertEquals(-1, b.attack(0, 1, false));
	}

	@Test
	void armiesMovedInAreAtLeastTheDiceAndAtMostAllButOne() throws Exception {
		LuxWorld w = world(new int[] {0, 1, 1, 1}, new int[] {30, 1, 1, 1});
		w.agents[0] = new Cluster() { public int moveArmiesIn(int a, int d) { return 0; } };
		w.gamePhase = 3;
		// The agent asks to move in 0 armies, but the count is raised to the three dice just
		// rolled.
		assertEquals(1, new Board(w, 0).attack(0, 1, true));
		assertEquals(0, w.countries[1].owner);
		assertEquals(w.lastDice, w.countries[1].armies);
		assertEquals(3, w.lastDice);

		w.agents[0] = new HumanAgent();	// asks for 1000000
		w.countries[1].armies = 20;
		assertEquals(1, new Board(w, 0).attack(1, 2, true));
		// Country 1 keeps only one army. The rest, 19 minus any attacker losses, move in, so
		// country 2 ends with at least 16.
		assertEquals(1, w.countries[1].armies);
		assertTrue(w.countries[2].armies >= 16);
	}

	@Test
	void setsWithWildcardsAndTheCashSequence() throws Exception {
		// a, b and c share kind 0, while a, d and e are one of each kind. a, b and d are two of
		// one kind plus one other, which is not a set. The wild card completes a pair of different
		// kinds, but two cards are never enough.
		Card a = new Card(0, 0), b = new Card(3, 0), c = new Card(6, 0), d = new Card(1, 1), e = new Card(2, 2), wild = new Card(-1, 3);
		assertTrue(Card.containsASet(new Card[] {a, b, c}));
		assertTrue(Card.containsASet(new Card[] {a, d, e}));
		assertFalse(Card.containsASet(new Card[] {a, b, d}));
		assertTrue(Card.containsASet(new Card[] {a, d, wild}));
		assertFalse(Card.containsASet(new Card[] {a, wild}));

		LuxWorld w = world(new int[] {0, 0, 1, 1}, new int[] {1, 1, 1, 1});
		w.hands[0].addAll(Arrays.asList(a, b, c, d, e, wild));
		Board board = new Board(w, 0);
		w.gamePhase = 2;
		assertFalse(board.cashCards(a, b, d));
		assertTrue(board.cashCards(a, b, c));
		// With CardSequence(1), the first set is worth 4 and the next 5, so the second cash brings
		// toPlace to 4 + 5 = 9.
		assertEquals(4, w.toPlace);
		assertEquals(5, w.getNextCardSetValue());
		assertTrue(board.cashCards(d, e, wild));
		assertEquals(9, w.toPlace);
		assertEquals(0, w.hands[0].size());
		assertFalse(board.cashCards(a, b, c));	// no longer held
	}

	@Test
	void aKnockedOutSeatsCardsGoToItsConqueror() throws Exception {
		LuxWorld w = world(new int[] {0, 1, 0, 0}, new int[] {30, 1, 1, 1});
		w.hands[1].add(new Card(1, 1));
		w.hands[1].add(new Card(-1, 3));
		w.gamePhase = 3;
		// Country 1 was seat 1's only country, so conquering it knocks seat 1 out. Its two cards
		// go to seat 0, seat 0 wins, and seat 1 finishes second of two.
		assertEquals(1, new Board(w, 0).attack(0, 1, true));
		assertEquals(0, w.hands[1].size());
		assertEquals(2, w.hands[0].size());
		assertEquals(0, w.winner());
		assertEquals(2, w.finalPosition[1]);
	}

	@Test
	void fortifyOnlyBetweenAdjacentOwnCountriesAndOnlyOnce() throws Exception {
		LuxWorld w = world(new int[] {0, 0, 1, 0}, new int[] {5, 3, 1, 4});
		Board b = new Board(w, 0);
		w.gamePhase = 3;
		assertEquals(-1, b.fortifyArmies(1, 0, 1));	// not the fortify phase
		w.gamePhase = 5;
		// A fresh moved array, one entry per country, so nothing counts as already moved.
		w.moved = new int[4];
		assertEquals(-1, b.fortifyArmies(1, 0, 3));	// not adjacent
		assertEquals(-1, b.fortifyArmies(1, 1, 2));	// enemy
		assertEquals(-1, b.fortifyArmies(5, 0, 1));	// one army stays
		assertEquals(4, b.fortifyArmies(4, 0, 1));
		assertEquals(-1, b.fortifyArmies(3, 1, 0));	// the four that arrived cannot move again
		// Country 1 now holds 3 + 4 = 7, but only its original 3 may move, and one of those stays.
		// So 2 go back, leaving country 0 with 1 + 2 = 3 and country 1 with 5.
		assertEquals(2, b.fortifyArmies(2, 1, 0));
		assertEquals(3, w.countries[0].armies);
		assertEquals(5, w.countries[1].armies);
	}

	@Test
	void clusterTakesTheContinentItCanTake() throws Exception {
		LuxWorld w = world(new int[] {0, 1, 1, 1}, new int[] {20, 1, 3, 3});
		w.gamePhase = 3;
		// With 20 armies on country 0, Cluster takes country 1 and so completes continent 0.
		w.agents[0].attackPhase();
		assertTrue(BoardHelper.playerOwnsContinent(0, 0, w.countries));
		assertEquals(-1, ((Cluster) w.agents[1]).pickCountryInContinent(0));	// nothing unowned
	}

	@Test
	void aGameOfComputerSeatsEndsWithEveryPlaceGiven() throws Exception {
		Prefs.putBoolean("randomStartingPlayer", false);
		Prefs.putBoolean("turnTimer", false);
		Prefs.putBoolean("noHumanSpeedup", true);
		LuxController lux = TestGame.newController();
		// the last seat is a tier label, resolved to one of its agents
		GameController game = TestGame.play(lux, "Twin Islands", "Cluster", "ClusterPickDefensable", "Cluster", "ClusterPickDefensable", "Cluster", "-- Medium --");
		LuxWorld w = game.world;
		// The tier label has been replaced by the type of the agent it resolved to.
		assertEquals("Cluster", game.ops.playerTypes[5]);
		TestGame.waitForEnd(game);
		assertTrue(game.gameIsOver);
		int[] places = w.finalPosition.clone();
		Arrays.sort(places);
		// Sorted, the places are exactly 1 to 6, so every seat got a different place.
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, places);
		assertEquals(6, w.gamePhase);
		SwingUtilities.invokeAndWait(() -> game.windowClosing(null));
	}
}
