/*
 * Builds the game's main "new game" window and serves as the app-wide controller behind every menu
 * bar it creates. The constructor works in a fixed order: on a Mac it copies bundled boards and
 * themes, then checks the stored registration. It then builds the player, world and options
 * panels, restores their values from Prefs, attaches the menu bar, shows the window and shows at
 * most one startup prompt. Buttons and menu items carry action commands that actionPerformed
 * dispatches. supportFolderPath locates (and, off the Mac, caches) the Support folder that the
 * other path helpers build on. Running games are tracked so quit can close them before exiting.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.DefaultEditorKit;

import net.roydesign.mac.MRJAdapter;

/**
 * Main controller class for Lux.
 */

public class LuxController extends CrossPlatformLuxController implements ActionListener, WindowListener {
	/* ==================== Variables ==================== */

	/******************************* Class Basics *********************************/

	private List activeGames = new Vector();

	/**
	 * Menu bar made by makeCommonMenuBar for newGameWindow; its trial-only items are chosen once,
	 * when it is built.
	 */
	JMenuBar menuBar;
	/**
	 * Default button of newGameWindow; showNewGameWindow sets it again if the root pane has lost
	 * its default button.
	 */
	private SSButton playButton;
	/**
	 * Created only when the app starts in trial mode, so it stays null for a registered launch;
	 * registerCode removes it and sets it to null.
	 */
	private SSButton enterCodeButton;
	private SSButton orderNowButton;
	/**
	 * Shows the unregistered marker in trial mode or the stored registration name otherwise;
	 * registerCode rewrites it after a successful registration.
	 */
	JLabel registration;

	/**
	 * Built once when the class loads, from three system properties; on a Linux machine it might
	 * read "(Linux 5.15 amd64)" inside the parentheses.
	 */
	public static final String userAgent = "Lux v 4.4 (" + System.getProperty("os.name") + " "
			+ System.getProperty("os.version") + " " + System.getProperty("os.arch") + ")";

	/* ==================== Main ==================== */

	public static void main(String argv[]) {
		/** Dump the arguments. Useful for seeing if they are being passed into Java. */
		for (int i = 0; i < argv.length; i++)
			System.out.println("Lux argument = " + argv[i]);

		// Set the Java look and feel to the OS's look and feel
		try {
			// Runs before any component exists, so every window built afterwards uses the native
			// look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// A failure only prints the trace; the default cross-platform look and feel stays in
			// use.
			e.printStackTrace();
		}

		// The constructor does all the work of building and showing the window, and it also stores
		// itself in sharedController, so this assignment repeats that.
		sharedController = new LuxController();
	}

	/**
	 * Non-Mac cache for supportFolderPath; it stays null until the first non-Mac call fills it.
	 */
	static String supportFolderMemory;

	/* ==================== Init ==================== */

