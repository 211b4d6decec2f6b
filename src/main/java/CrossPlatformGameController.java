// this branch contains code common to both SW and Java versions
public abstract class CrossPlatformGameController
{
	public SSFrame boardWindow;
	ViewManager viewManager;
	LuxOptions ops;
	LuxWorld world;
	LuxView luxView;
	BottomBarView bottomBarView;
	boolean masterControl, doneCreation;
	protected boolean gameIsOver = false;
	protected boolean nextMapButtonVisible = false;
	protected int voteCount = 0;	// an option to have a majority of humans vote for "next map"
	NetBoss netBoss;

	protected static boolean tutorialStart = true;
	protected static boolean tutorialStart2 = true;
	protected static boolean tutorialStart3 = true;
	protected static boolean tutorialPlaceInitialArmies = true;
	protected static boolean tutorialAttackDraw = true;
	protected static boolean tutorialTookCountry = true;
	protected static boolean tutorialEliminatedPlayer = true;
	protected static boolean tutorialAttackPhase = true;
	protected static boolean tutorialStartTurn = true;
	protected static boolean tutorialStartTurnWithSet = true;
	protected static boolean tutorialFirstCard = true;
    protected static boolean tutorialFirstFortifyPhase = true;
	protected static boolean tutorialPlaceInitialArmiesAll = true;
	protected static boolean tutorialMoveInArmies = true;
	protected static boolean tutorialShowCards = true;
	protected static boolean tutorialCashCards = true;
	protected static boolean tutorialIncomes = true;
	protected static boolean tutorialDoneMovingIn = true;
	Stats stats;

    protected static SoundPlayer yourTurnSound;

	protected String lostClientName;	// name of the last client that we lost 
														// get set in the NetCallbacks, and used later 
														// for reconnecting

	public CrossPlatformGameController(LuxOptions ops, boolean masterControl, NetBoss netBoss)
	{
		this.ops = ops;
		this.masterControl = masterControl;
		this.netBoss = netBoss;
		// Subclasses must be GameController, because this controller is cast to GameController
		// before being passed to the NetBoss and to Stats; any other subclass fails with a
		// ClassCastException here.
		if (netBoss != null)
			netBoss.setControl((GameController) this);

		viewManager = new ViewManager();

		stats = new Stats((GameController) this);
	}

	public abstract void createUserButtons();

	public abstract void giveUserButtons();
	public abstract void killUserButtons(boolean localControlsEvenIfPassedIn);

	public abstract void updateCardButton(int size,boolean containsSet);

	abstract void clickCards(Object sender);	// crossplatform
	abstract void clickCashCards(Object sender);	// crossplatform
	abstract void clickFortify(Object sender);	// crossplatform
	abstract void clickEndTurn(Object sender);	// crossplatform

	public abstract void turnVoteButtonOff();

	abstract void startGame();
	public abstract void gameOver();
	
	/**
	 * Reopens the player info panel at game start if the preference says it was open last time;
	 * the default of true means it opens when the key has never been stored.
	 */
	public void startGameHook() {
	    if (Prefs.getBoolean("playerInfoWasOpen", true)) showPlayerInfo(false);
	}
	
	/**
	 * Reads every tutorial flag back from Prefs, defaulting to true, so a key missing from
	 * preferences means its hint is shown again; the key names must match those written by
	 * saveTutorialState. The flags are static, so every controller shares them.
	 */
	public static void reloadTutorial() {
	    tutorialStart = Prefs.getBoolean("tutorialStart", true);
		tutorialStart2 = Prefs.getBoolean("tutorialStart2", true);
		tutorialStart3 = Prefs.getBoolean("tutorialStart3", true);
		tutorialPlaceInitialArmies = Prefs.getBoolean("tutorialPlaceInitialArmies", true);
		tutorialAttackDraw = Prefs.getBoolean("tutorialAttackDraw", true);
		tutorialTookCountry = Prefs.getBoolean("tutorialTookCountry", true);
		tutorialEliminatedPlayer = Prefs.getBoolean("tutorialEliminatedPlayer", true);
		tutorialAttackPhase = Prefs.getBoolean("tutorialAttackPhase", true);
		tutorialStartTurn = Prefs.getBoolean("tutorialStartTurn", true);
		tutorialStartTurnWithSet = Prefs.getBoolean("tutorialStartTurnWithSet", true);
		tutorialFirstCard = Prefs.getBoolean("tutorialFirstCard", true);
	    tutorialFirstFortifyPhase = Prefs.getBoolean("tutorialFirstFortifyPhase", true);
		tutorialPlaceInitialArmiesAll = Prefs.getBoolean("tutorialPlaceInitialArmiesAll", true);
		tutorialMoveInArmies = Prefs.getBoolean("tutorialMoveInArmies", true);
		tutorialShowCards = Prefs.getBoolean("tutorialShowCards", true);
		tutorialCashCards = Prefs.getBoolean("tutorialCashCards", true);
		tutorialIncomes = Prefs.getBoolean("tutorialIncomes", true);
		tutorialDoneMovingIn = Prefs.getBoolean("tutorialDoneMovingIn", true);		
	}
	
