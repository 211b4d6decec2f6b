import java.util.Vector;
import java.util.Random;

// The game itself: board state, rules and the turn loop. The master runs the game on its own thread
// (computer seats play there; local human seats act through countryClicked and the turn buttons,
// remote human seats through the network). A client world only mirrors the host and plays its own
// local seats' turns.
public class LuxWorld implements Runnable
{
	GameController control;
	LuxOptions ops;

	// gamePhase: 0 between turns, 1 claiming countries, 2 placing armies, 3 attacking,
	// 4 moving armies into a conquered country, 5 fortifying, 6 game over
	public int currentPlayer, gamePhase;
	public Country[] countries;
	public int[] finalPosition, finalRounds;	// per seat: place (1 = winner), rounds played

	int[] contBonus = new int[0], moved;
	String[] contNames;
	LuxAgent[] agents;
	Vector[] hands;
	Vector deck = new Vector();
	boolean[] out;
	int toPlace, round = 1, selected = -1, moveFrom, moveTo, lastDice;
	boolean setup, turnDone, localTurn, tookCountry, knockedOut;
	volatile boolean waitingForUser, killed;
	Random rand = new Random();
	Dice dice = Dice.getNewInstance();
	Thread thread;

	static int delay = Prefs.getInt("agentDelay", 400);

	public LuxWorld(GameController control)
	{
		this.control = control;
		ops = control.ops;
		int n = ops.playerNames.length;
		hands = new Vector[n];
		for (int i = 0; i < n; i++)
			hands[i] = new Vector();
		out = new boolean[n];
		finalPosition = new int[n];
		finalRounds = new int[n];
		setup = !control.masterControl;	// a copy is in setup until the host's first turn
	}

	//	board building (BoardFile.load)
	public void setNumCountries(int n)
	{
		countries = new Country[n];
		moved = new int[n];
		for (int i = 0; i < n; i++)
			countries[i] = new Country(i);
	}

	public void setCountryName(int code, String name) { countries[code].name = name; }

	public void addCountryAdjoining(int code, int adjoiningCode) { countries[code].addAdjoining(countries[adjoiningCode]); }

	public void setCountryContinents(int[] contByCountry)
	{
		for (int i = 0; i < countries.length; i++)
			countries[i].continent = contByCountry[i];
	}

	public void setContBonusValues(int[] bonus) { contBonus = bonus; }

	public void setContinentNames(String[] names) { contNames = names; }

	public void start()
	{
		if (!control.masterControl)
			return;
		if (ops.useCards)
		{
			for (int i = 0; i < countries.length; i++)
				deck.add(new Card(i, i % 3));
			deck.add(new Card(-1, 3));
			deck.add(new Card(-1, 3));
		}
		agents = new LuxAgent[ops.playerTypes.length];
		for (int i = 0; i < agents.length; i++)
		{
			String type = ops.playerTypes[i];
			agents[i] = "Human".equals(type) ? new HumanAgent() : SSClassLoader.getAgentNamed(type);
			if (agents[i] == null)
				agents[i] = new Cluster();
			agents[i].setPrefs(i, new Board(this, i));
			if (agents[i] instanceof LuxObserver)
				control.viewManager.addObserver((LuxObserver) agents[i]);
		}
		thread = new Thread(this, "game world");
		thread.setDaemon(true);
		thread.start();
	}

	public void run()
	{
		try
		{
			while (!control.constructed)
				Thread.sleep(20);
			// a network host adds its connections as observers while it holds the NetBoss
			if (control.netBoss != null)
				synchronized (control.netBoss) {}
			setupBoard();
			for (int p = 0; winner() < 0; )
			{
				if (!out[p])
					playTurn(p);
				if (++p == out.length)
				{
					p = 0;
					round++;
				}
			}
			gameOver();
		}
		catch (Throwable t)
		{
			if (!killed)
				t.printStackTrace();
		}
	}

