/*
 * Fixed-size swatch that paints its color inside a gray outline and a darker inner border.
 * Releasing the mouse on it opens the shared SSColourChooser aimed at this well, which pushes each
 * picked color back through setColor, and setColor repaints.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class SSColorWell extends JPanel
{
	private Color color = Color.white;
	private static int width, height;
	private static final Dimension defaultSize;
	private static final int gap = 5;
	private static final int gapDoubled = gap * 2;
	private static int heightOffset;

	/**
	 * Sizes are fixed per platform when the class loads: on Macintosh the well is 53x30 with the
	 * outline 1 pixel down, elsewhere it is 53x24 with the outline 3 pixels down.
	 */
	static
	{
		if (SS.isMacintosh)
		{
			width = 53;
			height = 30;
			heightOffset = 1;
		}
		else
		{
			width = 53;
			height = 24;
			heightOffset = 3;
		}
		defaultSize = new Dimension (width, height);
	}

	public SSColorWell (Color initialColor)
	{
		super();
		color = initialColor;
		setMinimumSize(defaultSize);
		setMaximumSize(defaultSize);
		setPreferredSize(defaultSize);
		final SSColorWell listener = this;
		addMouseListener (new MouseAdapter()
		{
			public void mouseReleased (MouseEvent e)
			{
				SSColourChooser.showWindow(listener);
			}
		});
	}
	
	public void setColor(Color newColor)
	{
		color = newColor;
		repaint();
	}
	
	public Color getColor()
	{
		return color;
	}
	
	public void paintComponent(Graphics graphics)
	{
		Graphics2D g = (Graphics2D) graphics;
		getInsets();
		g.setColor(color);
		// Off Macintosh this fills a 43x14 swatch at (5,8) inside a 53x21 outline drawn at (0,3).
		g.fillRect(gap, gap + heightOffset, width - gapDoubled, height - gapDoubled);
		g.setStroke(new BasicStroke(1.0f));
		g.setColor(Color.gray);
		g.drawRect(0, heightOffset, width - 1, height - heightOffset - 1);
		g.setColor(color.darker());
		g.drawRect(gap, gap + heightOffset, width - gapDoubled - 1, height - gapDoubled - 1);
	}

	/**
	 * All three size getters return the same shared Dimension, so layouts can neither stretch nor
	 * shrink the well.
	 */
	public Dimension getMaximumSize ()
	{
		return defaultSize;
	}

	public Dimension getMinimumSize ()
	{
		return defaultSize;
	}

	public Dimension getPreferredSize ()
	{
		return defaultSize;
	}

}