	public LuxController() {
		/************* Basic setup ************/

		// Create the "Shared instance"
		sharedController = this;

		// Set the default icon for all SSFrames:
		SSFrame.setDefaultIcon("globe.gif");

		/************
		 * Copy over any files from the app bundle to the Support folder
		 * (boards and themes).
		 */
		if (SS.isMacintosh) {
			// Runs before any window is built, so boards and themes are already in the Support
			// folder when the map selector is filled.
			copyOverInitialSupportFiles();
		}

		/************* Registration and Shareware stuff ************/

		sharewareVersion = true;
		// Reads the stored count under the "windowSelection" key, defaulting to 0; below, a count
		// under 2 always shows InitNagWindow.
		sharewareCount = Prefs.getInt("windowSelection", 0);

		// Check if the user has entered a valid name and code.
		if (EsellerateWrapper.validRegistration(Prefs.get("regName"), Prefs.get("regCode"))) {
			// This flag has to be settled here, because the panels, listeners and menus built
			// below read it to decide which controls and locks exist.
			sharewareVersion = false;
		} else {
			// Make sure that the Prefs for name and code are completely empty.

			setInitialSharewareCount();

			// Leaves both stored values as empty strings, so an invalid pair is not kept for the
			// next launch.
			Prefs.put("regName", "");
			Prefs.put("regCode", "");
		}

		/************* New Game Window ************/

		// Create the window:
		newGameWindow = new SSFrame("Lux: The Game of Universal Domination");
		// Location id and auto tracking are window-placement settings of SSFrame.
		newGameWindow.setLocationID("newGame");
		newGameWindow.setAutoTracking(false);
		// Lets this controller react when the window closes; windowClosed and windowClosing quit
		// only when the windows collection is empty.
		newGameWindow.addWindowListener(this);

		// Window appearance.
		newGameWindow.setResizable(false);

		/*** Player panel ***/

		GridBagLayout playerPanelLayout = new GridBagLayout();
		// One constraints object is reused for every cell; its gridwidth is changed per cell, so
		// each cell sets it before being added.
		GridBagConstraints c = new GridBagConstraints();
		JPanel playerPanel = new JPanel(playerPanelLayout);
		playerPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(Translator.getString("ChooseTheCombatants")),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// Put all the agents into a list so we can easily populate
		// the UI.
		allAgents.addAll(easyAgents);
		// The combined list keeps the easy, then medium, then hard order.
		allAgents.addAll(mediumAgents);
		allAgents.addAll(hardAgents);

		// Create all the player select areas:
		playerNames = new SSTextField[6];
		// Six player rows; the names, types and colours arrays are parallel, so index i is the
		// same player in all three.
		playerTypes = new SSComboBox[6];
		playerColors = new SSColorWell[6];

		// Colour pref keys run from 1 to 6, while names and types use 0 to 5; saveSelectionsToDefs
		// writes colours with i + 1 to keep them matched. The float RGB colour is used only when
		// the pref is absent.
		playerColors[0] = new SSColorWell(GraphicsTool.colorFromString(
				Prefs.get("PlayerColours1", GraphicsTool.stringFromColor(new Color(0.2650771f, 0.5152599f, 1f)))));
		playerColors[1] = new SSColorWell(GraphicsTool.colorFromString(Prefs.get("PlayerColours2",
				GraphicsTool.stringFromColor(new Color(0.3850472f, 0.12579241f, 0.68195266f)))));
		playerColors[2] = new SSColorWell(GraphicsTool
				.colorFromString(Prefs.get("PlayerColours3", GraphicsTool.stringFromColor(new Color(1f, 0.2785442f, 0.58068776f)))));
		playerColors[3] = new SSColorWell(GraphicsTool.colorFromString(
				Prefs.get("PlayerColours4", GraphicsTool.stringFromColor(new Color(1f, 0.52480304f, 0.16496491f)))));
		playerColors[4] = new SSColorWell(GraphicsTool.colorFromString(
				Prefs.get("PlayerColours5", GraphicsTool.stringFromColor(new Color(0.0745388f, 0.510355f, 0.33630103f)))));
		// The sixth player's default colour is black, new Color(0f, 0f, 0f).
		playerColors[5] = new SSColorWell(
				GraphicsTool.colorFromString(Prefs.get("PlayerColours6", GraphicsTool.stringFromColor(new Color(0f, 0f, 0f)))));

		// Fill the area we created:

		c.fill = GridBagConstraints.BOTH;
		// weightx 1 lets every column share extra width instead of bunching at the centre.
		c.weightx = 1;
		// Each pass adds one row of three cells: colour well, name field, type combo box.
		for (int i = 0; i < playerTypes.length; i++) {
			// Player color area:
			c.gridwidth = 1;
			// Player name area:
			playerNames[i] = new SSTextField(Translator.getString("player") + i, 8);

			// Player type area:
			playerTypes[i] = new SSComboBox();
			// Make the combo boxes really tall so we can accomidate the added difficulty
			// descriptors.
			playerTypes[i].setMaximumRowCount(20);

			// The colour cell has gridwidth 1. The reset at the top of the loop is needed because
			// the previous row ended with REMAINDER.
			playerPanelLayout.setConstraints(playerColors[i], c);
			playerPanel.add(playerColors[i]);

			// Super-cool padding:
			JComponent playerNameBorderPanel = new JPanel();
			// The wrapper panel's default FlowLayout keeps the text field at its preferred width
			// of 8 columns rather than letting GridBag stretch it.
			playerNameBorderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			playerNameBorderPanel.add(playerNames[i]);
			playerPanelLayout.setConstraints(playerNameBorderPanel, c);
			playerPanel.add(playerNameBorderPanel);

			// REMAINDER makes the type cell close the row, so the next pass starts on a new line.
			c.gridwidth = GridBagConstraints.REMAINDER;
			JComponent playerTypeBorderPanel = new JPanel();
			playerTypeBorderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			playerTypeBorderPanel.add(playerTypes[i]);
			playerPanelLayout.setConstraints(playerTypeBorderPanel, c);
			playerPanel.add(playerTypeBorderPanel);
		}

		// Fill the combo boxes
		fillPlayerTypes();

		/*** World panel ***/

		JPanel worldPanel = new JPanel(new GridLayout(1, 1));
		// A 1x1 GridLayout stretches the single map combo box across the whole panel.
		worldPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(Translator.getString("ChooseTheWorld")),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// Combo box:

		mapSelector = new SSComboBox();
		// Make the combo box really tall.
		mapSelector.setMaximumRowCount(20);
		// The saved map name is passed to fillMapSelector; the selection itself is also set again
		// further down, after the other prefs are read.
		fillMapSelector(Prefs.get("mapSelector", "Classic Risk"));

		// Add it:
		worldPanel.add(mapSelector);

		/*** Right panel ***/

		JPanel rightPanel = new JPanel();
		// A vertical BoxLayout stacks logo, registration rows, options and buttons top to bottom.
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

		// Logo:

		rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel logoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The image is resolved relative to this class's location on the classpath.
		JLabel logo = new JLabel(new ImageIcon(LuxController.class.getResource("sillysoft.png")));
		logoPanel.add(logo);

		rightPanel.add(logoPanel);

		/*** Registration ***/

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// First registration row, indented 60 pixels: the "registered to" label plus, in trial
		// mode, an enter-code button.
		panel.setBorder(BorderFactory.createEmptyBorder(0, 60, 0, 0));

		JLabel registeredTo = new JLabel(Translator.getString("RegisteredTo") + ":   ");
		registeredTo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		panel.add(registeredTo);

		// The enter-code button exists only for a launch in trial mode.
		if (sharewareVersion) {
			enterCodeButton = new SSButton(Translator.getString("EnterCodeShort"));
			enterCodeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EnterCodeWindow.show();
				}
			});
			// Spacer label between the caption and the button.
			panel.add(new JLabel("  "));
			panel.add(enterCodeButton);
		}

		rightPanel.add(panel);

		// Second registration row, indented 70 pixels so the name or marker sits under the caption
		// above.
		panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 70, 0, 0));

		// The unregistered marker is the default text; the else branch below replaces it with the
		// stored name when the app is registered.
		registration = new JLabel("~~~" + Translator.getString("Unregistered") + "~~~");
		registration.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		panel.add(registration);

		if (sharewareVersion) {
			// The order-now button is also trial-only.
			orderNowButton = new SSButton(Translator.getString("OrderNow"));
			orderNowButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					UpdateController.gotoBuy(this, "newGameWindow");
				}
			});
			panel.add(new JLabel("  "));
			panel.add(orderNowButton);
		}
		else {
			// Set the prefs name
			registration.setText(Prefs.get("regName"));	
		}

		// Both registration rows are now in the right panel, under the logo.
		rightPanel.add(panel);

		/*** Game options ***/

		GridBagLayout gameOptionsLayout = new GridBagLayout();
		// A fresh constraints object for the options grid, so nothing carries over from the player
		// grid.
		c = new GridBagConstraints();
		JPanel gameOptionsPanel = new JPanel(gameOptionsLayout);
		gameOptionsPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(Translator.getString("GameOptions")),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;

		// The labels:

		c.gridwidth = 1;
		// The first row holds the labels, the second the combo boxes and the third the check
		// boxes. Each row is countries, then a spacer, then armies (or the public box).
		JLabel l = new JLabel(Translator.getString("InitialCountries"));
		gameOptionsLayout.setConstraints(l, c);
		gameOptionsPanel.add(l);

		l = new JLabel("  ");
		gameOptionsLayout.setConstraints(l, c);
		gameOptionsPanel.add(l);

		c.gridwidth = GridBagConstraints.REMAINDER;
		l = new JLabel(Translator.getString("InitialArmies"));
		gameOptionsLayout.setConstraints(l, c);
		gameOptionsPanel.add(l);

		// The combo boxes:

		c.gridwidth = 1;
		// The items are translated strings, so prefs and listeners must compare against Translator
		// output, not fixed English text.
		initialCountries = new SSComboBox(new Object[] { Translator.getString("random"), Translator.getString("selected") });
		gameOptionsLayout.setConstraints(initialCountries, c);
		gameOptionsPanel.add(initialCountries);
		// Register a listener for the initial countries
		initialCountries.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// In trial mode, picking "random" shows the registration dialog and the choice is
				// forced back to "selected". Picking "selected" passes straight through.
				if (sharewareVersion && !initialCountries.getSelectedItem().toString().equals(Translator.getString("selected"))) {
					SSOptionPane.showRegistrationDialog(Translator.getString("TrialVersionSelectedOnly"),
							Translator.getString("TrialVersionSelectedOnlyWords"), newGameWindow, "initialcountries");
					// Setting the item back to "selected" satisfies the check above, so if the
					// listener runs again it does nothing.
					initialCountries.setSelectedItem(Translator.getString("selected"));
				}
			}
		});

		l = new JLabel("  ");
		gameOptionsLayout.setConstraints(l, c);
		gameOptionsPanel.add(l);

		c.gridwidth = GridBagConstraints.REMAINDER;
		// Three choices; in trial mode only "placed" is allowed.
		initialArmies = new SSComboBox(new Object[] { Translator.getString("even"), Translator.getString("placed"), Translator.getString("random") });
		gameOptionsLayout.setConstraints(initialArmies, c);
		gameOptionsPanel.add(initialArmies);
		// Register a listener
		initialArmies.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same trial lock as the countries box: any item other than "placed" brings up the
				// dialog and is reverted.
				if (sharewareVersion && !initialArmies.getSelectedItem().toString().equals(Translator.getString("placed"))) {
					SSOptionPane.showRegistrationDialog(Translator.getString("TrialVersionPlacedOnly"),
							Translator.getString("TrialVersionPlacedOnlyWords"), newGameWindow, "initialarmies");
					initialArmies.setSelectedItem(Translator.getString("placed"));
				}
			}
		});

		// The checkboxes:

		c.gridwidth = 1;
		// Starts checked but is overwritten from Prefs, default false, once the window is built.
		allowNetworkPlayers = new SSCheckBox(Translator.getString("AllowNetworkPlayers"), true);
		gameOptionsLayout.setConstraints(allowNetworkPlayers, c);
		gameOptionsPanel.add(allowNetworkPlayers);
		// Register a listener
		allowNetworkPlayers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Checking the box in trial mode shows the hosting marketing screen and unchecks
				// it again; internetPublic is left as it was.
				if (allowNetworkPlayers.isSelected() && sharewareVersion) {
					// Network hosting is locked in the trial version
					MarketingScreen.show("online", "hosting", true);
					allowNetworkPlayers.setSelected(false);
				}
				else {
					// When not locked, the public option can be used only while network players
					// are allowed.
					internetPublic.setEnabled(allowNetworkPlayers.isSelected());					
				}
			}
		});

		l = new JLabel("  ");
		gameOptionsLayout.setConstraints(l, c);
		gameOptionsPanel.add(l);

		c.gridwidth = GridBagConstraints.REMAINDER;
		// Starts checked; its real value and enabled state are restored from Prefs below.
		internetPublic = new SSCheckBox(Translator.getString("InternetPublic"), true);
		gameOptionsLayout.setConstraints(internetPublic, c);
		gameOptionsPanel.add(internetPublic);

		// Add the option panel to the right panel
		rightPanel.add(gameOptionsPanel);

		/*** Main window buttons ***/

		// There are two rows.

		// First row is "show network games"
		// Second row is "play a game"

		JPanel buttonPanel = new JPanel();
		// Two rows stacked vertically: the network-games button on its own row, and the play
		// button on the row below.
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		// Do the first row:

		JPanel joinButtonPanel = new JPanel();
		joinButtonPanel.setLayout(new BoxLayout(joinButtonPanel, BoxLayout.X_AXIS));

		// Show the network games window
		SSButton button = new SSButton(Translator.getString("ShowNetworkGames"));
		// Uses the same command as the File menu's join item, so both open the join window.
		button.setActionCommand("showJoinWindow");
		button.addActionListener(this);
		joinButtonPanel.add(button);

		// Push the button to the left
		joinButtonPanel.add(Box.createHorizontalGlue());

		// Do the second row:

		JPanel playButtonPanel = new JPanel();
		playButtonPanel.setLayout(new BoxLayout(playButtonPanel, BoxLayout.X_AXIS));

		// Push the button to the right
		playButtonPanel.add(Box.createHorizontalGlue());

		// Do the main start game button:
		playButton = new SSButton(Translator.getString("PlayAGame"));
		// A fixed preferred width makes the main button wider than its label alone would.
		playButton.setPreferredWidth(150);
		// actionPerformed matches on "startGame".
		playButton.setActionCommand("startGame");
		playButton.addActionListener(this);
		playButtonPanel.add(playButton);

		// Finish the panel:
		buttonPanel.add(joinButtonPanel);
		buttonPanel.add(playButtonPanel);
		// Six pixels of space above the button rows.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));

		// Add everything to the right panel
		rightPanel.add(buttonPanel);

		/*** Left panel ***/

		// Bundle the two left areas together:

		JPanel leftPanel = new JPanel();
		// The left column stacks the player grid above the world panel.
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));

		leftPanel.add(playerPanel);
		leftPanel.add(worldPanel);

		/*** Put the two panels into the frame ***/

		newGameWindow.getContentPane().setLayout(new BoxLayout(newGameWindow.getContentPane(), BoxLayout.X_AXIS));
		// The left column goes first in the horizontal content layout, with the right column
		// beside it.
		newGameWindow.getContentPane().add(leftPanel);
		newGameWindow.getContentPane().add(rightPanel);

		/************* Populate the window with values from the prefs ************/

		// We read the prefs in, but just to be sure we set values on everything
		// in case the prefs are not set at all.

		// Player names:

		String username = Prefs.get("playerNames0", System.getProperty("user.name"));
		// Undo the "default" option.
		if (username.toLowerCase().trim().equals("default")) {
			// A saved or system user name of "default", in any case and with any surrounding
			// whitespace, is shown as a translated placeholder instead.
			username = "** " + Translator.getString("YourNameHere") + " **";
		}
		// Player 0 takes the name from Prefs, falling back to the OS user name; players 1 to 5
		// have fixed fallback names.
		playerNames[0].setText(username);
		playerNames[1].setText(Prefs.get("playerNames1", "Kubli Khan"));
		playerNames[2].setText(Prefs.get("playerNames2", "Ritz"));
		playerNames[3].setText(Prefs.get("playerNames3", "Ziggy"));
		playerNames[4].setText(Prefs.get("playerNames4", "Mononoke"));
		playerNames[5].setText(Prefs.get("playerNames5", "Lux Luthor"));

		// AI's:

		playerTypes[0].setSelectedItem(Prefs.get("playerTypes0", "Human"));
		// These are plain string selections; for standard Swing combo boxes, a saved name that is
		// not among the items does not change the selection.
		playerTypes[1].setSelectedItem(Prefs.get("playerTypes1", "Angry"));
		playerTypes[2].setSelectedItem(Prefs.get("playerTypes2", "Pixie"));
		playerTypes[3].setSelectedItem(Prefs.get("playerTypes3", "Cluster"));
		playerTypes[4].setSelectedItem(Prefs.get("playerTypes4", "Yakool"));
		playerTypes[5].setSelectedItem(Prefs.get("playerTypes5", "-- " + Translator.getString("Hard") + " --"));

		// Initial countries and armies, and map

		initialCountries.setSelectedItem(Prefs.get("initialCountries", Translator.getString("selected")));
		// The countries and armies boxes already have their trial listeners at this point, so
		// restoring a value that trial mode locks can run those listeners.
		initialArmies.setSelectedItem(Prefs.get("initialArmies", Translator.getString("placed")));
		// The map is set here because fillMapSelector has already filled the box.
		mapSelector.setSelectedItem(Prefs.get("mapSelector", "Classic Risk"));

		// Network game checkboxes:

		allowNetworkPlayers.setSelected(Prefs.getBoolean("allowNetworkPlayers", false));
		// Public hosting defaults to true, but it can only be used when network players are
		// allowed.
		internetPublic.setSelected(Prefs.getBoolean("internetPublic", true));

		// Make sure its clickable
		internetPublic.setEnabled(allowNetworkPlayers.isSelected());

		// Actually load the reflected statics.
		LuxOptionsStatic.reloadStatics();

		/************* Add the menu ************/

		menuBar = makeCommonMenuBar(newGameWindow);
		// Trial-only items such as "Enter Code" are fixed now from sharewareVersion; registerCode
		// does not rebuild this bar.
		newGameWindow.setJMenuBar(menuBar);

		/************* Show it ************/

		newGameWindow.pack();
		// pack sizes the window to its contents before it appears; it is not resizable, so this
		// size stays.
		newGameWindow.show();

		// Make the play button the default button.
		newGameWindow.getRootPane().setDefaultButton(playButton);

		/************* Shareware nags ************/

		Prefs.putInt("launchCount", Prefs.getInt("launchCount", 0) + 1);

		// The launch count has just been incremented, so on the fifth launch it reads 5.
		if (sharewareVersion) {
			// The first two counts always get the standard nag, and nag_switcher does not advance
			// then.
			if (sharewareCount < 2) {
				InitNagWindow.show(sharewareCount);
			} else {

				// Cycle through different nags on each launch.
				int nag_switcher = Prefs.getInt("nag_switcher", 0);

				// The prompts rotate by a stored index: 0 online screen, 1 plugins screen, 2
				// standard nag, 3 newsletter (only if never asked), 4 plugin manager wake-up.
				// Index 3 after the newsletter has been asked falls to the else branch and shows
				// the standard nag.
				if (nag_switcher == 0) {
					MarketingScreen.show("online", "init");
				} else if (nag_switcher == 1) {
					// Index 1 shows the plugins marketing screen.
					MarketingScreen.show("plugins", "init");
				} else if (nag_switcher == 2) {
					// Index 2 shows the standard nag with the current count.
					InitNagWindow.show(sharewareCount);
				} else if (nag_switcher == 3 && !Prefs.getBoolean("newsletterAsked", false)) {
					// Only ask about the newsletter once.
					Prefs.putBoolean("newsletterAsked", true);
					// The newsletterAsked flag is saved before the dialog opens, so it shows only
					// once even if the app exits while it is open.
					Newsletter.show(newGameWindow);
				} else if (nag_switcher == 4) {
					// Index 4 wakes the plugin manager instead of showing a nag.
					PluginManager.getInstance().wakeUp();
				} else {
					// Reached for index 3 once the newsletter has been asked, and for any stored
					// value outside 0 to 4.
					InitNagWindow.show(sharewareCount);
				}

				// Increment and wrap
				Prefs.putInt("nag_switcher", (nag_switcher + 1) % 5);
			}
		} else {
			// For registered users, launch counts 1 to 4 wake the plugin manager. The first launch
			// with a count above 4 asks about the newsletter once; every launch after that wakes
			// the plugin manager.
			if (!Prefs.getBoolean("newsletterAsked", false) && Prefs.getInt("launchCount") > 4) {
				// Only ask about the newsletter once, after more than 4 launches
				Prefs.putBoolean("newsletterAsked", true);
				// Sets the flag first, as in the trial branch.
				Newsletter.show(newGameWindow);
			} else {
				// Every registered launch that skips the newsletter wakes the plugin manager.
				PluginManager.getInstance().wakeUp();
			}
		}

		// Set up the update controller.
		(new UpdateController()).awakeFromNib();
	}

	/**
	 * Copies bundled saved boards and themes into the Support folder. The two sections have
	 * separate try blocks, so a failure in the boards section still lets themes copy.
	 */
	private void copyOverInitialSupportFiles() {
		// -- Section -- boards
		try {
			// Destination: the Saved boards folder under the Support folder.
			String savedBoardDir = supportFolderPath() + "Boards" + File.separator + "Saved";

			// Source: the Saved boards folder in the bundle's resources.
			File bundleBoardDir = new File((bundleResourcesLocation() + "Boards" + File.separator + "Saved"));
			// listFiles returns null if the source folder is missing; the loop then throws and the
			// catch below logs it.
			File theBoards[] = bundleBoardDir.listFiles();
			// Each bundled board is copied at most once. The pref key is "savedBoardCopied4.3"
			// plus the file name, so a board with a new name is copied on a later launch.
			for (int i = 0; i < theBoards.length; i++) {
				// If we haven't already copied over this particular file:
				if (!Prefs.getBoolean("savedBoardCopied4.3" + theBoards[i].getName(), false)) {

					// If the file exists, remove it. (New versions can replace old versions.)
					if (new File(savedBoardDir + File.separator + theBoards[i].getName()).exists()) {
						// Any board with the same name is deleted first, so the bundled copy
						// replaces it.
						new File(savedBoardDir + File.separator + theBoards[i].getName()).delete();
					}

					// After the copy, the flag below stops this file from being copied or deleted
					// again.
					FileTool.copyFile(theBoards[i].getPath(), savedBoardDir + File.separator + theBoards[i].getName());

					// Don't do this again.
					Prefs.putBoolean("savedBoardCopied4.3" + theBoards[i].getName(), true);
				}
			}
		} catch (Throwable t) {
			// The error is logged; the themes section still runs.
			debug("Lux -> error copying over initial boards: " + t);
		}

		// -- Section -- themes
		try {

			// Themes are whole folders, copied into the Support Themes folder.
			String destDir = supportFolderPath() + "Themes";

			// Source folder for themes inside the bundle's resources.
			File bundleDir = new File((bundleResourcesLocation() + "Themes"));
			// Same null caveat as the boards listing; the catch below handles it.
			File theThemes[] = bundleDir.listFiles();
			// Unlike boards, a theme is copied only when no folder of that name exists yet, so a
			// theme already in place is never overwritten.
			for (int i = 0; i < theThemes.length; i++) {
				// Make a copy if one is not already there.
				if (!new File(destDir + File.separator + theThemes[i].getName()).exists()) {
					// A recursive folder copy, not a single-file copy.
					FileTool.copyFolder(theThemes[i].getPath(), destDir + File.separator + theThemes[i].getName());
				}

				// Record that this theme was copied.
				Prefs.putBoolean("savedThemeCopied" + theThemes[i].getName(), true);
			}
		} catch (Throwable t) {
			// The error is logged with its stack trace, and startup carries on.
			debug("Lux -> error copying over initial themes: " + t);
			t.printStackTrace();
		}
	}

	/* ==================== Shareware ==================== */

	protected static String getSharewareFilename() {
		// The file sits inside the Support folder and its name starts with a dot, which hides it
		// on Unix-like systems.
		return supportFolderPath() + ".com.gib";
	}

	public int getSharewareCount() {
		return sharewareCount;
	}

	public boolean getSharewareVersion() {
		return sharewareVersion;
	}

	/* ==================== Menus ==================== */

	JMenuBar makeCommonMenuBar(JFrame forWindow) {
		// The menus are added in this order: File, Edit, Online, Help.
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(makeFileMenu(forWindow));
		menuBar.add(makeEditMenu());
		menuBar.add(makeOnlineMenu());
		menuBar.add(makeHelpMenu());
		return menuBar;
	}

	/**
	 * forWindow decides whether a Close item is added; passing null leaves it out.
	 */
	JMenu makeFileMenu(JFrame forWindow) {
		JMenu menu = new JMenu(Translator.getString("File"));
		if (!SS.isMacintosh) {
			// Mnemonics are set only off the Mac.
			menu.setMnemonic(KeyEvent.VK_F);
		}

		JMenuItem menuItem = new JMenuItem(Translator.getString("NewGame"));
		// getMenuShortcutKeyMask gives Ctrl on Windows and Linux and Command on the Mac, so N
		// means Ctrl+N or Cmd+N.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("showNewGameWindow");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("JoinNetworkGame"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// Same command as the "show network games" button.
		menuItem.setActionCommand("showJoinWindow");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Translator.getString("PluginManager"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// actionPerformed compares this command ignoring case.
		menuItem.setActionCommand("plugins");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		if (!SS.isMacintosh) {
			// Preferences is added to this menu only off the Mac.
			menuItem = new JMenuItem(Translator.getString("Preferences"));
			menuItem.setActionCommand("preferences");
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}

		menuItem = new JMenuItem(Translator.getString("RecordBook"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("recordBook");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Map Editor");
		// The shortcut letter is Y.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.setActionCommand("mapEditor");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		// Trial launches get "enter code" and "register online"; registered launches get "change
		// registration". Both of them open the same code window.
		if (sharewareVersion) {
			menuItem = new JMenuItem(Translator.getString("EnterCode"));
			menuItem.setActionCommand("enterCode");
			menuItem.addActionListener(this);
			menu.add(menuItem);

			menuItem = new JMenuItem(Translator.getString("RegisterOnline"));
			// Handled by its own listener instead of actionPerformed; it goes straight to the buy
			// page with the source tag "luxmenu".
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					UpdateController.getInstance();
					UpdateController.gotoBuy(this, "luxmenu");
				}
			});
			menu.add(menuItem);
		} else {
			menuItem = new JMenuItem(Translator.getString("ChangeRegistration"));
			menuItem.setActionCommand("enterCode");
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}

		// A Close item only makes sense when there is a frame to close.
		if (forWindow != null) {
			menu.addSeparator();

			menuItem = new JMenuItem(Translator.getString("Close"));
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			// The final copy is needed so the anonymous listener can capture the frame.
			final JFrame closeTarget = forWindow;
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeTarget.hide();
					// Disposing sends windowClosed to the frame's listeners; for newGameWindow
					// that is this controller, which quits when the windows collection is empty.
					closeTarget.dispose();
				}
			});
			menu.add(menuItem);
		}

		if (!SS.isMacintosh) {
			// The exit item appears only off the Mac; it sends "quit".
			menuItem = new JMenuItem(Translator.getString("ExitLux"));
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			menuItem.setActionCommand("quit");
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}

		return menu;
	}

	JMenu makeEditMenu() {
		JMenu menu = new JMenu(Translator.getString("Edit"));

		if (!SS.isMacintosh) {
			menu.setMnemonic(KeyEvent.VK_E);
		}

		// DefaultEditorKit actions work on the focused text component, so these items edit
		// whichever text field has focus.
		JMenuItem menuItem = new JMenuItem(new DefaultEditorKit.CutAction());
		// setText replaces the action's built-in name with the translated label.
		menuItem.setText(Translator.getString("Cut"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(menuItem);

		menuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
		menuItem.setText(Translator.getString("Copy"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(menuItem);

		menuItem = new JMenuItem(new DefaultEditorKit.PasteAction());
		menuItem.setText(Translator.getString("Paste"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.add(menuItem);

		return menu;
	}

	JMenu makeOnlineMenu() {
		JMenu menu = new JMenu(Translator.getString("Online"));

		if (!SS.isMacintosh) {
			menu.setMnemonic(KeyEvent.VK_O);
		}

		JMenuItem menuItem = new JMenuItem(Translator.getString("Sillysoft"));
		menuItem.setActionCommand("gotoSillysoft");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// The Alt-modified shortcuts (F, W, R) differ from the File menu's plain R and W.
		menuItem = new JMenuItem(Translator.getString("UserForums"));
		menuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.ALT_MASK));
		menuItem.setActionCommand("gotoForums");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("User Wiki");
		menuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.ALT_MASK));
		menuItem.setActionCommand("gotoWiki");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("WorldWideRankings"));
		menuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.ALT_MASK));
		menuItem.setActionCommand("gotoRankings");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		// The bug and feature items open pages through UpdateController.
		menuItem = new JMenuItem(Translator.getString("ReportABug"));
		menuItem.setActionCommand("bugReport");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("RequestAFeature"));
		menuItem.setActionCommand("featureRequest");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Translator.getString("MakeYourOwnMap"));
		menuItem.setActionCommand("showMapNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("CodeYourOwnAI"));
		menuItem.setActionCommand("showAINotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		// The label is a fixed English string, not a translated one.
		menuItem = new JMenuItem("Sillysoft Newsletter");
		menuItem.setActionCommand("newsletter");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// The update check goes through UpdateController.getInstance().
		menuItem = new JMenuItem(Translator.getString("CheckForUpdate"));
		menuItem.setActionCommand("updateCheck");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		return menu;
	}

	JMenu makeHelpMenu() {
		JMenu menu = new JMenu(Translator.getString("Help"));

		// The mnemonic is set only off the Mac, as in the other menus.
		if (!SS.isMacintosh) {
			menu.setMnemonic(KeyEvent.VK_H);
		}

		JMenuItem menuItem = new JMenuItem(Translator.getString("RestartTutorial"));
		// actionPerformed runs the tutorial command and then shows a confirmation message.
		menuItem.setActionCommand("restartTutorial");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("StopTutorial"));
		menuItem.setActionCommand("stopTutorial");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Translator.getString("TheRulesOfLux"));
		menuItem.setActionCommand("showRulesNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("PreferencesExplanations"));
		menuItem.setActionCommand("showPrefsNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("HostingTips"));
		menuItem.setActionCommand("showHostingNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Translator.getString("ReadMe"));
		menuItem.setActionCommand("showReleaseNotes");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(Translator.getString("Changelog"));
		menuItem.setActionCommand("showChangelog");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// The About item is added only off the Mac.
		if (!SS.isMacintosh) {
			menu.addSeparator();

			menuItem = new JMenuItem(Translator.getString("AboutLux"));
			menuItem.setActionCommand("showAboutLux");
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}
		return menu;
	}

	/* ==================== Actions ==================== */

	protected void terminate(Object sender) {
		// The shareware file is hidden only on non-Mac systems, and any failure there is printed
		// and ignored so the exit still happens.
		if (!SS.isMacintosh) {
			try {
				// Hide the shareware file on non-Mac systems.
				FileTool.hideWindowsFile(getSharewareFilename(), true);
			} catch (Exception e) {
				System.out.println("Hide n seek failed. No biggie.");
			}
		}

		// Ends the JVM straight away, with no further cleanup in this method.
		System.exit(0);
	}

	/**
	 * Saves the current window choices to Prefs, under the same keys the constructor reads them
	 * from.
	 */
	protected void saveSelectionsToDefs() {
		for (int i = 0; i < playerNames.length; i++) {
			Prefs.put("playerNames" + i, playerNames[i].getText());
			// The casts assume String items, which is true for the options box, while the type and
			// map boxes get their items from the fill methods.
			Prefs.put("playerTypes" + i, (String) playerTypes[i].getSelectedItem());
			// Colour keys are 1-based: player index 0 is saved as PlayerColours1.
			Prefs.put("PlayerColours" + (i + 1), GraphicsTool.stringFromColor(playerColors[i].getColor()));
		}
		Prefs.put("initialCountries", (String) initialCountries.getSelectedItem());
		Prefs.put("initialArmies", (String) initialArmies.getSelectedItem());
		Prefs.put("mapSelector", (String) mapSelector.getSelectedItem());
		Prefs.putBoolean("allowNetworkPlayers", allowNetworkPlayers.isSelected());
		// Prefs.sync follows so the values are written right away.
		Prefs.putBoolean("internetPublic", internetPublic.isSelected());

		// Make sure the prefs get synced:
		Prefs.sync();
	}

	/* ==================== Utility ==================== */

	static String supportFolderPath() {
		// On the Mac the path is fixed under the user's Library folder and is never cached.
		if (SS.isMacintosh) {
			return System.getProperty("user.home") + "/Library/Application Support/Lux/";
		} else {
			// Off the Mac the folder is found only on the first call; later calls return the
			// cached string.
			if (supportFolderMemory == null) {
				// Derive the Support folder from the location of the jar.
				LuxController.getInstance();
				// The jar path is assumed to be a slash-separated path ending in the jar file
				// name.
				String jarPath = LuxController.jarLocation();

				try {
					// On Windows, "/C:/Program%20Files/Game/game.jar" gives
					// "C:/Program%20Files/Game/". Replacing %20 and the slashes turns that into
					// "C:\Program Files\Game\", and "Support\" is added.
					if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
						// Strip off the leading '/' character
						String jarDir = jarPath.substring(1, jarPath.lastIndexOf('/') + 1);

						jarDir = jarDir.replaceAll("%20", " ");
						// The replacement "\\\\" is a regex replacement string that stands for one
						// backslash.
						jarDir = jarDir.replaceAll("/", "\\\\");

						supportFolderMemory = jarDir + "Support" + File.separator;
					} else {
						// On other systems, "/opt/game/game.jar" gives "/opt/game", and the result
						// is "/opt/game/Support/".
						String jarDir = jarPath.substring(0, jarPath.lastIndexOf('/'));
						supportFolderMemory = jarDir + File.separator + "Support" + File.separator;
					}
				} catch (Exception e) {
					// Ignored; the checks below fall back to other known locations.
				}

				// Make sure it exists. If not, try other known locations.
				File supportFolder = new File(supportFolderMemory + "Themes");
				// The location is accepted only if it holds a Themes folder. Otherwise the checks
				// go in order: the working directory, the default Windows install folder, then the
				// home Library folder.
				if (!supportFolder.exists()) {
					String testPath = System.getProperty("user.dir") + File.separator + "Support" + File.separator;
					supportFolder = new File(testPath + "Themes");
					if (supportFolder.exists()) {
						supportFolderMemory = testPath;
					} else {

						// Yet another check: the default install location.
						testPath = "C:" + File.separator + "Program Files" + File.separator + "Lux" + File.separator + "Support"
								+ File.separator;
						supportFolder = new File(testPath + "Themes");
						if (supportFolder.exists()) {
							supportFolderMemory = testPath;
						} else {

							// Yet another check. In case we were put under homedir/Library
							testPath = System.getProperty("user.home") + File.separator + "Library" + File.separator
									+ "Application Support" + File.separator + "Lux" + File.separator;
							supportFolder = new File(testPath + "Themes");
							if (supportFolder.exists()) {
								supportFolderMemory = testPath;
							} else {

								// If every check fails, the working directory's Support folder is
								// used anyway and a warning is printed.
								supportFolderMemory = System.getProperty("user.dir") + File.separator + "Support" + File.separator;
								System.out.println("ALERT! Lux has failed to find its 'Support' folder. "
										+ "Normally this folder should be where you installed Lux. "
										+ "Perhaps your installation is screwed up? Or you are running on a system that Lux hasn't been tested on? "
										+ "Lux is going to go ahead and use '" + supportFolderMemory + "' as its Support "
										+ "folder. This will likely mean that you will not have any saved boards, themes, "
										+ "or other plugins. You will also not be able to register Lux. " + "Please contact support@games.example "
										+ "to obtain assistance.");
							}
						}
					}
				}
			}

			// Callers add subfolder names such as "Themes" or "Agents" directly, which relies on
			// the trailing separator.
			return supportFolderMemory;
		}
	}

	static void beep() {
		// Plays the platform's standard alert sound.
		Toolkit.getDefaultToolkit().beep();
	}

	void showNewGameWindow(Object sender) {
		// A window that is already visible is brought to the front instead of being shown again.
		if (newGameWindow.isVisible()) {
			newGameWindow.toFront();
		} else {
			newGameWindow.show();

			// Set to playbutton if one isn't there yet:
			if (null == newGameWindow.getRootPane().getDefaultButton())
				newGameWindow.getRootPane().setDefaultButton(playButton);
		}
	}

	/**
	 * This only forwards to SharewareOverWindow.show.
	 */
	void showSharewareOverWindow() {
		SharewareOverWindow.show();
	}

	// Do not confuse this with jarLocation()
	static String bundleResourcesLocation() {
		// The install folder is taken as the Support path minus its last separator plus "Support"
		// part. For "C:\Games\X\Support\" the cut is at "\Support", giving "C:\Games\X".
		String support = supportFolderPath();
		String installFolder = "";

		// Remove the support folder part
		int pos = support.lastIndexOf(File.separator + "Support");
		// If "Support" is not in the path, installFolder stays empty and the result becomes
		// separator + "docs" + separator.
		if (pos != -1) {
			installFolder = support.substring(0, pos);
		}

		// The mrj.version property marks a Mac Java runtime; there the resources folder is found
		// through a known icon file inside the app bundle.
		if (System.getProperty("mrj.version") != null) {
			try {
				File knownResource = MRJAdapter.getBundleResource("lux.icns");
				return knownResource.getParent() + File.separator;
			} catch (Exception e) {
				// If the bundle lookup fails, the code falls through to the docs folder under the
				// install folder.
				debug("Exception caught while looking for the bundleResourcesLocation() on a Macintosh. This should only happen when running the jar outside of the app bundle.");
			}
		}

		// For "C:\Games\X" this returns "C:\Games\X\docs\".
		return installFolder + File.separator + "docs" + File.separator;
	}

	/* ==================== Action listener ==================== */

	public void actionPerformed(ActionEvent event) {
		try {
			// A single dispatcher for every command set on the buttons and menu items above.
			String command = event.getActionCommand();

			if ("startGame".equals(command)) {// Sent by the play button.
				// When isSharewareLocked is true, the command does nothing at all: no game starts
				// and no prefs are saved.
				if (isSharewareLocked()) {
					return;
				}
				// The colour chooser is hidden before the window it belongs to disappears.
				SSColourChooser.hideWindow(); // Make sure it is hidden first.
				newGameWindow.hide();

				NetBoss nb = null;
				// A network game goes through NetBoss with the public flag; a local game hands the
				// current options, after ensureProperOrder, to GameController.
				if (allowNetworkPlayers()) {
					nb = new NetBoss(internetPublic());
					nb.startGame();
				} else {
					new GameController(currentOptions().ensureProperOrder(), true, null);
				}
				// The choices are saved after the game is launched, so the next launch shows the
				// same setup.
				saveSelectionsToDefs();
			} else if ("showNewGameWindow".equals(command)) {
				// Saving prefs when the window is shown stores whatever the window currently
				// holds.
				getInstance().showNewGameWindow(this);
				saveSelectionsToDefs();
			} else if ("showJoinWindow".equals(command)) {
				// The join window replaces the new-game window, and the choices are saved.
				JoinGame.show();
				newGameWindow.hide();
				saveSelectionsToDefs();
			} else if ("quit".equals(command)) {
				quit();
			} else if ("recordBook".equals(command)) {
				RankingController.show();
			} else if ("mapEditor".equals(command)) {
				// The map editor opens in its own window, and the new-game window is hidden.
				MapEditor ed = new MapEditor();
				ed.initWindow();
				newGameWindow.hide();

			} else if ("restartTutorial".equals(command)) {
				// The confirmation message follows the tutorial state change.
				getInstance().restartTutorial(this);
				SSOptionPane.showMessageDialog(Translator.getString("Tutorialturnedon"));
			} else if ("stopTutorial".equals(command)) {
				getInstance().stopTutorial(this);
				SSOptionPane.showMessageDialog(Translator.getString("Tutorialturnedoff"));
			} else if ("showRulesNotes".equals(command)) {
				UpdateController.getInstance();
				UpdateController.notesRules(this);
			} else if ("showPrefsNotes".equals(command)) {
				UpdateController.getInstance();
				UpdateController.notesPrefs(this);
			} else if ("showHostingNotes".equals(command)) {
				UpdateController.getInstance().notesHosting(this);
			} else if ("showReleaseNotes".equals(command)) {
				UpdateController.getInstance();
				UpdateController.notesReadme(this);
			} else if ("showChangelog".equals(command)) {
				UpdateController.getInstance();
				UpdateController.notesChangelog(this);
			} else if ("showAboutLux".equals(command)) {
				AboutWindow.show();
			} else if ("showMapNotes".equals(command)) {
				UpdateController.getInstance();
				UpdateController.gotoMaps(this);
			} else if ("showThemeNotes".equals(command)) {
				UpdateController.getInstance();
				UpdateController.gotoThemes(this);
			} else if ("showAINotes".equals(command)) {
				UpdateController.getInstance();
				UpdateController.gotoAI(this);
			} else if ("bugReport".equals(command)) {
				UpdateController.getInstance();
				UpdateController.gotoBugReport(this);
			} else if ("featureRequest".equals(command)) {
				UpdateController.getInstance();
				UpdateController.gotoFeatureRequest(this);
			} else if ("gotoForums".equals(command)) {
				UpdateController.getInstance();
				UpdateController.gotoForums(this);
			} else if ("gotoWiki".equals(command)) {
				UpdateController.getInstance();
				UpdateController.gotoWiki(this);
			} else if ("gotoRankings".equals(command)) {
				UpdateController.getInstance();
				UpdateController.gotoRankings(this);
			} else if ("gotoSillysoft".equals(command)) {
				UpdateController.getInstance();
				UpdateController.gotoSillysoftHomepage(this);
			} else if (command.equalsIgnoreCase("plugins")) {
				PluginWindow.show();
			} else if (command.equalsIgnoreCase("preferences")) {
				PrefsController.show();
			} else if (command.equalsIgnoreCase("updateCheck")) {
				UpdateController.getInstance().checkForUpdate(this);
			} else if (command.equalsIgnoreCase("newsletter")) {
				Newsletter.show(null);
			} else if ("enterCode".equals(command)) {
				EnterCodeWindow.show();
			} else {
				// Commands with no branch are only logged.
				debug("Lux -> Unimplemented action command: " + command);
			}
		} catch (Throwable t) {
			// Any exception from a command is printed and kept here, so it never reaches the Swing
			// event thread.
			t.printStackTrace();
		}
	}

	/* ==================== Window listener ==================== */

	public void windowActivated(WindowEvent e) {
	}

	/**
	 * This quits only when the windows collection is empty; while other windows are open, closing
	 * this one leaves the app running.
	 */
	public void windowClosed(WindowEvent e) {
		if (windows.size() == 0) {
			quit();
		}
	}

	/**
	 * Same rule as windowClosed, checked when the user asks to close the window.
	 */
	public void windowClosing(WindowEvent e) {
		if (windows.size() == 0) {
			quit();
		}
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	/* ==================== Action performers! ==================== */

	public boolean registerCode(String name, String code) {
		// An invalid name and code return false and leave every setting and the UI unchanged.
		if (EsellerateWrapper.validRegistration(name, code)) {
			sharewareVersion = false;
			// The pair is stored and synced right away, so the constructor's check passes on the
			// next launch.
			Prefs.put("regCode", code);
			Prefs.put("regName", name);
			Prefs.sync();

			// Any open nag windows are hidden.
			SharewareOverWindow.hide();
			ClosingNagWindow.hide();

			// The label now shows the registered name instead of the unregistered marker.
			registration.setText(Prefs.get("regName"));
		
			// Get rid of the order now buttons:
			if (orderNowButton != null)
				orderNowButton.getParent().remove(orderNowButton);
			// The buttons exist only after a trial launch, hence the null checks; both end up null
			// either way.
			orderNowButton = null;
			if (enterCodeButton != null)
				enterCodeButton.getParent().remove(enterCodeButton);
			enterCodeButton = null;

			// Resize the window to fit the remaining components
			newGameWindow.pack();
			// pack shrinks the window once the removed buttons are gone.
			return true;
		}
		return false;
	}

	/* ==================== Theme files ==================== */

	public static String[] getThemeLocations() {
		// The single entry is the Themes folder under the Support folder.
		return new String[] { supportFolderPath() + "Themes", };
	}

	/* ==================== Agent files ==================== */

	public static String[] getAgentLocations() {
		// The single entry is the Agents folder under the Support folder.
		return new String[] { supportFolderPath() + "Agents", };
	}

	/* ==================== Cooler theme/board-switch submenu ==================== */

	public void loadThemeMenu() {
		// This only logs a debug message.
		debug("java loadThemeMenu() is unimplemented");
	}

	/* ==================== Color Utility functions ==================== */

	public static String stringFromColor(Color c) {
		// These two simply forward to GraphicsTool.
		return GraphicsTool.stringFromColor(c);
	}

	public static Color colorFromString(String s) {
		return GraphicsTool.colorFromString(s);
	}

	/* ==================== Managing our games ==================== */

	void addGame(GameController g) {
		// Adds the game to activeGames only if it is not already there, so each game is listed
		// once.
		if (!activeGames.contains(g)) {
			activeGames.add(g);
		}

	}

	/**
	 * Removing a game that is not in the list does nothing.
	 */
	void killGame(GameController g) {
		activeGames.remove(g);
	}

	/** 
	 * Closes all active games and quits once none remain.
	 */
	void quit() {
		// Set before closing the games, so any code that checks it during shutdown sees it already
		// set.
		killed = true;

		// Kill and destroy all games
		for (int i = activeGames.size() - 1; i > -1; i--) {
			((GameController) activeGames.get(i)).windowClosing(null);
		}

		// super.quit runs only if every game has left the list after being asked to close; while
		// any game remains, this method does not call it.
		if (activeGames.size() == 0) {
			// If no games are being played, we are free to exit immideitaly.
			super.quit();
		}
	}
}