	public void userChooseCountries()
	{
		// At most one hint is shown per call: the three start hints appear on the first three
		// country-choosing turns in order, and after that the helper text is cleared.
		if (tutorialStart) {
			tutorialStart = false;
			luxView.setHelperText(Translator.getString("tutorialStart"));
		} else
		if (tutorialStart2) {
			tutorialStart2 = false;
			luxView.setHelperText(Translator.getString("tutorialStart2"));
		} else
		if (tutorialStart3) {
			tutorialStart3 = false;
			luxView.setHelperText(Translator.getString("tutorialStart3"));
		} else
			luxView.setHelperText(null);

		// The your-turn sound plays only when sound is enabled globally and the playYourTurnSound
		// preference, default true, is on; the static yourTurnSound must be set before this runs.
		if (LuxOptionsStatic.useSound && Prefs.getBoolean("playYourTurnSound", true)) yourTurnSound.play();
	}

	public void userPlaceInitialArmies()
	{
		// Unlike userChooseCountries, once both hints have been shown the helper text is left as
		// it was rather than cleared.
		if (tutorialPlaceInitialArmies) {
			tutorialPlaceInitialArmies = false;
			luxView.setHelperText(Translator.getString("tutorialPlaceInitialArmies"));
		} else
		if (tutorialPlaceInitialArmiesAll) {
			tutorialPlaceInitialArmiesAll = false;
			luxView.setHelperText(Translator.getString("tutorialPlaceInitialArmiesAll"));
		}

        if (LuxOptionsStatic.useSound && Prefs.getBoolean("playYourTurnSound", true)) yourTurnSound.play();
	}

	public void userEliminatedPlayer()
	{
		if (tutorialEliminatedPlayer) {
			tutorialEliminatedPlayer = false;
			luxView.setHelperText(Translator.getString("tutorialEliminatedPlayer"));
		}
	}

	public void userAttackDraw()
	{
		if (tutorialAttackDraw) {
			tutorialAttackDraw = false;
			luxView.setHelperText(Translator.getString("tutorialAttackDraw"));
		}
	}

	public void userTookCountry()
	{
		if (tutorialTookCountry) {
			tutorialTookCountry = false;
			// This hint is a literal string, not a Translator key.
			luxView.setHelperText("Huzzah!!!");
		}
	}

	public void userMoveInArmies()
	{
		if (tutorialMoveInArmies) {
			tutorialMoveInArmies = false;
			luxView.setHelperText(Translator.getString("tutorialMoveInArmies"));
		}
	}

	public void doneMovingIn()
	{
		if (tutorialDoneMovingIn) {
			tutorialDoneMovingIn = false;
			luxView.setHelperText(Translator.getString("tutorialDoneMovingIn"));
		}
	}

	public void userAttackPhase()
	{
		if (tutorialAttackPhase) {
			tutorialAttackPhase = false;
			luxView.setHelperText(Translator.getString("tutorialAttackPhase"));
		}
	}

