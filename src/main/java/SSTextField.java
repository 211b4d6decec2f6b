/*
 * A text field that can draw a grow box on Macintosh.
 */
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JTextField;

public class SSTextField extends JTextField
{
	private static Image growbox;
	static {
		// The image is loaded only on Macintosh, and paintComponent draws it only there.
		if (SS.isMacintosh) growbox = GraphicsTool.getImageFromJAR("growbox_black.gif");
	}
	private boolean drawGrowBox = false;

	public SSTextField (int columns)
	{
		super (columns);
	}

	public SSTextField (String text, int columns)
	{
		super (text, columns);
	}

	/**
	 * On Macintosh, draw a window grow box in the bottom-right corner of the field.
	 */
	public void setDrawGrowBox (boolean draw)
	{
		drawGrowBox = draw;
		repaint();
	}

	protected void paintComponent (Graphics g)
	{
		super.paintComponent(g);
		// Drawn 11 pixels in from the bottom-right corner, over the field's own painting.
		if (drawGrowBox && SS.isMacintosh)
			g.drawImage(growbox, getWidth() - 11, getHeight() - 11, this);
	}
}
