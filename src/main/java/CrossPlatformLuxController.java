/*
 * Holds the new-game window's controls and turns their state into game settings: player menus
 * resolve to agent names in a LuxOptions, and the World list offers saved boards followed by map
 * generator choices. The constructor copies console output into a log file, reloads tutorial
 * progress and starts a background thread that fills the board cache. Static tier lists feed both
 * the player-type menus and the random pick behind a tier label. It also counts games played by a
 * trial copy and switches all tutorial prompts on or off through Prefs.
 */
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

// this branch contains the new-game window's state and the code common to both SW and Java versions
public abstract class CrossPlatformLuxController
{
	static LuxController sharedController;

	// The computer players that come with the game, by tier
	static List easyAgents = new Vector(Arrays.asList(new String[] { "ClusterPickDefensable" }));
	static List mediumAgents = new Vector(Arrays.asList(new String[] { "Cluster" }));
	static List hardAgents = new Vector();
	/**
	 * fillPlayerTypes appends the name of each agent class file it finds, once, and agentForType
	 * draws from it when a tier is empty.
	 */
	static List allAgents = new Vector();

	// Games a trial copy may play
	static final int SHAREWARE_LIMIT = 30;

	static final String[] tutorialKeys = { "tutorialStart", "tutorialStart2", "tutorialStart3",
			"tutorialPlaceInitialArmies", "tutorialAttackDraw", "tutorialTookCountry", "tutorialEliminatedPlayer",
			"tutorialAttackPhase", "tutorialStartTurn", "tutorialStartTurnWithSet", "tutorialFirstCard",
			"tutorialFirstFortifyPhase", "tutorialPlaceInitialArmiesAll", "tutorialMoveInArmies", "tutorialShowCards",
			"tutorialCashCards", "tutorialIncomes", "tutorialDoneMovingIn" };

	SSFrame newGameWindow;
	SSTextField[] playerNames;
	SSComboBox[] playerTypes;
	SSColorWell[] playerColors;
	SSComboBox mapSelector, initialCountries, initialArmies;
	SSCheckBox allowNetworkPlayers, internetPublic;

	boolean sharewareVersion;
	int sharewareCount;

	Vector windows = new Vector();
	boolean killed = false;

	private List mapGenerators;
	private Random rand = new Random();

	public CrossPlatformLuxController()
	{
		// Everything printed goes to the log file in the support folder too
		if (!(System.out instanceof LuxOutputStream))
		{
			try {
				// If the log stream cannot be built, System.out stays as it was and output only
				// goes to the console.
				System.setOut(new LuxOutputStream(System.out, LuxController.supportFolderPath() + "log.txt"));
			} catch (Exception e) {
				debug("Could not open the log file: " + e);
			}
		}

		// Use the saved tutorial progress
		CrossPlatformGameController.reloadTutorial();

		// Keep the random board cache filled, at low priority once the program is up
		Thread cacheThread = new Thread() {
			public void run() {
				try {
					// The 15 second wait keeps cache work out of startup; Throwable is caught so a
					// failure is only logged, and the daemon flag lets the program exit while the
					// thread still runs.
					sleep(15000);
					BoardCache.fillUpCache();
				} catch (Throwable t) {
					debug("Filling the board cache failed: " + t);
				}
			}
		};
		cacheThread.setPriority(Thread.MIN_PRIORITY);
		cacheThread.setDaemon(true);
		cacheThread.start();
	}

	static LuxController getInstance()
	{
		return sharedController;
	}

	// the URL-style path of the running jar (or classes folder)
	static String jarLocation()
	{
		// URL.getPath does not decode, so characters such as spaces stay escaped in the result.
		return CrossPlatformLuxController.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	}

	static void debug(Object text)
	{
		System.out.println("LuxController says: " + text);
		System.out.flush();
	}

	protected abstract void terminate(Object sender);

	void quit()
	{
		// A trial copy shows the closing nag window instead of terminating here.
		if (sharewareVersion)
			ClosingNagWindow.show();
		else
			terminate(this);
	}

	/* ==================== Tracked windows ==================== */

	void addMe(SSFrame frame)
	{
		// The contains check keeps each frame listed once, so one killMe call removes it.
		if (!windows.contains(frame))
			windows.add(frame);
	}

	void killMe(SSFrame frame)
	{
		windows.remove(frame);
	}

	/* ==================== Players ==================== */

	static String tierLabel(String tier)
	{
		return "-- " + Translator.getString(tier) + " --";
	}