	//	setup: claim or deal the countries, then the starting armies
	void setupBoard()
	{
		int n = out.length;
		int[] left = new int[n];
		setup = true;
		if (ops.initialCountries)
		{
			for (int p = 0; randomOwned(-1) >= 0; p = (p + 1) % n)
			{
				claim(p);
				left[p]++;
			}
		}
		else
		{
			Vector free = new Vector();
			for (int i = 0; i < countries.length; i++)
				free.add(countries[i]);
			for (int i = 0; free.size() > 0; i++)
			{
				Country c = (Country) free.remove(rand.nextInt(free.size()));
				setCountryOwner(c.code, i % n);
				setCountryArmies(c.code, 1);
				left[i % n]++;
			}
		}
		for (int p = 0; p < n; p++)
			if (left[p] == 0)
				knockOut(p, -1);
		for (int p = 0; p < n; p++)
		{
			toPlace = startingArmies(p);
			currentPlayer = p;
			if (ops.initialArmies == 0)
				spreadEvenly(p);
			else if (ops.initialArmies == 1 && toPlace > 0 && !out[p] && !humanStep(p, 2))
				agents[p].placeInitialArmies(toPlace);
			placeRandomly(p);
			pause();
		}
		setup = false;
		gamePhase = 0;
		send("setGamePhase: 0");	// the copies leave setup at the next gotoPlayer
	}

	// what seat p still has to place in setup: each seat ends it with 40, 35, 30, 25, 20 armies for 2..6 seats
	int startingArmies(int p)
	{
		return Math.max(0, 50 - 5 * out.length - countArmies(p));
	}

	void claim(int p)
	{
		if (humanStep(p, 1))
			return;
		int c = agents[p] instanceof HumanAgent ? -1 : agents[p].pickCountry();
		if (c < 0 || c >= countries.length || countries[c].owner != -1)
			c = randomOwned(-1);
		setCountryOwner(c, p);
		setCountryArmies(c, 1);
		pause();
	}

	// A human seat takes a setup step by clicks, on this copy when it is local, else on the copy
	// that plays it (told by setGamePhase: and gotoPlayer:, it sends its moves and wakeMaster:).
	// The step is done when the board shows it, whoever took it. False for a computer seat.
	boolean humanStep(int p, int phase)
	{
		currentPlayer = p;
		gamePhase = phase;
		send("setGamePhase: " + phase);
		gotoPlayer(p);
		if (!(agents[p] instanceof HumanAgent))
			return false;
		int owned = countOwned(p);
		boolean local = false;
		synchronized (this)
		{
			while (phase == 1 ? countOwned(p) == owned : startingArmies(p) > 0)
			{
				if (local != ops.guiControl[p] && (local = !local))
					promptStep(phase);
				waitingForUser = local;
				checkKilled();
				try { wait(250); } catch (InterruptedException e) {}
			}
		}
		waitingForUser = false;
		toPlace = 0;
		return true;
	}

	// asks the local user for the current seat's setup step
	void promptStep(int phase)
	{
		if (phase == 1)
			control.userChooseCountries();
		else
		{
			toPlace = startingArmies(currentPlayer);
			control.setFluxArmies(toPlace);
			control.userPlaceInitialArmies();
		}
		waitingForUser = true;
	}

	void stepDone()
	{
		synchronized (this)
		{
			waitingForUser = false;
			notifyAll();
		}
		if (!control.masterControl)
			send("wakeMaster:");
	}

	void spreadEvenly(int p)
	{
		Vector own = owned(p);
		for (int i = 0; i < own.size(); i++)
		{
			Country c = (Country) own.get(i);
			int k = toPlace / (own.size() - i);
			toPlace -= k;
			setCountryArmies(c.code, c.armies + k);
		}
	}

	void placeRandomly(int p)
	{
		Vector own = owned(p);
		for (; toPlace > 0 && own.size() > 0; toPlace--)
		{
			Country c = (Country) own.get(rand.nextInt(own.size()));
			setCountryArmies(c.code, c.armies + 1);
		}
		toPlace = 0;
	}

	//	turns
	void playTurn(int p)
	{
		tookCountry = false;
		knockedOut = false;
		gotoPlayer(p);
		turnDone = false;
		if (agents[p] instanceof HumanAgent)
		{
			if (ops.guiControl[p])
				startLocalTurn();
			else
			{
				gamePhase = 3;	// a remote human plays on its own machine
				toPlace = 0;
			}
			waitForTurnEnd();
		}
		else
		{
			toPlace = getPlayerIncome(p);
			agentPlace(p);
			gamePhase = 3;
			agents[p].attackPhase();
			gamePhase = 5;
			moved = new int[countries.length];
			agents[p].fortifyPhase();
		}
		gamePhase = 0;
		if (tookCountry && ops.useCards && winner() < 0 && deck.size() > 0)
		{
			Card c = (Card) deck.remove(rand.nextInt(deck.size()));
			hands[p].add(c);
			send("givePlayerCard: " + p + " " + c.code + " " + c.symbol);
		}
		pause();
	}

