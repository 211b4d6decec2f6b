/*
 * JComboBox that can find items by equality or title text, add every element of a List, and refuse
 * keyboard focus when SS.isMacintosh is set.
 */
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/*
 * A JComboBox with helpers for finding items by their titles (strings).
 */

public class SSComboBox extends JComboBox
{
	public SSComboBox()
	{
		super();
	}
	
	public SSComboBox (Vector v)
	{
		super (v);
	}
	
	public SSComboBox (Object[] o)
	{
		super (o);
	}

	public SSComboBox (ComboBoxModel aModel)
	{
		super (aModel);
	}

	
	/**
	 * Assumes a selection exists; with none, getSelectedItem returns null.
	 */
	String getSelectedString()
	{
		return getSelectedItem().toString();
	}
	
	/**
	 * Returns the index of the first item equal to title, so with duplicates the earliest one is
	 * reported, and returns -1 when nothing matches.
	 */
	public int getIndexOfItem(String title)
	{
		for (int i = 0; i < getItemCount(); i++)
		{
			if (getItemAt(i).equals(title))
				return i;
		}
		return -1;
	}
	
	public String getTitleAt(int index)
	{
		return getItemAt(index).toString();
	}
	
	public void addItemList(List list)
	{
		for(int i = 0; i < list.size(); i++)
		{
			addItem(list.get(i));
		}
	}
	
	public boolean hasItem(Object item)
	{
		for (int i = 0; i < getItemCount(); i++)
		{
			if (getItemAt(i).equals(item))
				return true;
		}
		return false;
	}
	
	public boolean isFocusable()
	{
		if (SS.isMacintosh)
			return false;
		else
			return super.isFocusable();
			
	}

}