	public void startUserTurn(Card[] hand)
	{
		giveUserButtons();
		// also update the card button to show that its enabled
		boolean hasSet = (hand.length > 4 || Card.containsASet(hand));
		updateCardButton(hand.length,hasSet);
        if (LuxOptionsStatic.useSound && Prefs.getBoolean("playYourTurnSound", true)) yourTurnSound.play();


		// Only the first matching hint shows: on the very first turn tutorialStartTurn wins even
		// if the hand holds a set, so the set hint waits for a later turn that starts with a set.
		if (tutorialStartTurn) {
			tutorialStartTurn = false;
			luxView.setHelperText(Translator.getString("tutorialStartTurn"));
		} else
		if (hasSet && tutorialStartTurnWithSet) {
			tutorialStartTurnWithSet = false;
			luxView.setHelperText(Translator.getString("tutorialStartTurnWithSet"));
		} else
		if (tutorialFirstCard && (hand.length == 1)) {
			tutorialFirstCard = false;
			luxView.setHelperText(Translator.getString("tutorialFirstCard"));
		} else
		if (tutorialIncomes) {
			tutorialIncomes = false;
			luxView.setHelperText(Translator.getString("tutorialIncomes"));
		} else
			luxView.setHelperText(null);

		// if the user is on a setting where they immediately show cards, do it now
		if (hand.length > 4
		|| (LuxOptionsStatic.whenShowCards == 1 && hasSet)
		|| (LuxOptionsStatic.whenShowCards == 2 && hand.length > 0)
		|| (LuxOptionsStatic.whenShowCards == 3)
		)
		{
			// whenShowCards picks when the card view opens by itself: 1 when the hand holds a set,
			// 2 when it holds any card, 3 always; more than four cards opens it under every
			// setting. With setting 1 and three unmatched cards it stays closed.
			clickCards(this);
		}
	}
	
	// force the end of a turn early
	boolean forceTurnEnd=false;

	/**
	 * Built lazily by showPlayerInfo and reused on later calls.
	 */
	protected PlayerInfoController playerInfo;
	
	// the turn timer has expired for the current player
	public void turnTimerExpired()
	{
		// only the master handles this
		if (!masterControl) return;
		// forceTurnEnd is raised only while this method runs and is lowered again before it
		// returns.
		forceTurnEnd=true;
		if (netBoss!=null){
			// The announcement goes to remote clients through sendToAll and to the local console
			// through print; in a game without a NetBoss it is skipped.
			netBoss.sendToAll("<< "+ops.playerNames[world.currentPlayer]+" "+Translator.getString("ranOutOfTurnTime")+" >>");
			netBoss.print("<< "+ops.playerNames[world.currentPlayer]+" "+Translator.getString("ranOutOfTurnTime")+"  >>");
		}
		
		// Three cases: a seat this instance drives through the GUI is ended locally, a non-human
		// seat is only logged, and a remote human is skipped by advancing the world to the next
		// player.
		if( ops.guiControl[ world.currentPlayer ] ) {
			debug("turn time limit exceeded, forcing an end to the turn of a local player");
			forceLocalEndTurn();
		} else
		if (! "Human".equals(ops.playerTypes[world.currentPlayer])) {
			debug("A computer player ran out of time");
		} else {
			debug("turn time limit exceeded, forcing an end to the turn of a REMOTE player");
			world.gotoNextPlayer();
		}
		forceTurnEnd=false;
	}

	void forceLocalEndTurn()
	{
		// Returns at once if this instance does not drive the current player.
		if( !ops.guiControl[ world.currentPlayer ] ) {
			debug("Oops. forceLocalEndTurn() error condition 2346527346");
			return;
		}
		// in cards mode?
		if (luxView.cardsMode())
			clickCards(this);
		// any fluxarmies?
		if (luxView.getFluxArmies() > 0)
			world.forcePlaceFluxArmies();
		// NOW we can end the turn
		clickEndTurn(this);
	}

	// cross-platform
	public void clickGameOptions(Object sender)
	{
		// In a game without a NetBoss the controller is killed before the new game window opens;
		// with a NetBoss it stays alive and only the window is shown.
		if (netBoss == null)
		{
			((GameController)this).kill(this);

			LuxController.getInstance().showNewGameWindow(this);
		} else
		{
			LuxController.getInstance().showNewGameWindow(this);
		}
	}