	// cards, then the armies to place; what the agent leaves is placed at random
	void agentPlace(int p)
	{
		gamePhase = 2;
		if (ops.useCards)
		{
			agents[p].cardsPhase(getPlayerCards(p));
			cashWhileFive(p);
		}
		if (toPlace > 0)
			agents[p].placeArmies(toPlace);
		placeRandomly(p);
		pause();
	}

	void cashWhileFive(int p)
	{
		Card[] set;
		while (hands[p].size() >= 5 && (set = Card.getSet(getPlayerCards(p))) != null)
			toPlace += cash(p, set);
	}

	void startLocalTurn()
	{
		localTurn = true;
		selected = -1;
		toPlace = getPlayerIncome(currentPlayer);
		gamePhase = 2;
		control.setFluxArmies(toPlace);
		control.startUserTurn(getPlayerCards(currentPlayer));
		waitingForUser = true;
	}

	void stopLocalTurn()
	{
		localTurn = false;
		waitingForUser = false;
		toPlace = 0;
		select(-1);
		gamePhase = 0;
		control.setFluxArmies(0);
		control.killUserButtons(false);
	}

	// (the turn timer is GameController's: it restarts on every gotoPlayer)
	void waitForTurnEnd()
	{
		synchronized (this)
		{
			while (!turnDone && winner() < 0)
			{
				checkKilled();
				try { wait(250); } catch (InterruptedException e) {}
			}
		}
		if (localTurn)
			stopLocalTurn();
	}

	//	moves, for agents (through Board) and local humans
	boolean bad(int code)
	{
		return code < 0 || code >= countries.length;
	}

	int placeArmies(int seat, int armies, int code)
	{
		if (killed || seat != currentPlayer || gamePhase != 2 || armies < 1 || armies > toPlace || bad(code) || countries[code].owner != seat)
			return -1;
		toPlace -= armies;
		setCountryArmies(code, countries[code].armies + armies);
		return armies;
	}

	boolean cashCards(int seat, Card a, Card b, Card c)
	{
		if (killed || seat != currentPlayer || gamePhase != 2 || a == b || b == c || a == c
				|| !hands[seat].contains(a) || !hands[seat].contains(b) || !hands[seat].contains(c) || !Card.isASet(a, b, c))
			return false;
		toPlace += cash(seat, new Card[] {a, b, c});
		return true;
	}

	// the set goes back to the deck; returns its value and steps the sequence on
	int cash(int p, Card[] set)
	{
		int value = getNextCardSetValue();
		for (int i = 0; i < 3; i++)
		{
			hands[p].remove(set[i]);
			if (control.masterControl)
				deck.add(set[i]);
			send("cardFromPlayerToDeck: " + p + " " + set[i].code + " " + set[i].symbol);
		}
		ops.cardSequence.incrementCardSetValue();
		send("incrementCardSetValue:");
		return value;
	}

	int attack(int seat, int from, int to, boolean tillDead)
	{
		if (killed || seat != currentPlayer || gamePhase != 3 || bad(from) || bad(to))
			return -1;
		Country f = countries[from], t = countries[to];
		if (f.owner != seat || t.owner == seat || f.armies < 2 || !f.canGoto(to))
			return -1;
		int result = 0;
		if (battle(f, t, tillDead ? Integer.MAX_VALUE : 1, Integer.MAX_VALUE))
		{
			result = 1;
			setCountryOwner(to, seat);
			moveArmies(f, t, Math.max(lastDice, Math.min(agents[seat].moveArmiesIn(from, to), f.armies - 1)));
			if (knockedOut && ops.immediateCardCash && hands[seat].size() >= 5)
			{
				toPlace = 0;
				agentPlace(seat);
				gamePhase = 3;
			}
			knockedOut = false;
		}
		pause();
		return result;
	}

	// rolls from f against t until the defender falls, the attacker has one army left, or the
	// rolls or the attacker's losses run out; true on a conquest
	boolean battle(Country f, Country t, int rolls, int losses)
	{
		int[] results = new int[2];
		for (; rolls > 0 && losses > 0 && f.armies > 1 && t.armies > 0; rolls--)
		{
			lastDice = Math.min(3, f.armies - 1);
			int def = agents == null ? 2 : agents[t.owner].howManyDefenceDice(f.code, t.code);
			dice.roll(lastDice, Math.max(1, Math.min(def, Math.min(2, t.armies))), results);
			losses -= results[0];
			setCountryArmies(f.code, f.armies - results[0]);
			setCountryArmies(t.code, t.armies - results[1]);
			control.viewManager.explode(results[1] > 0 ? t.code : f.code);
		}
		return t.armies == 0;
	}

