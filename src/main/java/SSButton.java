/*
 * JButton that refuses keyboard focus when SS.isMacintosh is set, and can fix its preferred width
 * while keeping the height Swing computes.
 */
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;

public class SSButton extends JButton
{
	public SSButton()
	{
		super();
	}
	
	public SSButton (String title)
	{
		super (title);
	}
	
	public SSButton (Action a)
	{
		super (a);
	}
	
	public void setPreferredWidth (int width)
	{
		setPreferredSize (new Dimension (width, (int) super.getPreferredSize().getHeight()));
	}
	
	public boolean isFocusable()
	{
		if (SS.isMacintosh)
			return false;
		else
			return super.isFocusable();
			
	}

}