	public void clickNextMap(Object sender)
	{
		LuxController.getInstance().cycleSaved();
		if (netBoss != null)
			netBoss.startGame();
		else
		{
			// Locally the options are reloaded from the current settings and put in order before
			// the board is rebuilt; with a NetBoss, starting the game is left to it.
			ops = LuxController.getInstance().currentOptions().ensureProperOrder();
			playNextMap();
		}
	}

	public void recieveVote(boolean voteFor)
	{
		if (voteFor) {
			voteCount++;
			int humanCount = 0;
			for (int i=0; i<ops.playerTypes.length; i++)
				if ("Human".equals(ops.playerTypes[i]))
					humanCount++;
			// The vote passes once yes votes reach half the human seats in ops, counting every
			// human seat: with five humans 3*2=6>=5 passes but 2*2=4 does not; with four humans
			// two votes suffice. A withdrawn vote subtracts one. netBoss must be non-null.
			if (voteCount*2 >= humanCount)
			{
				netBoss.print("<< "+Translator.getString("playersVoted")+" >>");
				netBoss.sendToAll("<< "+Translator.getString("playersVoted")+" >>");
				LuxController.getInstance().cycleSaved();
				netBoss.startGame();
			}
		} else
			voteCount--;
	}

	// not used locally, used by network guests
	public void takeNewOps(LuxOptions ops)
	{
		this.ops = ops;

		netBoss.print("<< "+Translator.getString("loadingNext")+" >>");

		// Takeover names from the previous game are dropped by a fresh six-slot array before the
		// next map starts.
		takenOverPlayerNames = new String[6];
		doneCreation = false;
		turnVoteButtonOff();
		playNextMap();
	}

    public void countryClicked(int country,boolean shift,boolean meta,int selected) {
    // While the next-map button shows and the game is not over, each click rebuilds the user
    // buttons and bumps the shareware count; the helper text is then cleared before the world
    // handles the click.
    if( nextMapButtonVisible && !gameIsOver ) {

        createUserButtons();

		LuxController.getInstance().upSharewareCount();
	}
	luxView.setHelperText(null);
	world.countryClicked(country,shift,meta,selected);
    }

	public void setDelay(int delay) {
		// Ignored when there is no world, as after kill or while playNextMap swaps boards.
		if (world==null) return;
		world.setDelay(delay);
	}

	public int getNextCardSetValue() {
		// No null check on world, unlike setDelay.
		return world.getNextCardSetValue();
	}

	protected void debug(Object text){
		// The world's toString labels each message, and prints null once the world has been
		// discarded.
		System.out.println("GC of "+world+" says: "+text);
	    System.out.flush();
	}

	public void showPlayerInfo(boolean userInitiated) {
		if (world==null)
		{
			debug("playerInfo.show() called with world == null");
			return;
		}
		if (playerInfo==null)
		{
			// construction failures are ignored
			try{
				playerInfo = new PlayerInfoController((GameController) this);
			}catch(Throwable t){}
		}
		playerInfo.show((GameController) this, userInitiated);
		// Recording that the panel was open makes startGameHook reopen it in the next game.
		Prefs.putBoolean("playerInfoWasOpen", true);
	}

	protected void playerRejoined(NetConnection n)
	{
		String clientName = n.name();  // name of the client that we lost
		int player = playerCode(clientName);

		// A rejoining client whose player is already out keeps whatever control
		// checkLostPlayerIsEliminated assigned; otherwise this instance gives the player up and
		// the NetBoss hands it back to the connection.
		if (checkLostPlayerIsEliminated(clientName))
			;// let them come back as whatever they are at the end
		else
		{
			debug("restoring control to rejoined player "+clientName);
			netBoss.log("restoring control to rejoined player "+clientName);
			giveUpPlayer(player);
			netBoss.restoreLostPlayer(n,player);
		}

		if (clientName.equals(lostClientName))
			lostClientName = null;
	}

	protected void giveUpPlayer(int player)
	{
		// Does nothing unless this instance currently drives the player. On that player's turn the
		// local buttons, flux box and country selection are cleared before the world drops the
		// turn, so the interface stops taking input for a seat it no longer owns.
		if (ops.guiControl[player])
		{
			ops.guiControl[player] = false;
			if (world.currentPlayer == player)
			{
				debug("lost control of a player when it was their turn");
				killUserButtons(true);
				bottomBarView.setFluxBox(0);
				luxView.selectCountry(-1);
				world.giveUpCurrentPlayer();
			}
			netBoss.print("<< "+Translator.getString("lostControl")+" "+ops.playerNames[player]+" >>");
		}
	}

