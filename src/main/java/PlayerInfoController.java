/*
 * Serves as the table model behind the player info window, with one row per seat. The constructor
 * builds a JTable over this model, adds the custom renderer and puts the table in a frame. Cells
 * are not stored: getValueAt reads control.ops and control.stats each time it is called. So after
 * show() swaps in a new controller, refresh() only has to tell the table to redraw.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The player info window: one row per seat with colour, name, type, countries, armies, income
 * and cards; seats that are out are greyed by CustomTableCellRenderer.
 */
public class PlayerInfoController extends AbstractTableModel
{
	/**
	 * When set, a row whose seat is not below the number of player names shows blank cells.
	 */
	int[] playerPositions;	// table row -> seat; null means row == seat
	private GameController control;
	private SSFrame window;
	private JTable table;
	private static final String[] columns = { "", "Name", "Agent", "Countries", "Armies", "Income", "Cards" };

	public PlayerInfoController(GameController control)
	{
		this.control = control;
		table = new JTable(this);
		table.setDefaultRenderer(Object.class, new CustomTableCellRenderer(this, control));
		table.getColumnModel().getColumn(0).setMaxWidth(24);
		// The column widths come to 460 pixels and six rows show before the table scrolls.
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(460, 6*table.getRowHeight()));

		window = new SSFrame(Translator.getString("PlayerInfo"));
		window.setLocationID("playerInfo");
		window.getContentPane().add(new JScrollPane(table));
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Only a close by the user clears this preference; hide() leaves it as it is.
				Prefs.putBoolean("playerInfoWasOpen", false);
			}
		});
		window.pack();
	}

	public void show(GameController control, boolean userInitiated)
	{
		this.control = control;
		refresh();
		// An automatic call on a window that is already visible only refreshes it, so the window
		// is not brought to the front again.
		if (userInitiated || !window.isVisible()) window.show();
	}

	void hide()
	{
		window.hide();
	}

	// redraw the rows (any thread)
	void refresh()
	{
		// Posted to the event thread, so that game threads can call refresh without touching Swing
		// directly.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}

	public int getRowCount()
	{
		LuxOptions ops = control.ops;
		// Before any game options exist, the table has no rows.
		return ops == null ? 0 : ops.playerNames.length;
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	public String getColumnName(int column)
	{
		return column == 0 ? "" : Translator.getString(columns[column]);
	}

	public Object getValueAt(int row, int column)
	{
		LuxOptions ops = control.ops;
		Stats stats = control.stats;
		// A row number is mapped to a seat, and a missing or out-of-range seat gives blank cells.
		int player = (playerPositions == null ? row : playerPositions[row]);
		if (ops == null || stats == null || player >= ops.playerNames.length) return "";
		switch (column) {
			case 1: return ops.playerNames[player];
			case 2: return ops.playerTypes[player];
			case 3: return Integer.valueOf(stats.getOwned(player));
			case 4: return Integer.valueOf(stats.getArmies(player));
			case 5: return Integer.valueOf(stats.getIncome(player));
			case 6: return Integer.valueOf(stats.getCards(player));
		}
		// Column 0 and any unknown column give an empty string.
		return "";
	}
}