	void moveArmies(Country f, Country t, int armies)
	{
		setCountryArmies(f.code, f.armies - armies);
		setCountryArmies(t.code, t.armies + armies);
	}

	int fortify(int seat, int armies, int from, int to)
	{
		if (killed || seat != currentPlayer || gamePhase != 5 || bad(from) || bad(to))
			return -1;
		Country f = countries[from], t = countries[to];
		if (f.owner != seat || t.owner != seat || from == to || !f.canGoto(to) || armies < 1 || armies > f.armies - 1 - moved[from])
			return -1;
		moved[to] += armies;
		moveArmies(f, t, armies);
		return armies;
	}

	//	GUI input of local human seats
	public void countryClicked(int code, boolean shift, boolean meta, int sel)
	{
		if (!waitingForUser || bad(code) || !ops.guiControl[currentPlayer])
			return;
		int p = currentPlayer;
		Country c = countries[code];
		if (gamePhase == 1)
		{
			if (c.owner != -1)
				return;
			setCountryOwner(code, p);
			setCountryArmies(code, 1);
			stepDone();
		}
		else if (gamePhase == 2 && (setup || toPlace > 0))
		{
			if (c.owner != p || (!setup && hands[p].size() >= 5))
				return;
			placeArmies(p, shift ? toPlace : 1, code);
			control.setFluxArmies(toPlace);
			if (toPlace > 0)
				return;
			if (setup)
				stepDone();
			else
			{
				gamePhase = 3;
				control.userAttackPhase();
			}
		}
		else if (gamePhase == 4)
		{
			Country f = countries[moveFrom];
			if (code == moveTo)
				moveArmies(f, c, shift ? f.armies - 1 : 1);
			if (code != moveTo || f.armies == 1)
				doneMovingIn();
		}
		else if (gamePhase == 5)
		{
			if (c.owner != p)
				return;
			if (selected >= 0 && selected != code && countries[selected].canGoto(code))
				fortify(p, shift ? countries[selected].armies - 1 - moved[selected] : 1, selected, code);
			else
				select(code == selected ? -1 : code);
		}
		else if (gamePhase == 2 || gamePhase == 3)
		{
			gamePhase = 3;
			if (c.owner == p)
			{
				select(c.armies > 1 && code != selected ? code : -1);
				if (selected >= 0)
					control.userAttackDraw();
			}
			else if (selected >= 0 && countries[selected].canGoto(code))
				userAttack(countries[selected], c);
		}
	}

	void userAttack(Country f, Country t)
	{
		boolean won = battle(f, t, LuxOptionsStatic.attackOnce ? 1 : Integer.MAX_VALUE,
				LuxOptionsStatic.attackOnce || LuxOptionsStatic.attackTillDead ? Integer.MAX_VALUE : Math.max(1, LuxOptionsStatic.attackTillDeaths));
		if (!won)
		{
			if (f.armies < 2)
				select(-1);
			return;
		}
		setCountryOwner(t.code, currentPlayer);
		moveArmies(f, t, lastDice);
		control.userTookCountry();
		moveFrom = f.code;
		moveTo = t.code;
		if (LuxOptionsStatic.autoAdvance)
			moveArmies(f, t, f.armies - 1);
		if (f.armies > 1 && winner() < 0)
		{
			gamePhase = 4;
			control.userMoveInArmies();
		}
		else
			doneMovingIn();
	}

	void doneMovingIn()
	{
		gamePhase = 3;
		select(countries[moveTo].armies > 1 ? moveTo : -1);
		control.doneMovingIn();
		if (knockedOut && ops.immediateCardCash && control.masterControl)
		{
			cashWhileFive(currentPlayer);
			if (toPlace > 0)
				gamePhase = 2;
			control.setFluxArmies(toPlace);
		}
		if (knockedOut)
			control.updateCardButton(hands[currentPlayer].size(), gamePhase == 2 && Card.containsASet(getPlayerCards(currentPlayer)));
		knockedOut = false;
	}

	void select(int code)
	{
		selected = code;
		control.viewManager.selectCountry(code);
	}

	// Cash cards button: the first set the current local player holds
	public void cashCards()
	{
		Card[] set = Card.getSet(getPlayerCards(currentPlayer));
		if (!localTurn || gamePhase != 2 || set == null)
			return;
		toPlace += cash(currentPlayer, set);
		control.setFluxArmies(toPlace);
		control.updateCardButton(hands[currentPlayer].size(), Card.containsASet(getPlayerCards(currentPlayer)));
	}

