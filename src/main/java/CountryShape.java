import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One country in the map editor, in screen coordinates. A country may be made of several polygons
 * (islands): their points are kept one after another and starts holds the index where each begins.
 */
public class CountryShape {
	private int code;
	private String name;
	private MapEditor editor;
	private List points = new Vector(); // of Points
	private Set starts = new HashSet(); // of Integers
	private List adjoining = new Vector(); // of Integer codes
	private Point armyLocation; // null until moved or loaded: the centre is used
	private boolean closed;
	private GeneralPath path = new GeneralPath();

	/** A new, open shape to draw. */
	public CountryShape(int code, MapEditor editor) {
		this.code = code;
		this.editor = editor;
		starts.add(Integer.valueOf(0));
	}

	/** A loaded, closed shape. points holds every polygon's points; shape tells where each starts. */
	public CountryShape(int code, String name, GeneralPath shape, List points, String armyLocation, MapEditor editor) {
		this.code = code;
		this.name = name;
		this.editor = editor;
		this.points.addAll(points);
		int k = 0;
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(new float[6]);
			if (type == PathIterator.SEG_MOVETO)
				starts.add(Integer.valueOf(k));
			if (type != PathIterator.SEG_CLOSE)
				k++;
		}
		if (armyLocation != null) {
			StringTokenizer tok = new StringTokenizer(armyLocation, " ,");
			this.armyLocation = new Point(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
		}
		closed = true;
		makePath();
	}

	private void makePath() {
		path = new GeneralPath();
		for (int i = 0; i < points.size(); i++) {
			Point p = (Point) points.get(i);
			if (i == 0 || starts.contains(Integer.valueOf(i)))
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
			if (closed && (i == points.size() - 1 || starts.contains(Integer.valueOf(i + 1))))
				path.closePath();
		}
	}

	public void draw(Graphics2D g) {
		g.draw(path);
		// a shape still being drawn shows its points, so the first click can be seen
		if (!closed)
			drawPoints(g);
	}

	public void drawPoints(Graphics2D g) {
		for (int i = 0; i < points.size(); i++) {
			Point p = (Point) points.get(i);
			g.fillRect(p.x - 3, p.y - 3, 6, 6);
		}
	}

	public void drawWithArmyBox(Graphics2D g) {
		draw(g);
		Rectangle box = armyBox();
		g.setColor(Color.WHITE);
		g.fill(box);
		g.setColor(Color.BLACK);
		g.draw(box);
		String text = "" + code;
		g.drawString(text, box.x + (box.width - g.getFontMetrics().stringWidth(text)) / 2, box.y + box.height - 3);
	}

	/** A line to the centre of every country this one adjoins. */
	public void drawConnections(Graphics2D g) {
		Point center = getCenterPoint();
		for (int i = 0; i < adjoining.size(); i++) {
			Point other = editor.getCenterOfShape(((Integer) adjoining.get(i)).intValue());
			if (other != null)
				g.drawLine(center.x, center.y, other.x, other.y);
		}
	}

	/** The shape filled in the given colour, outlined in black. */
	public void drawContinentMode(Graphics2D g, Color c) {
		g.setColor(c);
		g.fill(path);
		g.setColor(Color.BLACK);
		g.draw(path);
	}

	public Point getCenterPoint() {
		Rectangle r = path.getBounds();
		return new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	public GeneralPath getGeneralPath() {
		return path;
	}

	/** The index of the point within a few pixels of p, or -1. */
	public int getPointAt(Point p) {
		for (int i = 0; i < points.size(); i++) {
			Point q = (Point) points.get(i);
			if (Math.abs(q.x - p.x) <= 4 && Math.abs(q.y - p.y) <= 4)
				return i;
		}
		return -1;
	}

	public void movePointTo(int index, Point p) {
		((Point) points.get(index)).setLocation(p);
		makePath();
	}

	private Point armyPoint() {
		return armyLocation == null ? getCenterPoint() : armyLocation;
	}

	private Rectangle armyBox() {
		Point p = armyPoint();
		return new Rectangle(p.x - 12, p.y - 8, 24, 16);
	}

	public boolean armyBoxContains(Point p) {
		return armyBox().contains(p);
	}

	public void moveArmyBoxLocation(int dx, int dy) {
		armyLocation = armyPoint();
		armyLocation.translate(dx, dy);
	}

	public boolean contains(Point p) {
		return path.contains(p);
	}

	public int getCode() {
		return code;
	}

	public int pointCount() {
		return points.size();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Its own code and codes already there are ignored. */
	public void addAdjoining(int other) {
		if (other != code && !adjoining.contains(Integer.valueOf(other)))
			adjoining.add(Integer.valueOf(other));
	}

	public void removeAdjoining(int other) {
		adjoining.remove(Integer.valueOf(other));
	}

	public void addPoint(Point p) {
		points.add(p);
		makePath();
	}

	/** Removes that very Point object, if the shape has it. */
	public void removePoint(Point p) {
		for (int i = points.size() - 1; i >= 0; i--)
			if (points.get(i) == p) {
				points.remove(i);
				break;
			}
		makePath();
	}

	public void close() {
		closed = true;
		makePath();
	}

	public void undoClose() {
		closed = false;
		makePath();
	}

	/**
	 * The <country> tag, with y measured up from the bottom of a board of the given height. Ids are
	 * the editor's positions of the shapes, so they run from 0 with no gap.
	 */
	public String getXML(int height) {
		Point a = armyPoint();
		StringBuffer s = new StringBuffer("<country>\n<name>" + (name == null ? "" : name) + "</name>\n<id>"
				+ editor.getShapeIndex(code) + "</id>\n<armylocation>" + a.x + "," + (height - a.y)
				+ "</armylocation>\n<adjoining>");
		String comma = "";
		for (int i = 0; i < adjoining.size(); i++) {
			int id = editor.getShapeIndex(((Integer) adjoining.get(i)).intValue());
			if (id != -1) {
				s.append(comma + id);
				comma = ",";
			}
		}
		s.append("</adjoining>\n");
		for (int i = 0; i < points.size(); i++) {
			Point p = (Point) points.get(i);
			if (i > 0 && starts.contains(Integer.valueOf(i)))
				s.append("</polygon>\n");
			if (i == 0 || starts.contains(Integer.valueOf(i)))
				s.append("<polygon>");
			s.append(p.x + "," + (height - p.y) + " ");
		}
		if (points.size() > 0)
			s.append("</polygon>\n");
		return s.append("</country>\n").toString();
	}
}
