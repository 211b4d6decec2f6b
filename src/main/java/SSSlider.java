/*
 * A JSlider that only passes its minimum and maximum through.
 */
import javax.swing.JSlider;

public class SSSlider extends JSlider
{
	public SSSlider (int min, int max)
	{
		super (min, max);
	}
}