	// Fortify button
	public void userFortify()
	{
		if (!localTurn || gamePhase < 2 || gamePhase > 4)
			return;
		if (gamePhase == 4)
			doneMovingIn();
		if (toPlace > 0)
			return;
		gamePhase = 5;
		moved = new int[countries.length];
		select(-1);
	}

	// End turn button (also NetConnection, when the host has moved on)
	public void endUserTurn()
	{
		if (!localTurn)
			return;
		if (toPlace > 0)
			forcePlaceFluxArmies();
		stopLocalTurn();
		if (control.masterControl)
			synchronized (this)
			{
				turnDone = true;
				notifyAll();
			}
		else
		{
			// tell the host (through the observers) who is next; it checks and moves on
			int next = currentPlayer;
			do next = (next + 1) % out.length; while (out[next] && next != currentPlayer);
			currentPlayer = next;
			control.viewManager.gotoPlayer(next);
			send("wakeMaster:");
		}
	}

	public int getFluxArmies()
	{
		return waitingForUser ? toPlace : 0;
	}

	// places the local player's remaining armies at random (cashing first while it holds 5 cards)
	public void forcePlaceFluxArmies()
	{
		if (!setup)
			cashWhileFive(currentPlayer);
		placeRandomly(currentPlayer);
		control.setFluxArmies(0);
		if (setup)
			stepDone();
		else if (gamePhase == 2)
			gamePhase = 3;
	}

	//	state
	public int getNumberOfPlayers()
	{
		return ops.playerNames.length;
	}

	public Card[] getPlayerCards(int player)
	{
		return (Card[]) hands[player].toArray(new Card[0]);
	}

	public int getNextCardSetValue()
	{
		return ops.cardSequence.getNextCardSetValue();
	}

	// max(3, countries / 3) plus the bonus of every continent owned whole; 0 for a seat that is out
	public int getPlayerIncome(int player)
	{
		int owned = countOwned(player);
		if (owned == 0)
			return 0;
		int income = Math.max(3, owned / 3);
		for (int k = 0; k < contBonus.length; k++)
			if (BoardHelper.playerOwnsContinent(player, k, countries))
				income += contBonus[k];
		return income;
	}

	int countOwned(int player)
	{
		int n = 0;
		for (int i = 0; i < countries.length; i++)
			if (countries[i].owner == player)
				n++;
		return n;
	}

	int countArmies(int player)
	{
		int n = 0;
		for (int i = 0; i < countries.length; i++)
			if (countries[i].owner == player)
				n += countries[i].armies;
		return n;
	}

	Vector owned(int player)
	{
		Vector v = new Vector();
		for (int i = 0; i < countries.length; i++)
			if (countries[i].owner == player)
				v.add(countries[i]);
		return v;
	}

	// a random country of the owner (-1: unowned), or -1 if there is none
	int randomOwned(int owner)
	{
		Vector v = owned(owner);
		return v.size() == 0 ? -1 : ((Country) v.get(rand.nextInt(v.size()))).code;
	}

	// the last seat in, or -1
	int winner()
	{
		int w = -1;
		for (int p = 0; p < out.length; p++)
			if (!out[p])
			{
				if (w >= 0)
					return -1;
				w = p;
			}
		return w;
	}

	void knockOut(int loser, int winner)
	{
		int left = 0;
		for (int p = 0; p < out.length; p++)
			if (!out[p] && p != loser)
				left++;
		out[loser] = true;
		finalPosition[loser] = left + 1;
		finalRounds[loser] = round;
		debug(ops.playerNames[loser] + " is out");
		if (winner < 0)
			return;
		knockedOut = true;
		if (ops.guiControl[winner])
			control.userEliminatedPlayer();
		if (control.masterControl && ops.useCards && ops.cardTransfer)
			while (hands[loser].size() > 0)
			{
				Card c = (Card) hands[loser].remove(0);
				send("cardFromPlayerToDeck: " + loser + " " + c.code + " " + c.symbol);
				hands[winner].add(c);
				send("givePlayerCard: " + winner + " " + c.code + " " + c.symbol);
			}
		synchronized (this)
		{
			notifyAll();
		}
	}

