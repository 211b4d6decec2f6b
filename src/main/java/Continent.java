import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A continent in the map editor: its name, bonus, colour, label location (screen coordinates) and
 * its country shapes.
 */
public class Continent {
	private String name;
	private int bonus;
	private Color color; // null until one is given
	private Point label; // null: the centre of the countries is used
	private Rectangle labelBounds; // where the label was last drawn
	private List shapes = new Vector(); // of CountryShapes

	public Continent(String name, int bonus, String colorString, String labelLocation) {
		this.name = name;
		this.bonus = bonus;
		if (colorString != null)
			color = GraphicsTool.colorFromString(colorString);
		if (labelLocation != null) {
			StringTokenizer tok = new StringTokenizer(labelLocation, " ,");
			label = new Point(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
		}
	}

	public void addCountryShape(CountryShape shape) {
		shapes.add(shape);
	}

	public void removeCountryShape(CountryShape shape) {
		shapes.remove(shape);
	}

	public void drawCountries(Graphics2D g) {
		drawCountriesColored(g, getColor());
	}

	public void drawCountriesColored(Graphics2D g, Color c) {
		for (int i = 0; i < shapes.size(); i++)
			((CountryShape) shapes.get(i)).drawContinentMode(g, c);
	}

	private Point labelPoint() {
		if (label != null)
			return label;
		Rectangle r = null;
		for (int i = 0; i < shapes.size(); i++) {
			Rectangle b = ((CountryShape) shapes.get(i)).getGeneralPath().getBounds();
			r = (r == null ? b : r.union(b));
		}
		return r == null ? new Point(60, 30) : new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	/** The name centred on the label location, in the current font. */
	public void drawLabel(Graphics2D g) {
		Point p = labelPoint();
		String text = (name == null ? "" : name);
		FontMetrics fm = g.getFontMetrics();
		int w = Math.max(fm.stringWidth(text), 20);
		labelBounds = new Rectangle(p.x - w / 2, p.y - fm.getAscent() / 2, w, fm.getAscent());
		g.setColor(Color.BLACK);
		g.drawString(text, labelBounds.x, labelBounds.y + fm.getAscent());
	}

	public void drawPreview(Graphics2D g) {
		g.setStroke(new BasicStroke(3));
		g.setColor(getColor());
		for (int i = 0; i < shapes.size(); i++)
			g.draw(((CountryShape) shapes.get(i)).getGeneralPath());
		drawLabel(g);
	}

	public boolean labelContains(Point p) {
		return labelBounds != null && labelBounds.contains(p);
	}

	public void moveLabelLocation(int dx, int dy) {
		label = labelPoint();
		label.translate(dx, dy);
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Text that is not a whole number leaves the bonus as it was. */
	public void setBonus(String text) {
		try {
			bonus = Integer.parseInt(text.trim());
		} catch (Exception e) {
		}
	}

	public void setColor(Color c) {
		color = c;
	}

	public String getName() {
		return name;
	}

	public String getBonus() {
		return "" + bonus;
	}

	public Color getColor() {
		return color == null ? Color.gray : color;
	}

	/** The <continent> tag, with y measured up from the bottom of a board of the given height. */
	public String getXML(int height) {
		StringBuffer s = new StringBuffer("<continent>\n<continentname>" + (name == null ? "" : name)
				+ "</continentname>\n<bonus>" + bonus + "</bonus>\n");
		if (color != null)
			s.append("<color>" + GraphicsTool.stringFromColor(color) + "</color>\n");
		if (label != null)
			s.append("<labellocation>" + label.x + "," + (height - label.y) + "</labellocation>\n");
		for (int i = 0; i < shapes.size(); i++)
			s.append(((CountryShape) shapes.get(i)).getXML(height));
		return s.append("</continent>\n").toString();
	}
}
