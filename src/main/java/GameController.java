/*
 * Builds and runs one game window. The constructor registers the game with LuxController,
 * assembles the frame from the map view, the bottom bar, a right-aligned row of buttons and, in a
 * network game, the chat view, then subscribes the view and itself to viewManager and calls
 * startGame. Buttons and Game menu items share one listener that routes each action command string
 * through doCommand, so a button and a menu item with the same key reach the same handler. Widget
 * updates are posted with SwingUtilities.invokeLater and do nothing once luxView is null, which
 * marks a game that has been killed or failed to load.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * One game window: the map (LuxView), the bottom bar, the turn buttons, and the chat of a
 * network game. It builds everything in its constructor, because LuxController discards it.
 */
public class GameController extends CrossPlatformGameController implements WindowListener, LuxObserver
{
	/**
	 * Declared volatile so that the write made on the constructing thread is seen by a thread that
	 * polls it.
	 */
	volatile boolean constructed = false;	// set last in the constructor; the world thread waits for it

	/**
	 * All seven are built by makeButton. The four turn buttons are switched together by
	 * setTurnButtons, and the next-map, replay and options buttons are shown together by
	 * showNextMapButtons.
	 */
	private SSButton cardsButton, cashButton, fortifyButton, endTurnButton, nextMapButton, replayButton, optionsButton;
	private JPanel buttonRow;
	/**
	 * One-shot Swing timer that exists only for the master when ops.useTurnTimer is set.
	 * gotoPlayer restarts it, gameOver and kill stop it, and otherwise it is null.
	 */
	private javax.swing.Timer turnTimer;