	void fillPlayerTypes()
	{
		// computer players found in the Agents folder
		String[] locations = LuxController.getAgentLocations();
		for (int l = 0; l < locations.length; l++)
		{
			String[] files = new File(locations[l]).list();
			for (int f = 0; files != null && f < files.length; f++)
			{
				String name = files[f];
				// Names containing '$' are inner classes and are skipped; the last 6 characters
				// are ".class", so "Cluster.class" becomes "Cluster".
				if (name.endsWith(".class") && name.indexOf('$') == -1)
				{
					name = name.substring(0, name.length() - 6);
					if (!allAgents.contains(name))
						allAgents.add(name);
				}
			}
		}

		for (int i = 0; i < playerTypes.length; i++)
		{
			playerTypes[i].addItem("Human");
			playerTypes[i].addItem(tierLabel("Easy"));
			playerTypes[i].addItemList(easyAgents);
			playerTypes[i].addItem(tierLabel("Medium"));
			playerTypes[i].addItemList(mediumAgents);
			playerTypes[i].addItem(tierLabel("Hard"));
			playerTypes[i].addItemList(hardAgents);
			// Entries of allAgents from index easy+medium+hard sizes onward are listed after the
			// tiers; with the current 1, 1 and 0 tier agents that starts at index 2.
			for (int a = easyAgents.size() + mediumAgents.size() + hardAgents.size(); a < allAgents.size(); a++)
				playerTypes[i].addItem(allAgents.get(a));
		}
	}

	// A tier label stands for a random player of that tier; a tier with no player picks any computer player.
	String agentForType(String type)
	{
		List tier = null;
		// The labels are built by tierLabel just as fillPlayerTypes built the menu items, so a
		// selected tier item matches here; any other item is already an agent name or "Human".
		if (type.equals(tierLabel("Easy")))
			tier = easyAgents;
		else if (type.equals(tierLabel("Medium")))
			tier = mediumAgents;
		else if (type.equals(tierLabel("Hard")))
			tier = hardAgents;
		if (tier == null)
			return type;
		// The hard tier is empty at start, so its label draws from allAgents; if that is empty
		// too, nextInt(0) throws IllegalArgumentException.
		if (tier.isEmpty())
			tier = allAgents;
		return (String) tier.get(rand.nextInt(tier.size()));
	}

	String userName()
	{
		// The first seat set to Human gives the user's name; with no human seat, seat 0's name is
		// used.
		for (int i = 0; i < playerTypes.length; i++)
			if ("Human".equals(playerTypes[i].getSelectedItem()))
				return playerNames[i].getText();
		return playerNames[0].getText();
	}

	LuxOptions currentOptions()
	{
		String[] types = new String[playerTypes.length];
		String[] names = new String[playerTypes.length];
		String[] colors = new String[playerTypes.length];
		boolean[] guiControl = new boolean[playerTypes.length];
		for (int i = 0; i < playerTypes.length; i++)
		{
			// Tier labels are resolved on each call, so two calls can pick different agents for
			// the same seat.
			types[i] = agentForType((String) playerTypes[i].getSelectedItem());
			names[i] = playerNames[i].getText();
			colors[i] = GraphicsTool.stringFromColor(playerColors[i].getColor());
			// Compared after resolving, so only seats set to Human are driven by the interface.
			guiControl[i] = "Human".equals(types[i]);
		}
		return new LuxOptions(types, names, colors, guiControl);
	}

	/* ==================== Game options ==================== */

	// 0 even, 1 placed, 2 random
	int initialArmies()
	{
		return initialArmies.getSelectedIndex();
	}

	// true when the players pick their countries
	boolean initialCountries()
	{
		return initialCountries.getSelectedIndex() == 1;
	}

	// a new seed is picked for every game
	int boardNumber()
	{
		return -1;
	}

	boolean allowNetworkPlayers()
	{
		return allowNetworkPlayers.isSelected();
	}

	boolean internetPublic()
	{
		return internetPublic.isSelected();
	}

	/* ==================== Maps ==================== */

	List getMapGenerators()
	{
		// Built on first call and kept; the built-in random generator comes first, so its choices
		// lead the list, and folder classes whose lookup returns null are left out.
		if (mapGenerators == null)
		{
			mapGenerators = new Vector();
			mapGenerators.add(new RandomMapGenerator());
			String[] files = new File(LuxController.supportFolderPath() + "MapGenerators").list();
			for (int f = 0; files != null && f < files.length; f++)
			{
				if (files[f].endsWith(".class") && files[f].indexOf('$') == -1)
				{
					LuxMapGenerator generator = SSClassLoader.getMapGeneratorNamed(files[f].substring(0, files[f].length() - 6));
					if (generator != null)
						mapGenerators.add(generator);
				}
			}
		}
		return mapGenerators;
	}

	List getAllMapGeneratorChoices()
	{
		List choices = new Vector();
		for (int g = 0; g < getMapGenerators().size(); g++)
			choices.addAll(((LuxMapGenerator) getMapGenerators().get(g)).getChoices());
		return choices;
	}

	LuxMapGenerator getMapGeneratorForChoice(String choice)
	{
		for (int g = 0; g < getMapGenerators().size(); g++)
		{
			LuxMapGenerator generator = (LuxMapGenerator) getMapGenerators().get(g);
			// The first generator offering the choice wins, so an earlier generator hides a later
			// one with the same choice.
			if (generator.getChoices().contains(choice))
				return generator;
		}
		return null;
	}

