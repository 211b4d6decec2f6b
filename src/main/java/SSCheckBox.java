/*
 * JCheckBox with the standard constructors that refuses keyboard focus whenever SS.isMacintosh is
 * set and otherwise behaves as usual.
 */
import javax.swing.Action;
import javax.swing.JCheckBox;

public class SSCheckBox extends JCheckBox
{
	public SSCheckBox()
	{
		super();
	}
	
	public SSCheckBox (String text)
	{
		super (text);
	}
	
	public SSCheckBox (String text, boolean selected)
	{
		super (text, selected);
	}
	
	public SSCheckBox (Action a)
	{
		super (a);
	}
	
	public boolean isFocusable()
	{
		if (SS.isMacintosh)
			return false;
		else
			return super.isFocusable();
			
	}

}