	/**
	 * Shared by every button and menu item; the action command is the untranslated Translator key,
	 * so each key must match a branch in doCommand.
	 */
	private ActionListener actions = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			doCommand(e.getActionCommand());
		}
	};

	/**
	 * The game is added to LuxController before any widget exists, and the turn sound is only
	 * created if none is set yet.
	 */
	public GameController(LuxOptions ops, boolean masterControl, NetBoss netBoss)
	{
		super(ops, masterControl, netBoss);
		LuxController.getInstance().addGame(this);
		if (yourTurnSound == null) yourTurnSound = new SoundPlayer("turn.aiff");

		boardWindow = new SSFrame();
		boardWindow.setLocationID("boardWindow");
		// With DO_NOTHING_ON_CLOSE, closing the window only reaches windowClosing, which tears the
		// game down instead of just hiding the frame.
		boardWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		boardWindow.addWindowListener(this);
		boardWindow.setJMenuBar(makeJMenuBar(boardWindow));

		luxView = new LuxView(this);
		// The bar height of 34 is the same value that setBoardSize uses.
		bottomBarView = new BottomBarView(600, 34, this);

		buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
		buttonRow.setBackground(Color.black);
		// The buttons are added to buttonRow in call order, so this sequence is their
		// left-to-right order.
		cardsButton = makeButton("Cards");
		cashButton = makeButton("CashCards");
		fortifyButton = makeButton("Fortify");
		endTurnButton = makeButton("EndTurn");
		nextMapButton = makeButton("NextMap");
		replayButton = makeButton("Replay");
		optionsButton = makeButton("GameOptions");

		JPanel south = new JPanel();
		south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
		south.add(bottomBarView);
		south.add(buttonRow);
		if (netBoss != null) {	// the chat of a network game sits under the map
			netBoss.prepForDrawer();
			south.add((Component) netBoss.getChatView());
		}
		JPanel content = new JPanel(new BorderLayout());
		content.add(luxView, BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		boardWindow.setContentPane(content);

		// Both observers receive the same game events: the view stores and repaints them, while
		// this controller refreshes the bottom bar, the player info and the turn timer.
		viewManager.addObserver(luxView);
		viewManager.addObserver(this);

		// When the board fails to load, startGame kills the game and returns early, yet
		// constructed is still set below.
		startGame();
		if (luxView != null)	// null when the board failed to load
			boardWindow.show();
		constructed = true;
	}

	/**
	 * The label is translated but the action command stays the raw key, so doCommand compares
	 * untranslated strings.
	 */
	private SSButton makeButton(String key)
	{
		SSButton b = new SSButton(Translator.getString(key));
		b.setActionCommand(key);
		b.addActionListener(actions);
		buttonRow.add(b);
		return b;
	}

	private void doCommand(String command)
	{
		debug("command " + command);
		if (luxView == null) return;	// the game is gone
		if (("NextMap".equals(command) || "Replay".equals(command)) && LuxController.getInstance().isSharewareLocked()) return;	// as Play does
		if ("Cards".equals(command)) clickCards(this);
		else if ("CashCards".equals(command)) clickCashCards(this);
		else if ("Fortify".equals(command)) clickFortify(this);
		else if ("EndTurn".equals(command)) clickEndTurn(this);
		else if ("NextMap".equals(command)) {
			// The master changes the map at once. A client sends a vote and disables its own
			// button until turnVoteButtonOff or showNextMapButtons enables it again.
			if (masterControl) clickNextMap(this);
			else {	// a client votes for the next map
				netBoss.passVote(true);
				nextMapButton.setEnabled(false);
			}
		}
		else if ("Replay".equals(command)) clickReplayMap(this);
		else if ("GameOptions".equals(command)) clickGameOptions(this);
		else if ("PlayerInfo".equals(command)) showPlayerInfo(true);
		else if ("SaveBoardAs".equals(command)) saveBoard(false);
		else if ("SaveResizedCopy".equals(command)) saveBoard(true);
	}

	/**
	 * Resets the per-game state and loads the board into a fresh LuxWorld. If loading throws, the
	 * error is shown, the game is killed and the new-game window reopens, and nothing after the
	 * try block runs. Otherwise the player colours are copied from the view into the bottom bar,
	 * the turn buttons are disabled, the card count is set to 0 and the map buttons are shown, all
	 * before world.start.
	 */
	void startGame()
	{
		debug("startGame");
		world = new LuxWorld(this);
		gameIsOver = false;
		voteCount = 0;
		nextMapButtonVisible = true;	// the first click of the game goes through createUserButtons()
		bottomBarView.clearView();
		try {
			new LoadBoard(this);
		} catch (Exception e) {
			e.printStackTrace();
			SSOptionPane.showMessageDialog(boardWindow, Translator.getString("Error") + ": " + e.getMessage());
			kill(this);
			LuxController.getInstance().showNewGameWindow(this);
			return;
		}
		doneCreation = true;
		luxView.setLoadText(null);

		Color[] colors = new Color[ops.playerNames.length];
		for (int i = 0; i < colors.length; i++)
			colors[i] = luxView.getColor(i);
		bottomBarView.setColors(colors);
		killUserButtons(true);
		updateCardButton(0, false);
		showNextMapButtons(true);
		startGameHook();
		world.start();

		// Any timer left from an earlier call is stopped, so at most one runs.
		if (turnTimer != null) turnTimer.stop();
		turnTimer = null;
		if (ops.useTurnTimer && masterControl) {
			// The length is given in seconds and converted to milliseconds, so 60.5 becomes 60500.
			// Because repeats are off, the timer fires once per start or restart.
			turnTimer = new javax.swing.Timer((int) (ops.turnTimerLength*1000), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A tick that arrives after the game has ended, or after the world has been
					// cleared, is ignored.
					if (world != null && !gameIsOver) turnTimerExpired();
				}
			});
			turnTimer.setRepeats(false);
			turnTimer.start();
		}
	}

	/**
	 * Replay is visible only to the master. Enabling the next-map button here also undoes the way
	 * a client disables it after voting.
	 */
	private void showNextMapButtons(final boolean show)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (luxView == null) return;
				nextMapButton.setVisible(show);
				nextMapButton.setEnabled(true);
				replayButton.setVisible(show && masterControl);
				optionsButton.setVisible(show);
				buttonRow.revalidate();
			}
		});
	}

	/**
	 * The cash button is also switched by updateCardButton, and whichever posted update runs last
	 * decides its state.
	 */
	private void setTurnButtons(final boolean on)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (luxView == null) return;
				cardsButton.setEnabled(on);
				cashButton.setEnabled(on);
				fortifyButton.setEnabled(on);
				endTurnButton.setEnabled(on);
			}
		});
	}

	/**
	 * The map takes the board's size, the bar matches its width, and pack resizes the frame around
	 * both.
	 */
	public void setBoardSize()
	{
		luxView.setPreferredSize(new Dimension(ops.width, ops.height));
		bottomBarView.setSize(ops.width, 34);
		boardWindow.pack();
	}

	public void setFluxArmies(int n)
	{
		bottomBarView.setFluxBox(n);
	}

	/* ==================== Buttons ==================== */

	public void createUserButtons()
	{
		nextMapButtonVisible = false;
		showNextMapButtons(false);
	}

	public void giveUserButtons()
	{
		setTurnButtons(true);
	}

	/**
	 * Only the four turn buttons are disabled; the flag has no effect here.
	 */
	public void killUserButtons(boolean localControlsEvenIfPassedIn)
	{
		setTurnButtons(false);
	}

	/**
	 * The label reads, for example, "Cards (3)", and cashing is enabled only when containsSet is
	 * true. The player info refresh runs on the calling thread, not through invokeLater.
	 */
	public void updateCardButton(final int size, final boolean containsSet)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (luxView == null) return;
				cardsButton.setText(Translator.getString("Cards") + " (" + size + ")");
				cashButton.setEnabled(containsSet);
			}
		});
		if (playerInfo != null) playerInfo.refresh();
	}

	public void turnVoteButtonOff()
	{
		if (nextMapButton != null) nextMapButton.setEnabled(true);
	}

	/**
	 * Acts as a toggle: if cards are showing, they are hidden. Otherwise whoseCardsToShow picks
	 * the player, -1 meaning nobody, and both the view and the bar switch to cards mode.
	 */
	void clickCards(Object sender)
	{
		if (luxView.cardsMode()) {
			luxView.hideCards();
			bottomBarView.hideCards();
			return;
		}
		int player = whoseCardsToShow();
		if (player == -1) return;
		tutorialShowCards = false;
		luxView.showCards(player);
		bottomBarView.showCards(world.getPlayerCards(player).length, getNextCardSetValue());
	}

	void clickCashCards(Object sender)
	{
		tutorialCashCards = false;
		world.cashCards();
		// The cards are hidden first because clickCards toggles; this way the call reopens the
		// cards with the new count instead of closing them.
		if (luxView.cardsMode()) {	// refresh the count and the set value
			luxView.hideCards();
			clickCards(this);
		}
	}

	void clickFortify(Object sender)
	{
		tutorialFirstFortifyPhase = false;
		world.userFortify();
	}

	void clickEndTurn(Object sender)
	{
		// If cards are open, clickCards closes them before the turn ends.
		if (luxView.cardsMode()) clickCards(this);
		world.endUserTurn();
	}

	/* ==================== Menus ==================== */

	public JMenuBar makeJMenuBar(JFrame forWindow)
	{
		JMenuBar bar = LuxController.getInstance().makeCommonMenuBar(forWindow);
		JMenu menu = new JMenu(Translator.getString("Game"));
		// A null entry adds a separator. The whole menu is inserted at index 1 of the common menu
		// bar.
		String[] keys = { "Cards", "CashCards", "Fortify", "EndTurn", null, "PlayerInfo", "SaveBoardAs", "SaveResizedCopy" };
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == null) {
				menu.addSeparator();
				continue;
			}
			JMenuItem item = new JMenuItem(Translator.getString(keys[i]));
			item.setActionCommand(keys[i]);
			item.addActionListener(actions);
			menu.add(item);
		}
		bar.add(menu, 1);
		return bar;
	}

	// save the current map into Boards/Saved under a name the user gives (resized: a scaled copy)
	private void saveBoard(boolean resized)
	{
		BoardFile board = ops.boardFile;
		if (board == null) return;
		String name = SSOptionPane.showInputDialog(boardWindow, Translator.getString("SaveBoardAs") + ":", ops.boardTitle());
		if (name == null || name.trim().length() == 0) return;
		name = name.trim();
		// A typed "Map.luxb" becomes "Map", so the extension is only added once below; the map
		// selector receives the bare name.
		if (name.endsWith(".luxb")) name = name.substring(0, name.length()-5);
		if (resized) {
			String percent = SSOptionPane.showInputDialog(boardWindow, Translator.getString("ResizePercent"), "100");
			if (percent == null) return;
			try {
				board.saveResized(Float.parseFloat(percent.trim())/100f, name + ".luxb");
			} catch (NumberFormatException e) {
				SSOptionPane.showMessageDialog(boardWindow, Translator.getString("Error") + ": " + percent);
				return;
			}
		} else
			board.saveCustom(name + ".luxb");
		LuxController.getInstance().fillMapSelector(name);
	}

	/* ==================== End of a game ==================== */

	public void gameOver()
	{
		debug("gameOver");
		gameIsOver = true;
		nextMapButtonVisible = true;
		if (turnTimer != null) turnTimer.stop();
		killUserButtons(true);
		showNextMapButtons(true);
		if (!masterControl) return;	// only the master records
		for (int i = 0; i < ops.playerTypes.length; i++) {
			boolean human = "Human".equals(ops.playerTypes[i]);
			// Humans are counted by name under "name..." keys and computer players by type under
			// "agent..." keys, for example agentGamesWon_<type>. A win is a final position of 1.
			String suffix = (human ? ops.playerNames[i] : ops.playerTypes[i]), prefix = (human ? "name" : "agent");
			addToPref(prefix + "GamesPlayed_" + suffix, 1);
			if (world.finalPosition[i] == 1) addToPref(prefix + "GamesWon_" + suffix, 1);
			addToPref(prefix + "NewStatsGamesRecorded_" + suffix, 1);
			addToPref(prefix + "RoundsTotal_" + suffix, world.finalRounds[i]);
			addToPref(prefix + "PlacementTotal_" + suffix, world.finalPosition[i]);
		}
		// Prefs.sync runs after the loop, so all counters for all seats are written together.
		Prefs.sync();
		if (netBoss != null)
			netBoss.addRankings(world.finalPosition, world.finalRounds);
	}

	/**
	 * Read-modify-write with a default of 0, so the first game creates the key with the given
	 * amount.
	 */
	private void addToPref(String key, int amount)
	{
		Prefs.putInt(key, Prefs.getInt(key, 0) + amount);
	}

	/**
	 * Stops the timer, hides the player info, runs the inherited teardown, disposes the frame and
	 * unregisters the game. The luxView check makes a repeated call do nothing.
	 */
	void kill(Object sender)
	{
		if (luxView == null) return;	// already killed
		debug("kill");
		if (turnTimer != null) turnTimer.stop();
		if (playerInfo != null) playerInfo.hide();
		kill();
		boardWindow.dispose();
		LuxController.getInstance().killGame(this);
	}

	public void windowClosing(WindowEvent e)
	{
		if (luxView == null) return;
		// The host announces a deliberate quit to every player before it tears down.
		if (netBoss != null && masterControl) netBoss.sendToAll("hostQuitOnPurpose:");
		kill(this);
		if (!LuxController.getInstance().killed)
			LuxController.getInstance().showNewGameWindow(this);
	}

	// the File menu's Close disposes the window without windowClosing
	public void windowClosed(WindowEvent e)
	{
		windowClosing(e);
	}

	public void windowOpened(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}

	/* ==================== Network ==================== */

	// host: a playing client dropped
	void lostClient(String name, boolean freeGuests)
	{
		netBoss.invalidateRankings(name);
		lostClientName = name;
		if (checkLostPlayerIsEliminated(name)) return;
		if (freeGuests) giveGuestPlayer(name);
		else takeOverPlayer(name);
	}

	// client: the host is gone
	void lostServer(String hostName)
	{
		debug("lost the server " + hostName);
		// Read before posting, so the dialog is skipped only when the host had announced a
		// deliberate quit.
		final boolean onPurpose = netBoss != null && netBoss.hostQuitOnPurpose;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (luxView == null) return;
				if (!onPurpose) SSOptionPane.showMessageDialog(boardWindow, Translator.getString("ConnectionTerminated"));
				kill(this);
				LuxController.getInstance().showNewGameWindow(this);
			}
		});
	}

	/* ==================== LuxObserver ==================== */

	public void setCountryOwner(int countryCode, int playerID)
	{
		changed();
	}

	public void setCountryArmies(int countryCode, int armies)
	{
		changed();
	}

	/**
	 * Restarting the timer on each player change gives every player the full turn length.
	 */
	public void gotoPlayer(int playerID)
	{
		BottomBarView bar = bottomBarView;
		if (bar != null) bar.gotoPlayer(playerID);
		if (turnTimer != null) turnTimer.restart();
		changed();
	}

	/**
	 * bottomBarView is copied to a local first, so the null check and the call use the same
	 * reference.
	 */
	private void changed()
	{
		BottomBarView bar = bottomBarView;
		if (bar != null) bar.repaintColors();
		if (playerInfo != null) playerInfo.refresh();
	}

	public void gameOver(String message) {}
	public void selectCountry(int countryCode) {}
	public void explode(int countryCode) {}
	public void reset() {}

	public String toString()
	{
		return "GameController master=" + masterControl + " doneCreation=" + doneCreation + " constructed=" + constructed
			+ " gameIsOver=" + gameIsOver + " nextMapButtonVisible=" + nextMapButtonVisible + " voteCount=" + voteCount
			+ " network=" + (netBoss != null) + " board=" + (ops == null ? null : ops.boardTitle())
			+ " timer=" + (turnTimer != null && turnTimer.isRunning()) + " lostClientName=" + lostClientName;
	}
}
