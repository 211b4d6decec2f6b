import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

/**
 * Static drawing and colour helpers.
 */
public class GraphicsTool
{
	/** A fully loaded image from the root of the classpath, or null when it is missing or unreadable. */
	static Image getImageFromJAR(String name)
	{
		try {
			URL url = GraphicsTool.class.getResource(name);
			if (url != null)
				return ImageIO.read(url);
			debug("GraphicsTool could not find the image " + name);
		} catch (Exception e) {
			debug("GraphicsTool could not read the image " + name + ": " + e);
		}
		return null;
	}

	static Color transparent(Color c, float alpha)
	{
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(alpha * 255));
	}

	/**
	 * Parses "r,g,b" or "r,g,b,a" (commas or spaces). Values are floats 0..1; if any value is
	 * above 1, all of them are read as 0..255. Null or bad text gives gray.
	 */
	static Color colorFromString(String s)
	{
		try {
			StringTokenizer st = new StringTokenizer(s, ", \t\n\r");
			float[] v = { 0, 0, 0, 1 };
			int n = st.countTokens();
			if (n < 3 || n > 4)
				return Color.gray;
			boolean ints = false;
			for (int i = 0; i < n; i++) {
				v[i] = Float.parseFloat(st.nextToken());
				if (v[i] > 1)
					ints = true;
			}
			if (n == 3 && ints)
				v[3] = 255;
			if (ints)
				return new Color(Math.round(v[0]), Math.round(v[1]), Math.round(v[2]), Math.round(v[3]));
			return new Color(v[0], v[1], v[2], v[3]);
		} catch (Exception e) {
			return Color.gray;
		}
	}

	/** "r,g,b" with each channel as a float 0..1. colorFromString reads it back exactly. */
	static String stringFromColor(Color c)
	{
		return (c.getRed() / 255f) + "," + (c.getGreen() / 255f) + "," + (c.getBlue() / 255f);
	}

	/** "x,y" -> "x,(height-y)"; null stays null. */
	static String flipPointStringY(String xy, int height)
	{
		if (xy == null)
			return null;
		int comma = xy.indexOf(',');
		String x = xy.substring(0, comma).trim();
		int y = Integer.parseInt(xy.substring(comma + 1).trim());
		return x + "," + (height - y);
	}

	/** Draws a boxed hint (lines split at '\n') near the bottom of a panel of the given height. */
	static void drawHelperText(Graphics2D g, String text, int height)
	{
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		g.setFont(new Font("Arial", Font.PLAIN, 13));
		FontMetrics fm = g.getFontMetrics();
		String[] lines = text.split("\n");
		int width = 0;
		for (int i = 0; i < lines.length; i++)
			width = Math.max(width, fm.stringWidth(lines[i]));
		int lineHeight = fm.getHeight();
		int boxHeight = lines.length * lineHeight + 10;
		int x = 10, y = height - boxHeight - 10;
		g.setColor(new Color(255, 255, 225, 230));
		g.fillRoundRect(x, y, width + 20, boxHeight, 10, 10);
		g.setColor(Color.black);
		g.drawRoundRect(x, y, width + 20, boxHeight, 10, 10);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], x + 10, y + 5 + fm.getAscent() + i * lineHeight);
		g.setFont(oldFont);
		g.setColor(oldColor);
	}

	/** Draws each ExtraLine as a polyline, in its own colour or else the given one. */
	static void drawLines(Graphics2D g, List lines, Color c)
	{
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		for (int i = 0; i < lines.size(); i++) {
			ExtraLine line = (ExtraLine) lines.get(i);
			int[] xs = line.getXs();
			g.setColor(line.getColor() != null ? line.getColor() : c);
			g.setStroke(new BasicStroke(line.getWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.drawPolyline(xs, line.getYs(), xs.length);
		}
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}

	private static void debug(Object text)
	{
		System.out.println(text);
		System.out.flush();
	}
}
