/*
 * Colours cells in the player info table: the first column takes the player's colour from the
 * board view, other columns get a white background with grey text for players owning no countries
 * and black otherwise. Rows map to players through the parent's playerPositions when it exists,
 * else by row number; any exception is logged and the cell returned as the superclass built it.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class CustomTableCellRenderer extends DefaultTableCellRenderer
{
	GameController control;
	private PlayerInfoController parent;

	public CustomTableCellRenderer(PlayerInfoController theParent,GameController control)
	{
		parent = theParent;
		this.control = control;
	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
	    Component cell = super.getTableCellRendererComponent(
				table,
				value,
				isSelected,
				hasFocus,
				row,
				column);

		try {
		int player=row;
		if (parent.playerPositions!=null)
			player=parent.playerPositions[row];
		if (column==0)
		{
			cell.setBackground(control.luxView.getColor(player));
		} else
		{

		    cell.setBackground(Color.white);
			if (control.stats.getOwned(player) == 0)
				cell.setForeground(Color.gray);
			else
				cell.setForeground(Color.black);
		}
		}catch(Exception e){System.out.println("PI caught an exception while creating a cell renderer");e.printStackTrace();}

		return cell;
	}

}