	//	board changes (also the network mirror); observers hear of them on this thread
	public void setCountryOwner(int code, int owner)
	{
		int old = countries[code].owner;
		countries[code].owner = owner;
		control.viewManager.setCountryOwner(code, owner);
		if (owner == currentPlayer && old != owner)
			tookCountry = true;
		if (old >= 0 && old != owner && !out[old] && countOwned(old) == 0)
			knockOut(old, owner);
	}

	public void setCountryArmies(int code, int armies)
	{
		countries[code].armies = armies;
		control.viewManager.setCountryArmies(code, armies);
	}

	// sets the current seat, then tells the observers; a client starts its local seats' turns here
	public void gotoPlayer(int player)
	{
		if (localTurn && player != currentPlayer)
			stopLocalTurn();
		if (!control.masterControl && player < currentPlayer)
			round++;
		currentPlayer = player;
		setup &= gamePhase != 0;	// a copy leaves setup with the host's setGamePhase: 0
		control.viewManager.gotoPlayer(player);
		if (!control.masterControl && ops.guiControl[player])
			if (setup)
				promptStep(gamePhase);
			else if (!localTurn && gamePhase != 6)
				startLocalTurn();
	}

	// host: a remote seat's turn is skipped
	public void gotoNextPlayer()
	{
		synchronized (this)
		{
			turnDone = true;
			notifyAll();
		}
	}

	// host: a client says its turn is over
	public void validateRemotePlayerTurnEnd(String remoteName)
	{
		int p = currentPlayer;
		if (p >= 0 && !ops.guiControl[p] && agents[p] instanceof HumanAgent
				&& (remoteName.equals(ops.playerNames[p]) || remoteName.equals(control.takenOverPlayerNames[p])))
			gotoNextPlayer();
		else
			debug("ignored a turn end from " + remoteName);
	}

	public synchronized void resumeWorldThread()
	{
		notifyAll();
	}

	// local control of the current seat is gone; another machine plays on
	public void giveUpCurrentPlayer()
	{
		if (localTurn && toPlace > 0 && control.masterControl)
			forcePlaceFluxArmies();
		localTurn = false;
		waitingForUser = false;
		selected = -1;
		if (gamePhase == 4)
			gamePhase = 3;
		resumeWorldThread();
	}

	// local control of the current seat is gained mid-turn
	public void takeOverCurrentPlayer()
	{
		if (setup && !control.masterControl && gamePhase > 0)
			promptStep(gamePhase);
		if (setup || gamePhase == 6)
			return;
		localTurn = true;
		selected = -1;
		if (gamePhase < 2 || gamePhase == 4 || (gamePhase == 2 && toPlace == 0))
			gamePhase = 3;
		waitingForUser = true;
	}

	public void givePlayerCardLocalWorld(int player, Card card)
	{
		hands[player].add(card);
	}

	public void cardFromPlayerToDeck(int player, int countryCode, int symbol)
	{
		for (int i = 0; i < hands[player].size(); i++)
		{
			Card c = (Card) hands[player].get(i);
			if (c.code == countryCode && c.symbol == symbol)
			{
				hands[player].remove(i);
				if (control.masterControl)
					deck.add(c);
				return;
			}
		}
	}

	// fills the final places; the host also announces the winner
	public void gameOver()
	{
		if (localTurn)
			stopLocalTurn();
		gamePhase = 6;
		int w = countries[0].owner;
		finalPosition[w] = 1;
		finalRounds[w] = round;
		if (control.masterControl)
			control.viewManager.gameOver(agents[w].youWon());
		control.gameOver();
	}

	void send(String message)
	{
		if (control.netBoss != null)
			control.netBoss.sendToAll(message);
	}

	void pause()
	{
		checkKilled();
		boolean humans = false;
		for (int p = 0; p < out.length; p++)
			humans |= !out[p] && "Human".equals(ops.playerTypes[p]);
		if (delay > 0 && (humans || !Prefs.getBoolean("noHumanSpeedup", true)))
			try { Thread.sleep(delay); } catch (InterruptedException e) {}
	}

	void checkKilled()
	{
		if (killed)
			throw new IllegalStateException("world killed");
	}

	public static void setDelay(int ms)
	{
		delay = ms;
	}

	public void kill()
	{
		killed = true;
		waitingForUser = false;
		if (thread != null)
			thread.interrupt();
		resumeWorldThread();
	}

	public String toString()
	{
		return "world(seat " + currentPlayer + ", phase " + gamePhase + ", round " + round + ")";
	}

	private void debug(Object text)
	{
		System.out.println("world: " + text);
		System.out.flush();
	}
}
