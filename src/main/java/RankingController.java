/*
 * Shows one record-book window whose table lists game statistics per player name or per agent,
 * read from Prefs, and lets the user switch between the two views or delete one view's records.
 * The class is both the table model and the button listener. A button press reaches switchRankings
 * or clearRankings, which rebuild rows in setupData and then fire a table refresh. The current
 * view lives in byName and is saved under rankByName.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class RankingController extends AbstractTableModel implements ActionListener {
	private SSFrame rankingsWindow;
	private SSTable rankingsTableView;
	private SSButton switchButton, clearButton;
	String lastId;
	/**
	 * Mirrors the size of rows and is what getRowCount reports; setupData resets both together.
	 */
	private int numberRows;
	private boolean byName = true;
	/**
	 * Each element is an Object[] of seven cells in the order of keys: name, played, won and lost,
	 * then three Floats.
	 */
	private Vector rows;
	private static RankingController singleton;
	/**
	 * Column headers; switchRankings overwrites the first entry with the Name or Agent label
	 * whenever the view changes.
	 */
	String[] keys = { Translator.getString("Name"), Translator.getString("Played"),
						 Translator.getString("Won"),
						 Translator.getString("Lost"),
						 Translator.getString("Percentage"),
						 Translator.getString("Rounds"),
						 Translator.getString("Place") };
	/**
	 * Builds the window on first use only; later calls reuse it and just reload and redisplay it.
	 */
	public static void show() {
		if (singleton == null)
			singleton = new RankingController();
		singleton.showRankings(singleton);
	}
	private RankingController() {
		rankingsWindow = new SSFrame(Translator.getString("TheLuxRecordBook"));
		rankingsWindow.setLocationID("recordBook");
		rankingsWindow.setJMenuBar(LuxController.getInstance().makeCommonMenuBar(rankingsWindow));
		// The table views this model through the sorter, whose saved order is read back from the
		// RankingControllerSortOrder preference.
		TableSorter sorter = new TableSorter("RankingControllerSortOrder", this);
		rankingsTableView = new SSTable(sorter);
		sorter.setTableHeader(rankingsTableView.getTableHeader());
		sorter.setSortings(Prefs.get("RankingControllerSortOrder", ""));
		JScrollPane scrollpane = new JScrollPane(rankingsTableView);
		rankingsTableView.setColumnWidth(0, 120);
		rankingsTableView.setColumnWidth(1, 60);
		rankingsTableView.setColumnWidth(2, 60);
		rankingsTableView.setColumnWidth(3, 60);
		rankingsTableView.setColumnWidth(4, 75);
		rankingsTableView.setColumnWidth(5, 60);
		rankingsTableView.setColumnWidth(6, 60);
		// The placeholder labels are replaced by switchRankings, which showRankings always runs
		// before the window is shown.
		switchButton = new SSButton("foo");
		switchButton.setActionCommand("switch");
		switchButton.addActionListener(this);
		clearButton = new SSButton("foo");
		clearButton.setActionCommand("clear");
		clearButton.addActionListener(this);
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bottom.add(switchButton);
		bottom.add(clearButton);
		JLabel infoLabel = new JLabel(Translator.getString("sortingString"));
		infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel rootPane = new JPanel(new BorderLayout());
		rootPane.add(infoLabel, "North");
		rootPane.add(scrollpane, "Center");
		rootPane.add(bottom, "South");
		rootPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		rankingsWindow.setContentPane(rootPane);
	}

	public void showRankings(Object sender) {
		lastId = null;
		// Stores the inverse of the saved view because switchRankings flips byName first: a saved
		// true gives false here and true again after the switch, which also loads the rows and the
		// button labels.
		byName = !Prefs.getBoolean("rankByName", false);
		switchRankings(this);
		int min_height = 125;
		// Fits the window to the table: a preferred table height of 30 gives 105, which is raised
		// to the 125 minimum; the width stays at the content pane's preferred width.
		int height = (int) rankingsTableView.getPreferredSize().getHeight() + 75;
		if (height < min_height) height = min_height;
		((JComponent) rankingsWindow.getContentPane()).setPreferredSize(new Dimension((int) rankingsWindow.getContentPane().getPreferredSize().getWidth(), height));
		rankingsWindow.pack();
		rankingsWindow.show();
	}

	/**
	 * Rebuilds rows from the Prefs keys of the current view only; if the key list cannot be read
	 * it prints the error and returns, leaving rows and numberRows as they were.
	 */
	private void setupData() {
		String[] all;
		try {
			all = Prefs.prefs.keys();
		} catch (Throwable t) {
			System.out.println("Lux -> record book error: " + t);
			return;
		}
		rows = new Vector();
		numberRows = 0;
		if (byName) {
			for (int i = 0; i < all.length; i++) {
				String key = all[i];
				// nameGamesPlayed_ is 16 characters, so substring(16) yields the name; a name is
				// listed only if its games-played key exists.
				if (key.startsWith("nameGamesPlayed_")) {
					String name = key.substring(16);
					int played = Prefs.getInt(key, 0);
					int won = Prefs.getInt("nameGamesWon_" + name, 0);
					int lost = played - won;
					float percent = (float) (100 * won) / played;
					// Rounds and place are averaged over the games recorded with the newer
					// statistics; that count defaults to 1 when absent, so a missing key shows the
					// raw total.
					float newStatsGames = Prefs.getInt("nameNewStatsGamesRecorded_" + name, 1);
					float rounds = (float) Prefs.getInt("nameRoundsTotal_" + name, 0) / newStatsGames;
					float place = (float) Prefs.getInt("namePlacementTotal_" + name, 0) / newStatsGames;
					numberRows++;
					// Each float goes through nice and is parsed back, so a cell holds at most one
					// decimal.
					Object[] obs = { name, new Integer(played), new Integer(won), new Integer(lost), new Float(nice(percent)), new Float(nice(rounds)), new Float(nice(place)) };
					rows.add(obs);
				}
			}
		} else {
			for (int i = 0; i < all.length; i++) {
				String key = all[i];
				if (key.startsWith("agentGamesPlayed_")) {
					// agentGamesPlayed_ is 17 characters; this branch mirrors the name branch
					// using the agent key family.
					String name = key.substring(17);
					int played = Prefs.getInt(key, 0);
					int won = Prefs.getInt("agentGamesWon_" + name, 0);
					int lost = played - won;
					float percent = (float) (100 * won) / played;
					float newStatsGames = Prefs.getInt("agentNewStatsGamesRecorded_" + name, 1);
					float rounds = (float) Prefs.getInt("agentRoundsTotal_" + name, 0) / newStatsGames;
					float place = (float) Prefs.getInt("agentPlacementTotal_" + name, 0) / newStatsGames;
					Object[] obs = { name, new Integer(played), new Integer(won),
										 new Integer(lost),
										 new Float(nice(percent)),
										 new Float(nice(rounds)),
										 new Float(nice(place)) };
					rows.add(obs);
					numberRows++;
				}
			}
		}
	}

	/**
	 * Flips the view, saves it, relabels the first column and both buttons, then reloads the rows
	 * and notifies the table.
	 */
	public void switchRankings(Object sender) {
		byName = !byName;
		lastId = null;
		Prefs.putBoolean("rankByName", byName);
		if (byName) {
			keys[0] = Translator.getString("Name");
			switchButton.setText(Translator.getString("ViewByAgent"));
			clearButton.setText(Translator.getString("ClearNameRecords"));
		} else {
			keys[0] = Translator.getString("Agent");
			switchButton.setText(Translator.getString("ViewByName"));
			clearButton.setText(Translator.getString("ClearAgentRecords"));
		}
		setupData();
		fireTableDataChanged();
	}
	/**
	 * After confirmation, deletes all five keys for each entry in the current view only, then
	 * reloads the table.
	 */
	public void clearRankings(Object sender) {
		String message;
		if (byName)
			message = Translator.getString("ClearNameQuestion");
		else
			message = Translator.getString("ClearAgentQuestion");
		// 0 is the value of JOptionPane.YES_OPTION; any other answer leaves the records untouched.
		if (SSOptionPane.showConfirmDialog(rankingsWindow, message, Translator.getString("ClearRecords"), JOptionPane.YES_NO_OPTION) == 0) {
			String[] all;
			try {
				all = Prefs.prefs.keys();
			} catch (Throwable t) {
				System.out.println("Lux -> error clearing the record book: " + t);
				return;
			}
			for (int i = 0; i < all.length; i++) {
				String key = all[i];
				if (byName && key.startsWith("nameGamesPlayed_")) {
					String name = key.substring(16);
					Prefs.remove(key);
					Prefs.remove("nameGamesWon_" + name);
					Prefs.remove("nameNewStatsGamesRecorded_" + name);
					Prefs.remove("nameRoundsTotal_" + name);
					Prefs.remove("namePlacementTotal_" + name);
				} else if (!byName && key.startsWith("agentGamesPlayed_")) {
					String name = key.substring(17);
					Prefs.remove(key);
					Prefs.remove("agentGamesWon_" + name);
					Prefs.remove("agentNewStatsGamesRecorded_" + name);
					Prefs.remove("agentRoundsTotal_" + name);
					Prefs.remove("agentPlacementTotal_" + name);
				}
			}
			setupData();
			fireTableDataChanged();
		}
	}

	/**
	 * Rounds to one decimal and returns text: 66.666 gives 667 / 10 = 66.7, while 50.0 equals its
	 * rounded int and gives 50.
	 */
	String nice(float number) {
		int intValue = Math.round(number);
		if (intValue == number)
			return "" + intValue;
		return "" + Math.round(number * 10) / 10f;
	}

	public int getRowCount() {
		return numberRows;
	}

	public int getColumnCount()
	{
		return keys.length;
	}

	public String getColumnName(int col)
	{
		return keys[col];
	}

	public Object getValueAt(int row, int col)
	{
		return ((Object[])rows.get(row))[col];
	}

	public Class getColumnClass(int columnIndex)
	{
		if (rows.size() > 1)
			return ((Object[])rows.get(1))[columnIndex].getClass();
		else
			return Object.class;
	}
	/**
	 * Dispatches on the action commands set in the constructor; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("clear".equals(e.getActionCommand()))
			clearRankings(this);
		else if ("switch".equals(e.getActionCommand()))
			switchRankings(this);
	}
}
