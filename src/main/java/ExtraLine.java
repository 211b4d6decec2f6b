import java.awt.Color;
import java.util.StringTokenizer;

/**
 * An extra line drawn on the board, read from the inside of a <line> tag. The points stay as they
 * are given until flipY turns them over.
 */
public class ExtraLine {
	private int[] xs, ys;
	private Color color; // null means the default colour
	private int width = 1;
	private boolean above;

	public ExtraLine(String lineXml) {
		StringTokenizer tok = new StringTokenizer(XML.extract("position", lineXml), " ,");
		int n = tok.countTokens() / 2;
		xs = new int[n];
		ys = new int[n];
		for (int i = 0; i < n; i++) {
			xs[i] = Integer.parseInt(tok.nextToken());
			ys[i] = Integer.parseInt(tok.nextToken());
		}
		String value = XML.extract("color", lineXml);
		if (value != null)
			color = GraphicsTool.colorFromString(value);
		value = XML.extract("width", lineXml);
		if (value != null)
			width = Math.round(Float.parseFloat(value.trim()));
		above = "true".equalsIgnoreCase(XML.extract("above", lineXml));
	}

	public int[] getXs() {
		return xs;
	}

	public int[] getYs() {
		return ys;
	}

	public Color getColor() {
		return color;
	}

	public int getWidth() {
		return width;
	}

	public boolean isAbove() {
		return above;
	}

	/** Turns y over within the given height (y becomes height - y). */
	public void flipY(int height) {
		for (int i = 0; i < ys.length; i++)
			ys[i] = height - ys[i];
	}

	/** The <line> tag, with y measured up from the bottom of a board of the given height. */
	public String getXML(int height) {
		StringBuffer s = new StringBuffer("<line>\n<position>");
		for (int i = 0; i < xs.length; i++)
			s.append(xs[i] + "," + (height - ys[i]) + " ");
		s.append("</position>\n");
		if (color != null)
			s.append("<color>" + GraphicsTool.stringFromColor(color) + "</color>\n");
		if (width != 1)
			s.append("<width>" + width + "</width>\n");
		if (above)
			s.append("<above>true</above>\n");
		return s.append("</line>").toString();
	}
}