	// the saved boards, as paths relative to Boards/Saved without ".luxb"
	static List savedBoards()
	{
		List boards = new Vector();
		addSavedBoards(new File(LuxController.supportFolderPath() + "Boards" + File.separator + "Saved"), "", boards);
		return boards;
	}

	private static void addSavedBoards(File folder, String prefix, List boards)
	{
		String[] files = folder.list();
		if (files == null)
			return;
		// Sorting gives a stable order; subfolders add their name and a separator as a prefix, for
		// example "Classic" + separator + "Europe".
		Arrays.sort(files);
		for (int f = 0; f < files.length; f++)
		{
			if (files[f].endsWith(".luxb"))
				boards.add(prefix + files[f].substring(0, files[f].length() - 5));
			else if (new File(folder, files[f]).isDirectory())
				addSavedBoards(new File(folder, files[f]), prefix + files[f] + File.separator, boards);
		}
	}

	void fillMapSelector(String select)
	{
		// Stripping ".luxb" lets a file name match the list entries, which have no extension.
		if (select != null && select.endsWith(".luxb"))
			select = select.substring(0, select.length() - 5);
		mapSelector.removeAllItems();
		mapSelector.addItemList(savedBoards());
		mapSelector.addItemList(getAllMapGeneratorChoices());
		mapSelector.setSelectedItem(select);
	}

	boolean isCustomBoard()
	{
		// Anything that is not a generator choice counts as a saved board, including no selection
		// at all.
		return !getAllMapGeneratorChoices().contains(mapSelector.getSelectedItem());
	}

	String customBoardName()
	{
		return (String) mapSelector.getSelectedItem();
	}

	String boardSize()
	{
		return (String) mapSelector.getSelectedItem();
	}

	// with the "Cycle saved boards" preference, move the World list to the next saved board
	void cycleSaved()
	{
		if (!Prefs.getBoolean("cycleSaved", false))
			return;
		List boards = savedBoards();
		String current = (String) mapSelector.getSelectedItem();
		if (Prefs.getBoolean("cycleFolder", true) && isCustomBoard())
		{
			// For a top-level board lastIndexOf gives -1, so the prefix is empty and only
			// top-level boards stay; deeper boards are always removed.
			String folder = current.substring(0, current.lastIndexOf(File.separator) + 1);
			for (int b = boards.size() - 1; b >= 0; b--)
			{
				String board = (String) boards.get(b);
				if (!board.startsWith(folder) || board.indexOf(File.separator, folder.length()) != -1)
					boards.remove(b);
			}
		}
		if (boards.isEmpty())
			return;
		// With 3 boards and the current one at index 2, (2+1)%3 selects index 0; a current board
		// not in the list gives index -1, so the first board is chosen.
		mapSelector.setSelectedItem(boards.get((boards.indexOf(current) + 1) % boards.size()));
	}

	/* ==================== Shareware ==================== */

	void upSharewareCount()
	{
		sharewareCount++;
		// The count is written both to Prefs and to a file so that setInitialSharewareCount can
		// take the larger of the two.
		Prefs.putInt("windowSelection", sharewareCount);
		Prefs.sync();
		try {
			FileWriter out = new FileWriter(LuxController.getSharewareFilename());
			out.write(String.valueOf(sharewareCount));
			out.close();
		} catch (Exception e) {
			debug("Could not write the game count: " + e);
		}
	}

	// the count is kept in the prefs and in a file; the larger one holds
	void setInitialSharewareCount()
	{
		try {
			// Text that is not a whole number throws NumberFormatException, which leaves the count
			// from the prefs unchanged.
			int fileCount = Integer.parseInt(FileTool.fileToString(new File(LuxController.getSharewareFilename())).trim());
			sharewareCount = Math.max(sharewareCount, fileCount);
		} catch (NumberFormatException e) {
			// no count in the file yet
		}
	}

	boolean isSharewareLocked()
	{
		// Locks from the 30th counted game on; the cast requires this object to be a
		// LuxController.
		if (sharewareVersion && sharewareCount >= SHAREWARE_LIMIT)
		{
			((LuxController) this).showSharewareOverWindow();
			return true;
		}
		return false;
	}

	/* ==================== Tutorial ==================== */

	void restartTutorial(Object sender)
	{
		setTutorial(true);
	}

	void stopTutorial(Object sender)
	{
		setTutorial(false);
	}

	private void setTutorial(boolean on)
	{
		// Every key gets the same value, then the tutorial is reloaded so the change applies at
		// once.
		for (int i = 0; i < tutorialKeys.length; i++)
			Prefs.putBoolean(tutorialKeys[i], on);
		Prefs.sync();
		CrossPlatformGameController.reloadTutorial();
	}
}
