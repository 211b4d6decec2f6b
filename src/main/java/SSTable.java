import javax.swing.JTable;
import javax.swing.table.TableModel;

public class SSTable extends JTable
{
	public SSTable (TableModel model)
	{
		super (model);
	}

	/** Sets the preferred width of a column. */
	public void setColumnWidth (int column, int width)
	{
		getColumnModel().getColumn(column).setPreferredWidth(width);
	}
}
