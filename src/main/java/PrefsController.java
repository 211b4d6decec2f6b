/*
 * Builds a three-tab Swing preferences window (general preferences, game options, winning
 * messages) whose widgets mirror values stored in Prefs. Each opening goes through show(), which
 * creates one shared instance on first use, then showFrame(), which loads the stored values into
 * the widgets through getPreferences(). Every editable widget reports edits to
 * changeActionListener, directly or through the ChangeListener and CaretListener adapters, and
 * that listener only enables Apply. Nothing is stored until Apply or OK runs publishChanges(),
 * which writes each widget back under the keys getPreferences() reads and pushes border width and
 * computer delay to LuxView and LuxWorld. Restore Defaults resets the widgets and pushes border
 * width and delay at once, but stores nothing until Apply.
 */
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrefsController 
{
    /**
     * The one shared window, created by the first show() and reused after that. The frame is only
     * hidden, so its widgets keep their state between openings.
     */
    static private PrefsController instance=null;

    /**
     * The number of winning-message fields, one row of winGrid each.
     */
    private static final int number_winning_messages=7;

    /**
     * Hidden rather than disposed on close, through HIDE_ON_CLOSE, Cancel and OK.
     */
    private SSFrame prefsFrame;
    private JTabbedPane tabs;
    private SSButton okButton, cancelButton, applyButton, explanationsButton, 
	restoreDefaultsButton;
    /**
     * The three tab pages, filled in initGUI in the order Prefs, GameOptions, WinningMessages.
     */
    private JPanel prefsPanel, gameOptionsPanel, winningMessagesPanel;

    private SSCheckBox updateCheck;

    private SSSlider countryBorderWidth;
    private SSComboBox explosions;
    private SSCheckBox fullExplosions;
    private SSCheckBox usePoofs;
    private SSCheckBox useSound;
    private SSCheckBox oneLessArmy;
    private SSComboBox whenShowCards;

    /**
     * Stored as one int under perAttackClick: 0 for once, 1 for tillDeaths, 2 for tillDead.
     */
    private JRadioButton perAttackClick_once, perAttackClick_tillDeaths, 
	perAttackClick_tillDead;
    /**
     * Enabled only while perAttackClick_tillDeaths is selected; its text is parsed as an int when
     * published.
     */
    private SSTextField perAttackDeaths;
    /**
     * Stored under armyAdvancement as 0 for manually and 1 for automatically.
     */
    private JRadioButton armyAdvancement_manually, armyAdvancement_automatically;

    /**
     * Range 10 to 1000, labelled fast at the minimum and slow at the maximum; the value is passed
     * straight to LuxWorld.setDelay.
     */
    private SSSlider agentDelay;
    private SSCheckBox noHumanSpeedup;

    /**
     * cycleInsideFolders is stored under the key cycleFolder, not under its field name.
     */
    private SSCheckBox cycleSaved, cycleInsideFolders;

    private SSCheckBox useCards, cardTransfer, immediateCardCash;
    private SSComboBox cardSequence;
    private SSCheckBox randomStartingPlayer;
    private SSCheckBox turnTimerSwitch;
    /**
     * Holds a number of minutes parsed as a float; enabled only while turnTimerSwitch is selected.
     */
    private SSTextField turnTimerWords;

    /**
     * Message i is stored under winMessage+i. A field is enabled only when the fields before it
     * allow it, as enableListener computes.
     */
    private SSTextField[] winningMessages;
    private SSTextField winningMessagesNick;


    /**
     * Publishes only when Apply is enabled, which means something was edited since the last load,
     * apply or restore. Then it hides the window.
     */
    ActionListener okButtonPressed=new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if(applyButton.isEnabled()) applyButtonPressed.actionPerformed(e);
		prefsFrame.hide();
	    }
	};
    /**
     * Only hides; edits not applied are discarded because the next showFrame reloads every widget
     * from Prefs.
     */
    ActionListener cancelButtonPressed=new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		prefsFrame.hide();
	    }
	};
    /**
     * Disables Apply before publishing, so OK pressed afterwards won't publish the same values a
     * second time.
     */
    ActionListener applyButtonPressed=new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		applyButton.setEnabled(false);
		publishChanges();
	    }
	};
    /**
     * Hands the explanation notes off to UpdateController.notesPrefs.
     */
    ActionListener explanationsButtonPressed=new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		UpdateController.notesPrefs(this);
	    }
	};
    /**
     * restoreDefaultsPrefs changes the widgets through setters, and setSelected on check boxes and
     * radio buttons fires no ActionEvent. Calling the change listener here makes sure Apply lights
     * up so the defaults can be stored.
     */
    ActionListener restoreDefaultsButtonPressed=new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		restoreDefaultsPrefs();
		changeActionListener.actionPerformed(e);
	    }
	};
    /**
     * The single sink for all edit notifications; its only effect is enabling Apply.
     */
    ActionListener changeActionListener=new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		applyButton.setEnabled(true);

	    }
	};
    /**
     * Lets the sliders share changeActionListener by wrapping their ChangeEvent in an ActionEvent
     * with the same source.
     */
    ChangeListener changeChangeListener=new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		changeActionListener.actionPerformed(new ActionEvent(e.getSource(), 
				     0, "change made"));
	    }
	    
	};    
    /**
     * Wraps caret updates from the text fields in the same way, so typing in any field enables
     * Apply.
     */
    CaretListener changeCaretListener=new CaretListener() {
	    public void caretUpdate(CaretEvent e) {
		changeActionListener.actionPerformed(new ActionEvent(e.getSource(), 
				     0, "change made"));
	    }
	    
	};


    /**
     * Builds the widgets and the layout only; the stored values are loaded into the widgets later,
     * by showFrame.
     */
    public PrefsController() {
	initGUI();
    }

    /**
     * Writes every widget to Prefs under fixed keys. Combo boxes are stored by index, so changing
     * the order of a combo's entries changes what stored values mean.
     */
    private void publishChanges() {

	Prefs.putBoolean("updateCheck", updateCheck.isSelected());
	Prefs.putInt("countryBorderWidth", countryBorderWidth.getValue());
	Prefs.putInt("explosions", explosions.getSelectedIndex());
	Prefs.putInt("whenShowCards", whenShowCards.getSelectedIndex());
	Prefs.putBoolean("usePoofs", usePoofs.isSelected());
	Prefs.putBoolean("fullExplosions", fullExplosions.isSelected());
	Prefs.putBoolean("oneLessArmy",  oneLessArmy.isSelected());
	Prefs.putBoolean("useSound", useSound.isSelected());

	try {
	    // If the text is not an integer, for example "5a", a message is printed, the stored
	    // perAttackDeaths keeps its old value and publishing goes on with the next key.
	    Prefs.putInt("perAttackDeaths", Integer.parseInt(perAttackDeaths.getText()));
	} catch(NumberFormatException nfe) {
	    System.out.println("Error: couldn't parse Int");
	}
		
	// Once is the fallback, so 0 is stored whenever neither of the other two buttons is selected.
	int perAttackClick = 0;
	if(perAttackClick_tillDeaths.isSelected())
	    perAttackClick = 1;
	else if(perAttackClick_tillDead.isSelected())
	    perAttackClick = 2;
	Prefs.putInt("perAttackClick", perAttackClick);

	// Anything other than manually, including no selection, is stored as 1.
	if(armyAdvancement_manually.isSelected())
	    Prefs.putInt("armyAdvancement", 0);
	else
	    Prefs.putInt("armyAdvancement", 1);

	Prefs.putInt("agentDelay", agentDelay.getValue());
	Prefs.putBoolean("noHumanSpeedup", noHumanSpeedup.isSelected());

	Prefs.putBoolean("cycleSaved", cycleSaved.isSelected());
	Prefs.putBoolean("cycleFolder", cycleInsideFolders.isSelected());

	Prefs.putBoolean("useCards", useCards.isSelected());
	Prefs.putInt("cardSequence", cardSequence.getSelectedIndex());
	Prefs.putBoolean("cardTransfer", cardTransfer.isSelected());
	Prefs.putBoolean("immediateCardCash", immediateCardCash.isSelected());

	Prefs.putBoolean("randomStartingPlayer", randomStartingPlayer.isSelected());
	Prefs.putBoolean("turnTimer", turnTimerSwitch.isSelected());
	try {	    
	    // A text such as "1.5" is stored as 1.5; text that won't parse leaves the old
	    // turnTimerLength in place, like the int case above.
	    Prefs.putFloat("turnTimerLength", Float.parseFloat(turnTimerWords.getText()));
	} catch(NumberFormatException nfe) {
	    System.out.println("Error: couldn't parse Float");
	}

	// Every field is stored, empty or not, so an emptied field overwrites its old message with an
	// empty string.
	int winningMessagesCount=0;
	for(int i=0;i<number_winning_messages;i++) {
	    Prefs.put("winMessage"+i, winningMessages[i].getText());
	    if(!"".equals(winningMessages[i].getText()))
		winningMessagesCount++;
	}
	Prefs.put("winningMessagesNick", winningMessagesNick.getText());
	// Counts non-empty fields wherever they sit. With text in fields 0, 1 and 3 the count is 3
	// even though field 2 is empty.
	Prefs.putInt("winMessageNumber", winningMessagesCount);


	// These two settings are pushed to the running view and world right away. The other values are
	// only stored, and LuxOptionsStatic.reloadStatics is called after them.
	LuxView.setBorderWidth(countryBorderWidth.getValue());
	LuxWorld.setDelay(agentDelay.getValue());
	LuxOptionsStatic.reloadStatics();
	}

    /**
     * The defaults passed here are the values shown when a key was never stored, and they match
     * the ones restoreDefaultsPrefs sets.
     */
    private void getPreferences() {
	updateCheck.setSelected(Prefs.getBoolean("updateCheck", true));
	// 14/2 is 7, the middle of the 0 to 14 slider.
	countryBorderWidth.setValue(Prefs.getInt("countryBorderWidth", 
						 14/2));
	// Index 2 is the third entry added to exp_model; whenShowCards index 1 is its second entry.
	explosions.setSelectedIndex(Prefs.getInt("explosions", 2));
	whenShowCards.setSelectedIndex(Prefs.getInt("whenShowCards", 1));
	usePoofs.setSelected(Prefs.getBoolean("usePoofs", false));
	fullExplosions.setSelected(Prefs.getBoolean("fullExplosions", true));
	oneLessArmy.setSelected(Prefs.getBoolean("oneLessArmy", true));
	useSound.setSelected(Prefs.getBoolean("useSound", true));

	// Reverses the 0/1/2 mapping in publishChanges; any other stored value selects tillDead.
	switch(Prefs.getInt("perAttackClick", 0)) {
	case 0: perAttackClick_once.setSelected(true); break;
	case 1: perAttackClick_tillDeaths.setSelected(true); break;
	default: perAttackClick_tillDead.setSelected(true); break;
	}

	// 0 selects manually; any other stored value selects automatically.
	switch(Prefs.getInt("armyAdvancement")) {
	case 0: armyAdvancement_manually.setSelected(true); break;
	default: armyAdvancement_automatically.setSelected(true); break;
	}


	perAttackDeaths.setText(Integer.toString(Prefs.getInt("perAttackDeaths", 5)));

	agentDelay.setValue(Prefs.getInt("agentDelay", 400));
	noHumanSpeedup.setSelected(Prefs.getBoolean("noHumanSpeedup", true));

	cycleSaved.setSelected(Prefs.getBoolean("cycleSaved", false));
	cycleInsideFolders.setSelected(Prefs.getBoolean("cycleFolder", true));

	useCards.setSelected(Prefs.getBoolean("useCards", true));
	cardSequence.setSelectedIndex(Prefs.getInt("cardSequence", 0));
	cardTransfer.setSelected(Prefs.getBoolean("cardTransfer", true));
	immediateCardCash.setSelected(Prefs.getBoolean("immediateCardCash", false));

	randomStartingPlayer.setSelected(Prefs.getBoolean("randomStartingPlayer", true));
	turnTimerSwitch.setSelected(Prefs.getBoolean("turnTimer", false));
	// Float.toString turns the default 2 into the text "2.0".
	turnTimerWords.setText(Float.toString(Prefs.getFloat("turnTimerLength", 2)));

	for(int i=0;i<number_winning_messages;i++)
	    winningMessages[i].setText(Prefs.get("winMessage"+i, ""));	    
	winningMessagesNick.setText(Prefs.get("winningMessagesNick", ""));

	// Setting combo indexes, slider values and text can fire the change listeners and enable Apply
	// while loading. Disabling it last means Apply starts off until the user really edits
	// something.
	applyButton.setEnabled(false);
	validateUI();
    }

    /**
     * setSelected called from code fires no ActionEvent, so the per-button enabling listeners
     * don't run after a load or a restore. This re-derives the enabled state of both dependent
     * text fields from their controlling buttons.
     */
    private void validateUI() {
	perAttackDeaths.setEnabled(perAttackClick_tillDeaths.isSelected());
	turnTimerWords.setEnabled(turnTimerSwitch.isSelected());
    }


    /**
     * Creates every widget, wires it to changeActionListener or an adapter, and nests the panels.
     * GridBagLayout.setConstraints keeps its own copy of the constraints, so the code changes one
     * constraints object freely between components and each component keeps the values it had when
     * it was added.
     */
    private void initGUI() {
	JLabel l=null;

	//create frame
	prefsFrame=new SSFrame(Translator.getString("Preferences"));
	prefsFrame.setLocationID("Prefs");
	tabs = new JTabbedPane();	
	prefsPanel = new JPanel(new FlowLayout());
	winningMessagesPanel = new JPanel();
	gameOptionsPanel = new JPanel();
	GridBagConstraints c_main = new GridBagConstraints();
	GridBagLayout contentLayout = new GridBagLayout();
	GridBagConstraints c_optionContent = new GridBagConstraints(); 
	GridBagLayout gameOptionsMainContentLayout = new GridBagLayout();
	GridBagConstraints c_attacks = new GridBagConstraints();
	GridBagLayout mainAttacksLayout = new GridBagLayout();
	GridBagConstraints c_compSpeed = new GridBagConstraints();
	GridBagLayout compSpeedLayout = new GridBagLayout();

	JPanel contentPanel = new JPanel(contentLayout);
	JPanel prefsMainPanel = new JPanel(new GridLayout(1, 1));
	JPanel effectsPanel = new JPanel(gameOptionsMainContentLayout);
	JPanel attacksPanel = new JPanel(mainAttacksLayout);
	JPanel compSpeedPanel = new JPanel(compSpeedLayout);
	// p[0] holds Restore Defaults and Explanations side by side; p[1] holds Apply, Cancel and OK
	// in three columns.
	JPanel[] p = {new JPanel(new GridLayout(1, 2)),
		      new JPanel(new GridLayout(1, 3))};

	okButton=new SSButton(Translator.getString("OK"));
	applyButton=new SSButton(Translator.getString("Apply"));
	cancelButton=new SSButton(Translator.getString("Cancel"));
	restoreDefaultsButton=new SSButton(Translator.getString("RestoreDefaults"));
	explanationsButton=new SSButton(Translator.getString("Explanations"));

	okButton.setPreferredWidth(150);
	applyButton.setPreferredWidth(150);
	cancelButton.setPreferredWidth(150);
	restoreDefaultsButton.setPreferredWidth(150);
	explanationsButton.setPreferredWidth(150);

	GridBagLayout mapsLayout = new GridBagLayout();
	GridBagLayout cardsLayout = new GridBagLayout();
	GridBagLayout turnsLayout = new GridBagLayout();
	JPanel mapsPanel = new JPanel(mapsLayout); 
	JPanel cardsPanel = new JPanel(cardsLayout);
	JPanel turnsPanel = new JPanel(turnsLayout);


	GridBagLayout perAttackClickLayout = new GridBagLayout(); 
	JPanel perAttackClickPanel = new JPanel(perAttackClickLayout); 

	JPanel advanceArmsPanel = new JPanel(new GridLayout(2, 1));

	//general layout stuff
	c_main=new GridBagConstraints();
	c_main.fill=GridBagConstraints.BOTH;
	// REMAINDER ends the row, so the tabs, p[0] and p[1] stack as three full-width rows.
	c_main.weightx=1; c_main.gridwidth=GridBagConstraints.REMAINDER;
	contentPanel.setOpaque(true);
	prefsFrame.setContentPane(contentPanel);
	prefsFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	contentLayout.setConstraints(tabs, c_main);
	contentPanel.add(tabs);
	contentLayout.setConstraints(p[0], c_main);
	contentPanel.add(p[0]);
	contentLayout.setConstraints(p[1], c_main);
	contentPanel.add(p[1]);
	prefsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	// Tab order and titles; the three pages are filled further down.
	tabs.addTab(Translator.getString("Prefs"), prefsPanel);
	tabs.addTab(Translator.getString("GameOptions"), gameOptionsPanel);
	tabs.addTab(Translator.getString("WinningMessages"), winningMessagesPanel);

	// ACTION BUTTON PANELS
	JPanel okButtonPanel = new JPanel();
	okButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	okButtonPanel.add(okButton);
	JPanel cancelButtonPanel = new JPanel();
	cancelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	cancelButtonPanel.add(cancelButton);
	JPanel applyButtonPanel = new JPanel();
	applyButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	applyButtonPanel.add(applyButton);

	JPanel restoreDefaultsPanel = new JPanel();
	// The 70-pixel left and right insets on these two panels push the two buttons toward the
	// centre of p[0].
	restoreDefaultsPanel.setBorder(BorderFactory.createEmptyBorder(0, 70, 0, 0));
	restoreDefaultsPanel.add(restoreDefaultsButton);

	JPanel explanationsPanel = new JPanel();
	explanationsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 70));
	explanationsPanel.add(explanationsButton);

	p[0].add(restoreDefaultsPanel);
	p[0].add(explanationsPanel);
		
	p[1].add(applyButtonPanel);
	p[1].add(cancelButtonPanel);
	p[1].add(okButtonPanel);
		
	// Each button gets exactly one of the listener fields above.
	okButton.addActionListener(okButtonPressed);
	cancelButton.addActionListener(cancelButtonPressed);
	applyButton.addActionListener(applyButtonPressed);
	explanationsButton.addActionListener(explanationsButtonPressed);
	restoreDefaultsButton.addActionListener(restoreDefaultsButtonPressed);
				

	// PREFERENCES PANEL
	// GENERAL
	prefsMainPanel.setBorder(BorderFactory.createCompoundBorder
				      (BorderFactory.createTitledBorder
				       (Translator.getString("General")),
				       BorderFactory.createEmptyBorder(5,5,5,5)));
	updateCheck = new SSCheckBox(Translator.getString("Checkforupdatesonline"));
	updateCheck.addActionListener(changeActionListener);
	prefsMainPanel.add(updateCheck);

	effectsPanel.setBorder(BorderFactory.createCompoundBorder
			       (BorderFactory.createTitledBorder
				(Translator.getString("Effects")),
				BorderFactory.createEmptyBorder(5,5,5,5)));

	c_optionContent = new GridBagConstraints();
	c_optionContent.fill=GridBagConstraints.BOTH; 
	c_optionContent.weightx=1; 
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	JLabel l2=new JLabel(Translator.getString("Countryborderwidth")+":");
	l2.setHorizontalAlignment(SwingConstants.LEFT);
	gameOptionsMainContentLayout.setConstraints(l2, c_optionContent);
	effectsPanel.add(l2);					
	// Snapping to ticks with a minor spacing of 1 still lets any whole value from 0 to 14 be
	// chosen; the major ticks fall at 0, 7 and 14.
	countryBorderWidth = new SSSlider(0, 14);
	countryBorderWidth.setMajorTickSpacing(14/2);
	countryBorderWidth.setMinorTickSpacing(1);
	countryBorderWidth.setPaintTicks(true);
	countryBorderWidth.setSnapToTicks(true);
	countryBorderWidth.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	// Only the two ends get labels; JSlider takes Integer keys mapped to label components.
	Hashtable labelTable = new Hashtable();
	labelTable.put( new Integer(countryBorderWidth.getMinimum()), new JLabel(Translator.getString("thin")));
	labelTable.put( new Integer(countryBorderWidth.getMaximum()), new JLabel(Translator.getString("thick")));
	countryBorderWidth.setLabelTable( labelTable );
	countryBorderWidth.setPaintLabels(true);
	countryBorderWidth.addChangeListener(changeChangeListener);
	gameOptionsMainContentLayout.setConstraints(countryBorderWidth, c_optionContent);
	effectsPanel.add(countryBorderWidth);
	// A half-weight single cell, so the Explosions label sits to the left of the combo box on the
	// same row.
	c_optionContent.weightx=0.5; c_optionContent.gridwidth=1;
	l2=new JLabel(Translator.getString("Explosions")+": ");
	l2.setHorizontalAlignment(SwingConstants.CENTER);
	gameOptionsMainContentLayout.setConstraints(l2, c_optionContent);
	effectsPanel.add(l2);
	// Back to full-width rows for the combo box and the check boxes that follow.
	c_optionContent.weightx=1; c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	// The order of these entries is the meaning of the stored explosions index: 0 for none up to 4
	// for the last entry.
	DefaultComboBoxModel exp_model=new DefaultComboBoxModel();
	exp_model.addElement(Translator.getString("none"));
	exp_model.addElement(Translator.getString("few"));
	exp_model.addElement(Translator.getString("normal"));
	exp_model.addElement(Translator.getString("lots"));
	exp_model.addElement(Translator.getString("nuke'em"));
	explosions = new SSComboBox(exp_model);
	gameOptionsMainContentLayout.setConstraints(explosions, c_optionContent);
	effectsPanel.add(explosions);
	explosions.addActionListener(changeActionListener);
	fullExplosions = new SSCheckBox(Translator.getString("Fullexplosionanimations"));
	gameOptionsMainContentLayout.setConstraints(fullExplosions, c_optionContent);
	effectsPanel.add(fullExplosions);
	fullExplosions.addActionListener(changeActionListener);

	usePoofs = new SSCheckBox(Translator.getString("Poofs"));
	gameOptionsMainContentLayout.setConstraints(usePoofs, c_optionContent);
	effectsPanel.add(usePoofs);
	usePoofs.addActionListener(changeActionListener);

	useSound = new SSCheckBox(Translator.getString("Sounds"));
	gameOptionsMainContentLayout.setConstraints(useSound, c_optionContent);
	effectsPanel.add(useSound);
	useSound.addActionListener(changeActionListener);

	oneLessArmy = new SSCheckBox(Translator.getString("Showonelessarmy"));
	gameOptionsMainContentLayout.setConstraints(oneLessArmy, c_optionContent);
	effectsPanel.add(oneLessArmy);
	oneLessArmy.addActionListener(changeActionListener);

	l2=new JLabel(Translator.getString("Showcardsatstartofturn"));
	l2.setHorizontalAlignment(SwingConstants.LEFT);
	gameOptionsMainContentLayout.setConstraints(l2, c_optionContent);
	effectsPanel.add(l2);					
	// Stored as an index from 0 to 3 in the order these entries are added.
	DefaultComboBoxModel when_show_model=new DefaultComboBoxModel();
	when_show_model.addElement(Translator.getString("whenyouMUSTcashaset"));
	when_show_model.addElement(Translator.getString("whenyouhaveaset"));
	when_show_model.addElement(Translator.getString("whenyouhavecards"));
	when_show_model.addElement(Translator.getString("everyturn"));
	whenShowCards = new SSComboBox(when_show_model);
	gameOptionsMainContentLayout.setConstraints(whenShowCards, c_optionContent);
	effectsPanel.add(this.whenShowCards);
	whenShowCards.addActionListener(changeActionListener);

	//LEFT
    GridBagLayout gbLayoutPanel = new GridBagLayout();
    c_main = new GridBagConstraints();
    JPanel prefsPanelLeft = new JPanel( gbLayoutPanel );								
	c_main.fill=GridBagConstraints.BOTH; 
	c_main.weightx=1; 
	c_main.gridwidth=GridBagConstraints.REMAINDER;
	gbLayoutPanel.setConstraints(prefsMainPanel, c_main);
	prefsPanelLeft.add(prefsMainPanel);
	gbLayoutPanel.setConstraints(effectsPanel, c_main);
	prefsPanelLeft.add(effectsPanel);
	prefsPanel.add(prefsPanelLeft);

	// RIGHT
	attacksPanel.setBorder(BorderFactory.createCompoundBorder(
								  BorderFactory.createTitledBorder
								  (Translator.getString("Attacks")),
								  BorderFactory.createEmptyBorder(5,5,5,5)));
	c_attacks = new GridBagConstraints();
	c_attacks.fill=GridBagConstraints.BOTH; 
	c_attacks.weightx=1; 
	c_attacks.gridwidth=1;
	l=new JLabel(Translator.getString("Attackperclick")+": "); 
        l.setVerticalAlignment(SwingConstants.TOP);
	l.setHorizontalAlignment(SwingConstants.RIGHT);
	mainAttacksLayout.setConstraints(l, c_attacks);
	attacksPanel.add(l);
		
	// Keeps the deaths count field editable only while the till-deaths button is selected; all
	// three radio buttons share it.
	ActionListener enable_perAttackDeaths= new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    perAttackDeaths.setEnabled(perAttackClick_tillDeaths.isSelected());
		}
	    };

	// once
	c_optionContent.fill=GridBagConstraints.HORIZONTAL; c_optionContent.weightx=1; 
	// The once button takes a whole row by itself in perAttackClickPanel.
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	perAttackClick_once = new JRadioButton(Translator.getString("once"));
	perAttackClick_once.addActionListener(enable_perAttackDeaths);
	perAttackClickLayout.setConstraints(perAttackClick_once, c_optionContent);
	perAttackClickPanel.add(perAttackClick_once);
	perAttackClick_once.addActionListener(changeActionListener);
	// Single cells here, so the till button and the deaths field share one row, closed by the
	// deaths label.
	c_optionContent.gridwidth=1; 		
        //till
	perAttackClick_tillDeaths = new JRadioButton(Translator.getString("till")); //radio
	perAttackClick_tillDeaths.addActionListener(enable_perAttackDeaths); 
	perAttackClickLayout.setConstraints(perAttackClick_tillDeaths, c_optionContent);
	perAttackClickPanel.add(perAttackClick_tillDeaths);
	perAttackClick_tillDeaths.addActionListener(changeActionListener);
	
	// Three columns wide; caret movement in it enables Apply.
	perAttackDeaths = new SSTextField(3);
	perAttackClickLayout.setConstraints(perAttackDeaths, c_optionContent);
	perAttackClickPanel.add(perAttackDeaths);  
	perAttackDeaths.addCaretListener(changeCaretListener);
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER; 
	

	l2=new JLabel(" "+Translator.getString("deaths"));
	perAttackClickLayout.setConstraints(l2, c_optionContent);
	perAttackClickPanel.add(l2);
	perAttackClick_tillDead = new JRadioButton(Translator.getString("tilldead"));
	perAttackClick_tillDead.addActionListener(enable_perAttackDeaths);
	perAttackClickLayout.setConstraints(perAttackClick_tillDead, c_optionContent);
	perAttackClickPanel.add(perAttackClick_tillDead);
	perAttackClick_tillDead.addActionListener(changeActionListener);
		
	// Makes the three attack buttons mutually exclusive; the group is not kept, since it is only
	// needed for the buttons to stay linked.
	ButtonGroup group = new ButtonGroup();
	group.add(perAttackClick_once);
	group.add(perAttackClick_tillDeaths);
	group.add(perAttackClick_tillDead);
		
	c_attacks.gridwidth=GridBagConstraints.REMAINDER;
	mainAttacksLayout.setConstraints(perAttackClickPanel, c_attacks);
	attacksPanel.add(perAttackClickPanel);
	// An empty label works as a blank row between the two groups of options.
	l=new JLabel(" ");//newline
	mainAttacksLayout.setConstraints(l, c_attacks);
	attacksPanel.add(l);
	l=new JLabel(Translator.getString("Advancearmies")+": ");
        l.setVerticalAlignment(SwingConstants.TOP);
	l.setHorizontalAlignment(SwingConstants.RIGHT);
	c_attacks.gridwidth=1;
	mainAttacksLayout.setConstraints(l, c_attacks);
	attacksPanel.add(l);


	// AdvanceArms	
	armyAdvancement_manually = new JRadioButton(Translator.getString("manually"));
	// Two-row grid, so the two advancement buttons stack vertically.
	advanceArmsPanel.add(armyAdvancement_manually);
	armyAdvancement_manually.addActionListener(changeActionListener);
	
	armyAdvancement_automatically = new JRadioButton(Translator.getString("automatically"));
	advanceArmsPanel.add(armyAdvancement_automatically);
	armyAdvancement_automatically.addActionListener(changeActionListener);

	// The variable is reused for a second, separate exclusive group.
	group = new ButtonGroup();
	group.add(armyAdvancement_manually);
	group.add(armyAdvancement_automatically);

	mainAttacksLayout.setConstraints(advanceArmsPanel, c_attacks);
	attacksPanel.add(advanceArmsPanel);


	// COMPUTER SPEED
	compSpeedPanel.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder
		(Translator.getString("ComputerSpeed(hostcontrolled)")),
	        BorderFactory.createEmptyBorder(5,5,5,5)));				

	c_compSpeed = new GridBagConstraints();
	c_compSpeed.fill=GridBagConstraints.BOTH;
	c_compSpeed.weightx=1;
	c_compSpeed.gridwidth=GridBagConstraints.REMAINDER;
	l2 = new JLabel(Translator.getString("Computerplayerspeed")+":");
	l2.setHorizontalAlignment(SwingConstants.LEFT);
	compSpeedLayout.setConstraints(l2, c_compSpeed);
	compSpeedPanel.add(l2);

	// 400 is the value used by default in getPreferences and in restoreDefaultsPrefs.
	agentDelay = new SSSlider(10, 1000);
	agentDelay.setMajorTickSpacing(250);
	agentDelay.setMinorTickSpacing(50);
	agentDelay.setPaintTicks(true);
	agentDelay.setSnapToTicks(true);
	agentDelay.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
	labelTable = new Hashtable();
	labelTable.put( new Integer(agentDelay.getMinimum()), new JLabel(Translator.getString("fast")));
	labelTable.put( new Integer(agentDelay.getMaximum()), new JLabel(Translator.getString("slow")) );
	agentDelay.setLabelTable( labelTable );
		
	agentDelay.setPaintLabels(true);
	agentDelay.addChangeListener(changeChangeListener);
	compSpeedLayout.setConstraints(agentDelay, c_compSpeed);
	compSpeedPanel.add(agentDelay);
		
	// Sits under the slider inside the same computer speed box.
	noHumanSpeedup = new SSCheckBox(Translator.getString("Speedupwhenallhumansaredead"));
	compSpeedLayout.setConstraints(noHumanSpeedup, c_compSpeed);
	compSpeedPanel.add(noHumanSpeedup);
	noHumanSpeedup.addActionListener(changeActionListener);

	//RIGHT
	GridBagLayout gbLayoutPanel1 = new GridBagLayout();
	JPanel prefsPanelRight = new JPanel( gbLayoutPanel1 );
	c_main = new GridBagConstraints();
	c_main.fill=GridBagConstraints.BOTH;
	c_main.weightx=1.0;
	c_main.gridwidth=GridBagConstraints.REMAINDER;
	gbLayoutPanel1.setConstraints( attacksPanel, c_main );
	prefsPanelRight.add(attacksPanel);
        l=new JLabel(" ");
	gbLayoutPanel1.setConstraints( l, c_main );
	prefsPanelRight.add(l);
	gbLayoutPanel1.setConstraints( compSpeedPanel, c_main );
	prefsPanelRight.add(compSpeedPanel);
	prefsPanel.add(prefsPanelRight);

	// GAME OPTIONS
	// MAPS..............
	// MAPS PANEL
	mapsPanel.setBorder(BorderFactory.createCompoundBorder(
                     BorderFactory.createTitledBorder
                     (Translator.getString("Maps")),
                     BorderFactory.createEmptyBorder(5,5,5,5)));
	// Builds the Game Options tab: Maps and Cards on the left, Turns on the right.
	c_optionContent = new GridBagConstraints();
	c_optionContent.fill=GridBagConstraints.HORIZONTAL;
	c_optionContent.weightx=3;
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	cycleSaved = new SSCheckBox(Translator.getString("Cyclesavedboards"));
	// Enables the folder option only while saved boards are cycled; this listener is added before
	// the change listener, so it runs on user clicks only.
	cycleSaved.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		cycleInsideFolders.setEnabled(cycleSaved.isSelected());
	    }
	});
	cycleSaved.addActionListener(changeActionListener);
	mapsLayout.setConstraints(cycleSaved, c_optionContent);
	mapsPanel.add(cycleSaved);
	c_optionContent.gridwidth=1;
	c_optionContent.weightx=1;
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	c_optionContent.weightx=2;
	// It starts enabled; only clicks on cycleSaved change its enabled state.
	cycleInsideFolders = new SSCheckBox(Translator.getString("Cycleinsidefolders"));

	mapsLayout.setConstraints(cycleInsideFolders, c_optionContent);
	mapsPanel.add(cycleInsideFolders);
	cycleInsideFolders.addActionListener(changeActionListener);

	// CARDS PANEL
	cardsPanel.setBorder(BorderFactory.createCompoundBorder(
                     BorderFactory.createTitledBorder
                     (Translator.getString("Cards")),
                     BorderFactory.createEmptyBorder(5,5,5,5)));
	// Fresh constraints for the cards box; every check box takes a full row.
	c_optionContent = new GridBagConstraints();
	c_optionContent.fill=GridBagConstraints.BOTH; c_optionContent.weightx=1;
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	useCards = new SSCheckBox(Translator.getString("Usecards"));
	cardsLayout.setConstraints(useCards, c_optionContent);
	cardsPanel.add(useCards);
	useCards.addActionListener(changeActionListener);

	cardTransfer = new SSCheckBox(Translator.getString("Transfercardstoconqueringplayer"));
	cardsLayout.setConstraints(cardTransfer, c_optionContent);
	cardsPanel.add(cardTransfer);
	cardTransfer.addActionListener(changeActionListener);

	immediateCardCash = new SSCheckBox(Translator.getString("Forceimmediatecashfor5ormore"));
	cardsLayout.setConstraints(immediateCardCash, c_optionContent);
	cardsPanel.add(immediateCardCash);
	immediateCardCash.addActionListener(changeActionListener);

	// The label takes one cell and the card sequence combo fills the rest of the row.
	c_optionContent.gridwidth=1;
	l = new JLabel(Translator.getString("Cardsequence")+":"); 
	l.setHorizontalAlignment(SwingConstants.CENTER);
	cardsLayout.setConstraints(l, c_optionContent);
	cardsPanel.add(l);
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	DefaultComboBoxModel cs_model=new DefaultComboBoxModel();
	// One entry per element of CardSequence.sequences, so the stored cardSequence index points
	// into that array.
	for(int i=0; i<CardSequence.sequences.length; i++)
	    cs_model.addElement(CardSequence.sequences[i]);
	cardSequence = new SSComboBox(cs_model);
	cardsLayout.setConstraints(cardSequence, c_optionContent);
	cardsPanel.add(cardSequence);
	cardSequence.addActionListener(changeActionListener);

	// TURNS PANEL
	turnsPanel.setBorder(BorderFactory.createCompoundBorder(
	       BorderFactory.createTitledBorder("Turns"),
               BorderFactory.createEmptyBorder(5,5,5,5)));
	// Alignment hints for the Turns box and, below, for the tab panels.
	turnsPanel.setAlignmentX(1.0f);
	c_optionContent = new GridBagConstraints();
	c_optionContent.fill=GridBagConstraints.BOTH; c_optionContent.weightx=1;
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;

	randomStartingPlayer = new SSCheckBox(Translator.getString("Randomstartingorder"));
	turnsLayout.setConstraints(randomStartingPlayer, c_optionContent);
	turnsPanel.add(randomStartingPlayer);
	randomStartingPlayer.addActionListener(changeActionListener);

	turnTimerSwitch = new SSCheckBox(Translator.getString("Turntimelimit"));
	// Keeps the minutes field editable only while the time limit is switched on.
	turnTimerSwitch.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		turnTimerWords.setEnabled(turnTimerSwitch.isSelected());
	    }
	});

	turnsLayout.setConstraints(turnTimerSwitch, c_optionContent);
	turnsPanel.add(turnTimerSwitch);
	turnTimerSwitch.addActionListener(changeActionListener);

	// A blank label indents the minutes field under the check box, followed by the field and its
	// unit label on the same row.
	c_optionContent.gridwidth=1;
	l = new JLabel("   "); 
	turnsLayout.setConstraints(l, c_optionContent);
	turnsPanel.add(l);

	c_optionContent.gridwidth=1;
	// Two columns wide; its text is parsed as a float when published.
	turnTimerWords = new SSTextField(2);
	turnsLayout.setConstraints(turnTimerWords, c_optionContent);
	turnsPanel.add(turnTimerWords);
	turnTimerWords.addCaretListener(changeCaretListener);

	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	l = new JLabel("  "+Translator.getString("minutes(0.5minimum)"));
	turnsLayout.setConstraints(l, c_optionContent);
	turnsPanel.add(l);

	//LEFT 
	GridBagLayout gbLayoutPanel2 = new GridBagLayout();
	JPanel gameOptionsPanelLeft = new JPanel( gbLayoutPanel2 );
	c_main = new GridBagConstraints();
	c_main.fill=GridBagConstraints.BOTH; 
	c_main.weightx=1.0;
	c_main.gridwidth=GridBagConstraints.REMAINDER;
	gbLayoutPanel2.setConstraints( mapsPanel, c_main );
	gameOptionsPanelLeft.add(mapsPanel);
	l = new JLabel(" "); 
	gbLayoutPanel2.setConstraints( l, c_main );
	gameOptionsPanelLeft.add(l);
	gbLayoutPanel2.setConstraints(cardsPanel, c_main );
	gameOptionsPanelLeft.add(cardsPanel);
	
	//RIGHT
	JPanel gameOptionsPanelRight = new JPanel( );
	gameOptionsPanelRight.add(turnsPanel);
	
	// Puts the left and right columns side by side with equal weight.
	GridBagLayout gbLayoutPanel3 = new GridBagLayout();
	JPanel gameOptionsContentPanel = new JPanel(gbLayoutPanel3);
	c_main = new GridBagConstraints();
	c_main.fill=GridBagConstraints.HORIZONTAL;
	c_main.weightx=1.0;
	c_main.gridwidth=1;

	gbLayoutPanel3.setConstraints(gameOptionsPanelLeft, c_main);
	gameOptionsContentPanel.add(gameOptionsPanelLeft);
	gbLayoutPanel3.setConstraints(gameOptionsPanelRight, c_main);
	gameOptionsContentPanel.add(gameOptionsPanelRight);	

	GridBagLayout contentLayout2 = new GridBagLayout();
	JPanel gameOptionsContent = new JPanel( contentLayout2 );
	c_optionContent=new GridBagConstraints();
	c_optionContent.fill=GridBagConstraints.HORIZONTAL; 
	c_optionContent.weightx=1; 
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	l = new JLabel(" ");
	contentLayout2.setConstraints(l, c_optionContent);
	gameOptionsContent.add( l );//space

	// A bold heading over the game options, added between two blank rows.
	l = new JLabel(Translator.getString("Changestotheseoptionsonlytakeeffectinthenextgame"));
	l.setHorizontalAlignment(SwingConstants.CENTER);
	l.setVerticalAlignment(SwingConstants.CENTER);
	l.setFont(new Font(l.getFont().getFontName(), Font.BOLD, 12));
	contentLayout2.setConstraints(l, c_optionContent);
	gameOptionsContent.add( l );

	l = new JLabel(" ");//space
	contentLayout2.setConstraints(l, c_optionContent);
	gameOptionsContent.add( l );
	    
	contentLayout2.setConstraints( gameOptionsContentPanel, c_optionContent);
	gameOptionsContent.add( gameOptionsContentPanel );
	//finish tab
	gameOptionsPanel.setAlignmentY(1.0f);
	// The finished content goes into the Game Options tab page.
	gameOptionsPanel.add(gameOptionsContent);

	// WINNING MESSAGES TAB
	//define layout
	GridBagLayout gridBagMessages = new GridBagLayout();
	// Winning messages tab: a heading, the message fields indented by a blank cell, then the
	// nickname field indented the same way.
	JPanel winningMessagesContent = new JPanel(gridBagMessages);
	c_optionContent=new GridBagConstraints();
	c_optionContent.fill=GridBagConstraints.HORIZONTAL; 
	c_optionContent.weightx=10; 
	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;

	JLabel l_desc = new JLabel(Translator.getString("Entersomemessagestosaytootherplayerswhenyouwin")+":");
	l_desc.setFont(new Font(l_desc.getFont().getFontName(),
			      Font.PLAIN, 14));
	gridBagMessages.setConstraints(l_desc, c_optionContent);
	winningMessagesContent.add( l_desc );

	l = new JLabel(" ");//space
	gridBagMessages.setConstraints(l, c_optionContent);
	winningMessagesContent.add( l );

	// A weight of 2 for the blank cell against 8 for the fields gives the indent.
	c_optionContent.gridwidth=1;
	c_optionContent.weightx=2;
	l = new JLabel(" ");
	gridBagMessages.setConstraints(l, c_optionContent);
	winningMessagesContent.add( l );

	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	c_optionContent.weightx=8;
	// One single-column grid row per message field.
	winningMessages = new SSTextField[number_winning_messages];
	JPanel winGrid = new JPanel(new GridLayout(number_winning_messages,1));
	// a message field is only enabled once the fields before it hold text
	CaretListener enableListener = new CaretListener() {
	    // Finds which field fired, then enables the next field when this one has text, or mirrors
	    // the field after the next when it is empty. The finally block then disables every empty
	    // field that follows another empty field.
	    public void caretUpdate(CaretEvent e) {
		// The listener is added only to the message fields, so the loop always finds a match.
		int index=0;
		for(int j=0;j<winningMessages.length;j++)
		    if(e.getSource()==winningMessages[j])
			index=j;
		try	{
		    // The last field has no next field to enable, but returning here still runs the
		    // finally block.
		    if(index>=winningMessages.length-1) return;
		    String text=((SSTextField)e.getSource()).getText();
		    // Empty text: for fields 0 to 4 the next field copies the enabled state of the one
		    // after it; for field 5, field 6 stays enabled only if it holds text. Non-empty text
		    // always enables the next field.
		    if(text.equals(""))
		    if(index<winningMessages.length-2)
		    	winningMessages[index+1].setEnabled(winningMessages[index+2].isEnabled());
		    else
			winningMessages[index+1].setEnabled(!winningMessages[index+1].getText().equals(""));
		    else 
			winningMessages[index+1].setEnabled(true);			
		} finally {
		    // Walks back from the last pair and stops at the first pair that isn't both empty.
		    // With text in fields 0 and 1 only, fields 3 to 6 end up disabled and field 2 stays as
		    // set above, giving the user exactly one empty field to type in next.
		    for(int j=winningMessages.length-2;j>=0;j--)
			if(winningMessages[j].getText().equals("") && winningMessages[j+1].getText().equals(""))
			    winningMessages[j+1].setEnabled(false);
			else break;
		}
	    }
	};
	// Both caret listeners go on every field: enableListener manages the enabled states, and
	// changeCaretListener enables Apply.
	for(int i=0; i<number_winning_messages; i++) {
	    winningMessages[i] = new SSTextField(20);
	    winningMessages[i].addCaretListener(enableListener);
	    winningMessages[i].addCaretListener(changeCaretListener);
	    winGrid.add(winningMessages[i]);
	}
	// Takes the rest of the row after the blank indent cell.
	gridBagMessages.setConstraints(winGrid, c_optionContent);
	winningMessagesContent.add(winGrid);

	l = new JLabel(" ");//space
	gridBagMessages.setConstraints(l, c_optionContent);
	winningMessagesContent.add( l );

	// Back to full-width rows for the nickname heading and its spacer.
	c_optionContent.weightx=10;

	l = new JLabel(Translator.getString("Onlyusethesemessageswhenplayingwiththenickname")+":");
	l.setFont(new Font(l.getFont().getFontName(), Font.PLAIN, 14));
	gridBagMessages.setConstraints(l, c_optionContent);
	winningMessagesContent.add( l );

	l = new JLabel(" ");//space
	gridBagMessages.setConstraints(l, c_optionContent);
	winningMessagesContent.add( l );

	// Same 2 to 8 split as the message fields, so the nickname field lines up with them.
	c_optionContent.gridwidth=1;
	c_optionContent.weightx=2;

	l = new JLabel(" ");//space
	gridBagMessages.setConstraints(l, c_optionContent);
	winningMessagesContent.add( l );

	c_optionContent.gridwidth=GridBagConstraints.REMAINDER;
	c_optionContent.weightx=8;
        // Stored under winningMessagesNick; typing in it enables Apply like the other fields.
        winningMessagesNick = new SSTextField(15);
	gridBagMessages.setConstraints(winningMessagesNick, c_optionContent);
	winningMessagesContent.add(winningMessagesNick);
	winningMessagesNick.addCaretListener(changeCaretListener);
	//finish
	winningMessagesPanel.setAlignmentX(2.0f);
	winningMessagesPanel.add(winningMessagesContent);

	//set initial frame setting
	for(int i=1; i<winningMessages.length; i++) winningMessages[i].setEnabled(false);
	// Starting state: only the first message field is open and there is nothing to apply.
	applyButton.setEnabled(false);
	// on the Mac the frame gets the common menu bar
	if(SS.isMacintosh) {	    
	    // On Mac the common menu bar is attached to this frame too.
	    prefsFrame.setJMenuBar(LuxController.getInstance().makeCommonMenuBar(prefsFrame));
	}
	//pack
	prefsFrame.pack();		
    }

    /**
     * Reloads every widget from Prefs before each showing, so the window always opens with the
     * stored values. OK is made the default button, so Enter triggers it.
     */
    public void showFrame() 
    {
	getPreferences();
	prefsFrame.show();
	prefsFrame.getRootPane().setDefaultButton(okButton);
    }

    /**
     * Entry point for opening the window: creates the single instance on first use and reuses it
     * after.
     */
    public static void show() 
    {
	if(instance==null) instance=new PrefsController();
	instance.showFrame();
    }

    /**
     * Sets each widget to the same value getPreferences uses as its default. Border width and
     * delay are pushed to LuxView and LuxWorld at once, while everything else waits for Apply.
     */
    public void restoreDefaultsPrefs() {
	updateCheck.setSelected(true);

	agentDelay.setValue(400);
	LuxWorld.setDelay(agentDelay.getValue());

	// 14/2 gives 7, the middle of the slider, matching the default in getPreferences.
	countryBorderWidth.setValue(14/2);
	LuxView.setBorderWidth(countryBorderWidth.getValue());

	perAttackDeaths.setText(Integer.toString(5));
	perAttackClick_once.setSelected(true);
	armyAdvancement_manually.setSelected(true);
	whenShowCards.setSelectedIndex(1);
	explosions.setSelectedIndex(2);
	noHumanSpeedup.setSelected(true);
	usePoofs.setSelected(false);
	fullExplosions.setSelected(true);
	oneLessArmy.setSelected(true);
	useSound.setSelected(true);

	randomStartingPlayer.setSelected(true);
	turnTimerSwitch.setSelected(false);
	// Written as "2" here, while getPreferences shows the same default as "2.0"; both parse to 2.0
	// when published.
	turnTimerWords.setText(Integer.toString(2));

	useCards.setSelected(true);
	cardSequence.setSelectedIndex(0);
	cardTransfer.setSelected(true);
	immediateCardCash.setSelected(false);
	cycleSaved.setSelected(false);
	cycleInsideFolders.setSelected(true);
	// Needed because these setters fire no ActionEvent, so the enabling listeners would not
	// otherwise update the two dependent fields.
	validateUI();
    }
}
