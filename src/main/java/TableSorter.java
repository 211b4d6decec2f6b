import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another TableModel sorted by one column. A header click sorts by that
 * column; a second click on it reverses the order. The sort is saved in Prefs under prefsKey as
 * "column,1" (ascending) or "column,-1" (descending); "" means unsorted.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{
	private String prefsKey;
	private TableModel model;
	private JTableHeader header;
	private int sortColumn = -1;
	private int direction = 1;
	private Integer[] viewToModel = new Integer[0];

	public TableSorter (String prefsKey, TableModel model)
	{
		this.prefsKey = prefsKey;
		this.model = model;
		model.addTableModelListener(this);
		sort();
	}

	public void setTableHeader (JTableHeader h)
	{
		header = h;
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columns = header.getColumnModel();
				int viewColumn = columns.getColumnIndexAtX(e.getX());
				if (viewColumn != -1)
					sortByColumn(columns.getColumn(viewColumn).getModelIndex());
			}
		});
	}

	/** Restores a sort saved under the prefs key; "" means unsorted. */
	public void setSortings (String saved)
	{
		sortColumn = -1;
		direction = 1;
		try {
			if (saved.length() > 0) {
				int comma = saved.indexOf(',');
				sortColumn = Integer.parseInt(saved.substring(0, comma));
				direction = Integer.parseInt(saved.substring(comma + 1)) < 0 ? -1 : 1;
			}
		} catch (Exception e) {
			sortColumn = -1;
		}
		sort();
		fireTableDataChanged();
	}

	/** What a header click does: sort by the column, or reverse if it is already the sort column. */
	void sortByColumn (int column)
	{
		if (column == sortColumn)
			direction = -direction;
		else {
			sortColumn = column;
			direction = 1;
		}
		Prefs.put(prefsKey, sortColumn + "," + direction);
		sort();
		fireTableDataChanged();
	}

	/** The model row shown at the given view row. */
	public int modelIndex (int viewRow)
	{
		return viewToModel[viewRow].intValue();
	}

	private void sort ()
	{
		Integer[] rows = new Integer[model.getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Integer(i);
		if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
			Arrays.sort(rows, new Comparator() {
				public int compare(Object a, Object b) {
					return direction * compareCells(model.getValueAt(((Integer) a).intValue(), sortColumn),
						model.getValueAt(((Integer) b).intValue(), sortColumn));
				}
			});
		}
		viewToModel = rows;
	}

	private static int compareCells (Object a, Object b)
	{
		if (a == null || b == null)
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	/** The model changed: re-sort and pass the change on. */
	public void tableChanged (TableModelEvent e)
	{
		sort();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
		// The column names may have changed too; the header keeps its first texts otherwise.
		if (header != null) {
			TableColumnModel columns = header.getColumnModel();
			for (int i = 0; i < columns.getColumnCount(); i++)
				columns.getColumn(i).setHeaderValue(getColumnName(columns.getColumn(i).getModelIndex()));
			header.repaint();
		}
	}

	public int getRowCount ()
	{
		return viewToModel.length;
	}

	public int getColumnCount ()
	{
		return model.getColumnCount();
	}

	public String getColumnName (int column)
	{
		return model.getColumnName(column);
	}

	public Class getColumnClass (int column)
	{
		return model.getColumnClass(column);
	}

	public Object getValueAt (int row, int column)
	{
		return model.getValueAt(modelIndex(row), column);
	}
}