	protected int playerCode(String clientName)
	{
		// assume there's one of those players, and find it
		for (int i=0; i<ops.playerNames.length; i++)
			if (    ops.playerNames[i].equals(clientName)
								|| clientName.equals(takenOverPlayerNames[i])
				)
				return i;

		// that didn't work
		debug("playerCode("+clientName+") failed");
		return -1;
	}

	protected boolean checkLostPlayerIsEliminated(String clientName)
	{
		// once the game is over, everyone counts as eliminated.
		// otherwise, if the client's human player owns no countries,
		// we keep local control of it and report it as eliminated

		if (gameIsOver) return true;
		
		// Only human seats are checked. A matching seat that owns no countries is handed back to
		// local GUI control before true is returned.
		for (int i=0; i<ops.playerNames.length; i++)
		{
			if (ops.playerTypes[i].equals("Human"))
			if (     ops.playerNames[i].equals(clientName)
						|| clientName.equals(takenOverPlayerNames[i])
				)
			{
				if (stats.getOwned(i) == 0)
				{
					ops.guiControl[i] = true;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Per seat, the name of the client now driving it, or null; indexed like ops.playerNames.
	 */
	String[] takenOverPlayerNames = new String[6];
	void giveGuestPlayer(String clientName)
	{
		debug("giveGuestPlayer: "+clientName);
		// Unlike takeOverPlayer, every matching human seat is handed over, not only the first;
		// local control is given up first, then the NetBoss returns the guest name that now drives
		// the seat.
		for (int i=0; i<ops.playerNames.length; i++)
			// this client has to be human
			if (ops.playerTypes[i].equals("Human"))
			if (     ops.playerNames[i].equals(clientName)
						|| clientName.equals(takenOverPlayerNames[i])
				)
				{
					giveUpPlayer(i);
					takenOverPlayerNames[i] = netBoss.giveGuestPlayer(i);
					debug("player "+ops.playerNames[i]+" is now controlled by "+takenOverPlayerNames[i]);
					netBoss.log("player "+ops.playerNames[i]+" is now controlled by "+takenOverPlayerNames[i]);
				}
	}

	// take control of clientName
	void takeOverPlayer(String clientName)
	{
		debug("taking control of name "+clientName);
		netBoss.log("mc="+masterControl+" is taking control of "+
				"name "+clientName);
		// Resolves the name to the first matching human seat and hands off to the int overload.
		for (int i=0; i<ops.playerNames.length; i++)
			// this client has to be human
			if (ops.playerTypes[i].equals("Human"))
			if (     ops.playerNames[i].equals(clientName)
						|| clientName.equals(takenOverPlayerNames[i])
				)
			{
					takeOverPlayer(i);
					return;
			}
		// that didn't work
		debug("ERROR. we were supposed to take over a player but we couldn't find them");
	}

	// take control of player #player
	void takeOverPlayer(int player)
	{
		debug("taking control of player # "+player);
		// Recording this instance's own name as the controller lets later lookups by that name, in
		// playerCode and the others, find the seat again.
		ops.guiControl[player] = true;
		takenOverPlayerNames[player] = netBoss.name();
		netBoss.print("<< '"+netBoss.name()+"' is now controlling player '"+ops.playerNames[player]+"' >>");
		netBoss.sendToAll("<< '"+netBoss.name()+"' is now controlling player '"+ops.playerNames[player]+"' >>");

    createUserButtons();
		// Buttons are always rebuilt; if it is this seat's turn they are also enabled and the
		// world resumes the turn under local control.
		if (world.currentPlayer == player)
		{
			debug("Taking over a player whose turn it currently is");
			giveUserButtons();
			world.takeOverCurrentPlayer();
		}
    }

	protected void playNextMap() {
		luxView.setLoadText("dumping the suck-a-junk");
		// The view is cleared and the old world killed and nulled before startGame builds the next
		// game.
		luxView.clearView();
		if (world!=null) {
			world.kill();
			debug("killed world");
			world=null;
		}
		startGame();
	}
	
    // replay the same board with freshly loaded options
	public void clickReplayMap(Object sender) {
		if (netBoss==null) {
		    // The board file and number are kept aside while fresh options load, then put back, so
		    // new settings apply to the same map; with a NetBoss the current options go to it
		    // unchanged.
		    BoardFile savedBF = ops.boardFile;
		    int savedBN = ops.boardNumber;
			ops = LuxController.getInstance().currentOptions().ensureProperOrder();
			ops.boardFile = savedBF;
			ops.boardNumber = savedBN;
			playNextMap();
		} else
			netBoss.startGameWithSameBoard(ops);
	}

	protected void saveTutorialState(){
	    Prefs.putBoolean("tutorialStart", tutorialStart);
	Prefs.putBoolean("tutorialStart2", tutorialStart2);
	Prefs.putBoolean("tutorialStart3", tutorialStart3);
	Prefs.putBoolean("tutorialPlaceInitialArmies", tutorialPlaceInitialArmies);
	Prefs.putBoolean("tutorialAttackDraw", tutorialAttackDraw);
	Prefs.putBoolean("tutorialTookCountry", tutorialTookCountry);
	Prefs.putBoolean("tutorialEliminatedPlayer", tutorialEliminatedPlayer);
	Prefs.putBoolean("tutorialAttackPhase", tutorialAttackPhase);
	Prefs.putBoolean("tutorialStartTurn", tutorialStartTurn);
	Prefs.putBoolean("tutorialStartTurnWithSet", tutorialStartTurnWithSet);
	Prefs.putBoolean("tutorialFirstCard", tutorialFirstCard);
	    Prefs.putBoolean("tutorialFirstFortifyPhase", tutorialFirstFortifyPhase);
	Prefs.putBoolean("tutorialPlaceInitialArmiesAll", tutorialPlaceInitialArmiesAll);
	Prefs.putBoolean("tutorialMoveInArmies", tutorialMoveInArmies);
	Prefs.putBoolean("tutorialShowCards", tutorialShowCards);
	Prefs.putBoolean("tutorialCashCards", tutorialCashCards);
	Prefs.putBoolean("tutorialIncomes", tutorialIncomes);
	Prefs.putBoolean("tutorialDoneMovingIn", tutorialDoneMovingIn);
	    // Sync runs only after all eighteen keys are written.
	    Prefs.sync();
	}
	
	void kill()
	{
		// Tutorial progress is saved first, while the static flags still hold this session's
		// values.
		saveTutorialState();
		
		// world, viewManager, luxView and bottomBarView are used without null checks, so all must
		// exist here; netBoss and stats are optional. Once every field is nulled, later calls that
		// use them would fail.
		world.kill();
		world=null;

		viewManager.kill();
		viewManager = null;

		luxView.kill();
		luxView = null;

		bottomBarView.kill();
		bottomBarView = null;

		ops = null;

		if (netBoss!=null) {
			netBoss.kill();netBoss=null;
		}

		if (stats != null)
		{
			stats.kill();
			stats = null;
		}
	}

	protected int whoseCardsToShow()
	{
		// Starting at the current player and wrapping round, returns the first seat this instance
		// drives that still owns a country, or -1 after one full loop. With four seats, current
		// player 2 and only seat 0 local and alive, checks go 2, 3, 0 and return 0.
		int checkPlayer = world.currentPlayer;
		// at least someone owns territories
		for (int i=0; i<ops.playerNames.length; i++)
		{
			// we control them
			if (ops.guiControl[checkPlayer])
			if (stats.getOwned(checkPlayer) > 0)
				return checkPlayer;
			// that didn't work, take the next one
			checkPlayer = (checkPlayer+1)%ops.playerNames.length;
		}
		debug("whoseCardsToShow() didn't find anyone that we control");
		return -1;
	}

    void setBoardName(String name) {
        // A null name leaves both the window title and the options unchanged.
        if (name == null) return;
        boardWindow.setTitle("Lux (" + name + ")");
        ops.setBoardTitle(name);
    }
}
