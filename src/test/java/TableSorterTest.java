/*
 * Checks that TableSorter sorts a wrapped table model by a column, maps view rows back to model
 * rows, and saves its sort order in Prefs under the key it is given.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class TableSorterTest
{
	@Test
	void sortsAndMapsRows()
	{
		DefaultTableModel model = new DefaultTableModel(new Object[][] {
			{ "b", Integer.valueOf(10) }, { "c", Integer.valueOf(2) }, { "a", Integer.valueOf(33) } },
			new Object[] { "Name", "Played" });
		TableSorter sorter = new TableSorter("TableSorterTestOrder", model);
		assertEquals("b", sorter.getValueAt(0, 0));

		sorter.sortByColumn(1);
		// Sorting by Played gives 2, 10, 33, so view row 0 is model row 1 and the order is saved
		// as "1,1"; a second sort reverses it.
		assertEquals(Integer.valueOf(2), sorter.getValueAt(0, 1));
		assertEquals(Integer.valueOf(33), sorter.getValueAt(2, 1));
		assertEquals(1, sorter.modelIndex(0));
		assertEquals("1,1", Prefs.get("TableSorterTestOrder"));

		sorter.sortByColumn(1);
		assertEquals(2, sorter.modelIndex(0));

		sorter.setSortings("0,1");
		assertEquals("a", sorter.getValueAt(0, 0));
		model.addRow(new Object[] { "0", Integer.valueOf(5) });
		// The added row "0" sorts before "a", so the new model row 3 comes first; an empty sorting
		// falls back to model order.
		assertEquals(3, sorter.modelIndex(0));

		sorter.setSortings("");
		assertEquals(0, sorter.modelIndex(0));
	}
}
