/*
 * Draws the map of one game and turns mouse clicks into country clicks for GameController. Board
 * loading first sizes the arrays through setNumCountries and setNumContinents, then the per-index
 * setters fill them; setShape flips each outline with the board height. LuxObserver calls write
 * into the current arrays through local copies and then only request a repaint. paintComponent
 * draws either the cards over a cached dimmed copy of the map, or the map in layers: background,
 * lower lines, countries, upper lines, labels, selection, armies and explosion. A daemon
 * java.util.Timer schedules FlashTask every 400 ms, and a LuxViewClosure thread is started at
 * construction.
 */
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * The map of one game. Board data arrives raw from BoardFile (y-up file coordinates) and is
 * flipped with the board height; the game state arrives through LuxObserver, possibly from the
 * world thread, so those calls only store and repaint.
 */
public class LuxView extends JPanel implements LuxObserver
{
	/**
	 * The default is 14/2 = 7 unless a preference is stored. The value is shared by every view,
	 * and setBorderWidth repaints all of them.
	 */
	private static int borderWidth = Prefs.getInt("countryBorderWidth", 14/2);
	private static Vector views = new Vector();	// every live view, for setBorderWidth
	private static final Color sea = new Color(38, 70, 118);
	/**
	 * Continent colours cycle through these eight, so continent 9 gets entry 1 until
	 * setContinentColor overrides it.
	 */
	private static final Color[] contPalette = { new Color(230, 200, 60), new Color(90, 180, 90), new Color(200, 90, 60),
		new Color(120, 150, 220), new Color(180, 110, 190), new Color(90, 190, 190), new Color(220, 140, 60), new Color(160, 160, 160) };
	private static final Font armyFont = new Font("Arial", Font.BOLD, 12), labelFont = new Font("Arial", Font.BOLD, 13),
		wildFont = new Font("Arial", Font.BOLD, 48);

	private GameController control;
	private boolean killed = false;
	/**
	 * Built lazily by showCards and cleared by setNumCountries, since it shows the previous board.
	 */
	Image mapBackgroundCards;	// dimmed map behind the cards, see LuxViewClosure
	private Image background;

	private Shape[] shapes = new Shape[0];	// screen (flipped) shapes
	private String[] armyLocations = new String[0], countryNames = new String[0];
	/**
	 * An owner of -1 means no owner. Both arrays are replaced by setNumCountries, which is why the
	 * readers copy them into locals first.
	 */
	int[] owners = new int[0], armies = new int[0];	// per country, from LuxObserver
	private int[] countryContinents;
	private Color[] contColors = new Color[0];
	private String[] contNames = new String[0], contLabels = new String[0];
	private Vector lines = new Vector();

	private String helperText, loadText;
	/**
	 * -1 means none; a cardsPlayer of -1 is map mode.
	 */
	private int selected = -1, cardsPlayer = -1, explodeCode = -1;
	private boolean flashOn;
	private long explodeStart;
	private java.util.Timer flashTimer;
	private javax.swing.Timer explodeTimer;

	public LuxView(GameController control)
	{
		this.control = control;
		setBackground(sea);
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				clicked(e);
			}
		});
		// A daemon timer, so it never keeps the program alive; kill cancels it.
		flashTimer = new java.util.Timer(true);
		flashTimer.schedule(new FlashTask(this), 400, 400);
		views.add(this);
		new LuxViewClosure(this).start();
	}

	private void clicked(MouseEvent e)
	{
		if (killed) return;
		// In cards mode any click goes to clickCards, which toggles the cards closed.
		if (cardsMode()) {
			control.clickCards(this);
			return;
		}
		// The country code may be -1 for the sea. The modifier keys and the current selection are
		// passed along unchanged.
		control.countryClicked(countryAt(e.getX(), e.getY()), e.isShiftDown(), e.isMetaDown(), selected);
	}

	// the country under a screen point, -1 for none
	int countryAt(int x, int y)
	{
		Shape[] s = shapes;
		for (int i = s.length-1; i >= 0; i--)
			if (s[i] != null && s[i].contains(x, y))
				return i;
		return -1;
	}

	private int boardHeight()
	{
		return control.ops.height;
	}

	/**
	 * Coordinates are truncated floats. For example, "120.7, 40" with a height of 600 gives (120,
	 * 560).
	 */
	private static Point parsePoint(String xy, int height)
	{
		if (xy == null) return null;
		StringTokenizer tok = new StringTokenizer(xy, " ,");
		int x = (int) Float.parseFloat(tok.nextToken());
		return new Point(x, height - (int) Float.parseFloat(tok.nextToken()));
	}

	// screen location of a country's army count: the file location flipped, else the shape centre
	Point armyPoint(int code)
	{
		Point p = parsePoint(armyLocations[code], boardHeight());
		if (p == null && shapes[code] != null) {
			Rectangle r = shapes[code].getBounds();
			p = new Point((int) r.getCenterX(), (int) r.getCenterY());
		}
		return p;
	}

	/* ==================== Board building (BoardFile.load) ==================== */

	public void loadTheme(String theme)
	{
		background = null;
		if (theme == null) return;
		String[] locations = LuxController.getThemeLocations();
		for (int i = 0; i < locations.length && background == null; i++) {
			File[] files = new File(locations[i], theme).listFiles();
			for (int f = 0; files != null && f < files.length; f++)
				if (files[f].getName().startsWith("background.")) {
					try {
						background = ImageIO.read(files[f]);
					} catch (Exception e) {
						debug("could not read the theme background " + files[f] + ": " + e);
					}
				}
		}
		debug("theme " + theme + (background == null ? " has no background" : " loaded"));
	}

	/**
	 * Owners start at -1 and armies at 0. The continent map and the cached card backdrop belong to
	 * the previous board, so both are dropped.
	 */
	public void setNumCountries(int n)
	{
		shapes = new Shape[n];
		armyLocations = new String[n];
		countryNames = new String[n];
		armies = new int[n];
		owners = new int[n];
		for (int i = 0; i < n; i++) owners[i] = -1;
		countryContinents = null;
		mapBackgroundCards = null;
	}

	public void setNumContinents(int n)
	{
		contColors = new Color[n];
		contNames = new String[n];
		contLabels = new String[n];
		for (int i = 0; i < n; i++) contColors[i] = contPalette[i % contPalette.length];
	}

	public void setContinentColor(int cont, Color c)
	{
		contColors[cont] = c;
	}

	public void setContinentName(int cont, String name)
	{
		contNames[cont] = name;
	}

	public void setContinentLabelLocation(int cont, String loc)
	{
		contLabels[cont] = loc;
	}

	public void setCountryName(int code, String name)
	{
		countryNames[code] = name;
	}

	public void setShape(int code, GeneralPath shape)
	{
		// The matrix maps (x, y) to (x, height - y); with a height of 600, y = 100 becomes 500. It
		// uses ops.height at the time of the call, so the height must be set before shapes arrive.
		shapes[code] = shape.createTransformedShape(new AffineTransform(1, 0, 0, -1, 0, boardHeight()));
	}

	public void setArmyLocation(int code, String loc)
	{
		armyLocations[code] = loc;
	}

	public void setCountryContinents(int[] contByCountry)
	{
		countryContinents = contByCountry;
	}

	public void addLineBetweenPoints(ExtraLine line)
	{
		lines.add(line);
	}

	/* ==================== State ==================== */

	public void setHelperText(String text)
	{
		helperText = text;
		repaint();
	}

	public void setLoadText(String text)
	{
		loadText = text;
		repaint();
	}

	public void clearView()
	{
		setNumCountries(0);
		setNumContinents(0);
		// A new Vector is assigned rather than clearing the old one, so a paint pass still holding
		// the old reference reads it unchanged.
		lines = new Vector();
		selected = -1;
		cardsPlayer = -1;
		helperText = null;
		repaint();
	}

	public boolean cardsMode()
	{
		return cardsPlayer != -1;
	}

	// show the cards of a player over the dimmed map
	void showCards(int player)
	{
		// Built once per board. It stays null while the view has no size and is tried again on the
		// next call.
		if (mapBackgroundCards == null)
			mapBackgroundCards = createBackgroundImage(null, true);
		cardsPlayer = player;
		repaint();
	}

	void hideCards()
	{
		cardsPlayer = -1;
		repaint();
	}

	public int getFluxArmies()
	{
		return control.bottomBarView.getFluxArmies();
	}

	public Color getColor(int player)
	{
		String[] pass = control.ops.colorPass();
		// A player of -1, an index out of range or a missing colour list all give gray, so unowned
		// countries are filled gray.
		if (player < 0 || pass == null || player >= pass.length) return Color.gray;
		return GraphicsTool.colorFromString(pass[player]);
	}

	public static void setBorderWidth(int w)
	{
		borderWidth = w;
		for (int i = 0; i < views.size(); i++)
			((LuxView) views.get(i)).repaint();
	}

	public void flash(String ignored)
	{
		flashOn = !flashOn;
		// Only repaints when a country is selected, since the flash only changes the selection
		// outline.
		if (selected != -1) repaint();
	}

	public void kill()
	{
		killed = true;
		flashTimer.cancel();
		if (explodeTimer != null) explodeTimer.stop();
		views.remove(this);
	}

	void debug(Object text)
	{
		System.out.println("LuxView: " + text);
		System.out.flush();
	}

	public String toString()
	{
		return "LuxView countries=" + shapes.length + " continents=" + contNames.length + " lines=" + lines.size()
			+ " selected=" + selected + " cardsPlayer=" + cardsPlayer + " borderWidth=" + borderWidth
			+ " theme=" + (background != null) + " killed=" + killed;
	}

	/* ==================== LuxObserver ==================== */

	public void setCountryOwner(int countryCode, int playerID)
	{
		int[] o = owners;
		// The local copy keeps the bounds check and the write on the same array even if
		// setNumCountries replaces it meanwhile; codes out of range are dropped.
		if (countryCode >= 0 && countryCode < o.length) o[countryCode] = playerID;
		repaint();
	}

	public void setCountryArmies(int countryCode, int count)
	{
		int[] a = armies;
		if (countryCode >= 0 && countryCode < a.length) a[countryCode] = count;
		repaint();
	}

	public void gotoPlayer(int playerID)
	{
		repaint();
	}

	public void gameOver(String message)
	{
		selected = -1;
		setHelperText(message);
	}

	public void selectCountry(int countryCode)
	{
		selected = countryCode;
		repaint();
	}

	public void explode(int countryCode)
	{
		// An explosions setting of 0 disables the effect. The animation lasts 150 ms per step, so
		// a setting of 3 gives 450 ms, and a new call restarts the clock for the new country.
		if (LuxOptionsStatic.explosions == 0) return;
		explodeCode = countryCode;
		explodeStart = System.currentTimeMillis();
		if (explodeTimer == null) {
			explodeTimer = new javax.swing.Timer(40, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// paintExplosion resets explodeCode once the time is up, so the timer stops
					// itself on the next tick.
					if (explodeCode == -1) explodeTimer.stop();
					repaint();
				}
			});
		}
		explodeTimer.start();
	}

	public void reset()
	{
		int[] o = owners, a = armies;
		for (int i = 0; i < o.length; i++) o[i] = -1;
		for (int i = 0; i < a.length; i++) a[i] = 0;
		selected = -1;
		repaint();
	}

	/* ==================== Drawing ==================== */

	private void paintBackground(Graphics2D g, Object base)
	{
		g.setColor(sea);
		g.fillRect(0, 0, getWidth(), getHeight());
		// A given image is drawn at its own size; the theme background is stretched to fill the
		// view.
		if (base instanceof Image) g.drawImage((Image) base, 0, 0, this);
		else if (background != null) g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
	}

	private Color contColor(int code)
	{
		int[] cc = countryContinents;
		// Countries without a known continent get white.
		if (cc == null || code >= cc.length || cc[code] < 0 || cc[code] >= contColors.length) return Color.white;
		return contColors[cc[code]];
	}

	// countries: continent-coloured borders, then the fills (owner colour, or the continent colour)
	private void paintCountries(Graphics2D g, boolean byOwner)
	{
		Shape[] s = shapes;
		int[] o = owners;
		// Strokes are centred on the outline, so the fills drawn afterwards cover the inner half.
		// With a width of 7, about 3.5 px of continent colour stays visible outside each country.
		if (borderWidth > 0) {
			g.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			for (int i = 0; i < s.length; i++)
				if (s[i] != null) {
					g.setColor(contColor(i));
					g.draw(s[i]);
				}
		}
		g.setStroke(new BasicStroke(1));
		for (int i = 0; i < s.length; i++)
			if (s[i] != null) {
				g.setColor(byOwner ? getColor(i < o.length ? o[i] : -1) : contColor(i));
				g.fill(s[i]);
				g.setColor(Color.black);
				g.draw(s[i]);
			}
	}

	private void paintLines(Graphics2D g, boolean above)
	{
		Vector ls = lines;
		int h = boardHeight();
		for (int i = 0; i < ls.size(); i++) {
			ExtraLine line = (ExtraLine) ls.get(i);
			if (line.isAbove() != above) continue;
			int[] xs = line.getXs(), ys = line.getYs(), flipped = new int[ys.length];
			// The stored points are flipped with the board height while drawing, and the polyline
			// uses only as many points as both arrays hold.
			for (int p = 0; p < ys.length; p++) flipped[p] = h - ys[p];
			g.setColor(line.getColor() == null ? Color.black : line.getColor());
			g.setStroke(new BasicStroke(Math.max(1, line.getWidth()), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.drawPolyline(xs, flipped, Math.min(xs.length, ys.length));
		}
		g.setStroke(new BasicStroke(1));
	}

	private void paintLabels(Graphics2D g)
	{
		String[] names = contNames, locs = contLabels;
		int[] cc = countryContinents;
		g.setFont(labelFont);
		for (int c = 0; c < names.length; c++) {
			if (names[c] == null) continue;
			Point p = parsePoint(locs[c], boardHeight());
			// The fallback uses the centre of the union of the bounding boxes of the continent's
			// countries; a continent with no shapes gets no label.
			if (p == null && cc != null) {	// no label location: centre of the continent's countries
				Rectangle r = null;
				for (int i = 0; i < shapes.length && i < cc.length; i++)
					if (cc[i] == c && shapes[i] != null)
						r = (r == null ? shapes[i].getBounds() : r.union(shapes[i].getBounds()));
				if (r != null) p = new Point((int) r.getCenterX(), (int) r.getCenterY());
			}
			if (p == null) continue;
			// centred, as the editor does, but kept inside the view
			int w = g.getFontMetrics().stringWidth(names[c]), y = p.y + g.getFontMetrics().getAscent()/2;
			// Clamped so the label stays inside the view: with a view 800 wide, a 100-wide label
			// at x 780 moves to 698.
			int x = Math.max(2, Math.min(getWidth() - w - 2, p.x - w/2));
			g.setColor(Color.black);
			// A black copy offset by one pixel acts as a shadow under the coloured text.
			g.drawString(names[c], x + 1, y + 1);
			g.setColor(c < contColors.length ? contColors[c] : Color.white);
			g.drawString(names[c], x, y);
		}
	}

	private void paintArmies(Graphics2D g)
	{
		int[] o = owners, a = armies;
		g.setFont(armyFont);
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i < o.length && i < a.length; i++) {
			// Countries with no owner and no armies get no badge.
			if (o[i] == -1 && a[i] == 0) continue;
			Point p = armyPoint(i);
			if (p == null) continue;
			// With oneLessArmy set, the shown count is one less than the stored count.
			String text = Integer.toString(LuxOptionsStatic.oneLessArmy ? a[i]-1 : a[i]);
			int w = fm.stringWidth(text) + 8;
			g.setColor(new Color(0, 0, 0, 150));
			g.fillRoundRect(p.x - w/2, p.y - 8, w, 16, 8, 8);
			g.setColor(Color.white);
			g.drawString(text, p.x - w/2 + 4, p.y + 5);
		}
	}

	private void paintExplosion(Graphics2D g)
	{
		int code = explodeCode;
		if (code < 0 || code >= shapes.length) return;
		long age = System.currentTimeMillis() - explodeStart, length = 150 * LuxOptionsStatic.explosions;
		if (age > length) {
			explodeCode = -1;
			return;
		}
		Point p = armyPoint(code);
		if (p == null) return;
		boolean full = Prefs.getBoolean("fullExplosions", true);
		// The radius grows from 6 to 30 over the animation, for example 18 at the halfway point;
		// without full explosions it stays at 18.
		int r = full ? (int) (6 + 24 * age / length) : 18;
		g.setColor(LuxOptionsStatic.usePoofs ? new Color(220, 220, 220, 170) : new Color(255, 150, 0, 190));
		g.fillOval(p.x - r, p.y - r, 2*r, 2*r);
		g.setColor(LuxOptionsStatic.usePoofs ? Color.white : Color.yellow);
		g.fillOval(p.x - r/2, p.y - r/2, r, r);
	}

	private void paintCards(Graphics2D g)
	{
		g.drawImage(mapBackgroundCards, 0, 0, this);
		Card[] cards = control.world.getPlayerCards(cardsPlayer);
		// The row is centred: with a view 800 wide and 3 cards, x = (800 - 3*102 + 12)/2 = 253.
		int w = 90, h = 120, gap = 12, x = (getWidth() - cards.length*(w+gap) + gap)/2, y = (getHeight() - h)/2;
		g.setFont(armyFont);
		for (int i = 0; i < cards.length; i++, x += w+gap) {
			int code = cards[i].getCode();
			g.setColor(Color.white);
			g.fillRoundRect(x, y, w, h, 12, 12);
			// The strip at the top of each card takes the colour of the country's owner, or light
			// gray for codes outside the board.
			g.setColor(code >= 0 && code < owners.length ? getColor(owners[code]) : Color.lightGray);
			g.fillRect(x+6, y+6, w-12, 12);
			g.setColor(Color.black);
			g.drawRoundRect(x, y, w, h, 12, 12);
			int cx = x + w/2, cy = y + 62;
			// Symbol 0 is a circle, 1 a square and 2 a triangle; any other value draws a large
			// star.
			switch (cards[i].getSymbol()) {
				case 0: g.fillOval(cx-16, cy-16, 32, 32); break;
				case 1: g.fillRect(cx-15, cy-15, 30, 30); break;
				case 2: g.fillPolygon(new int[] {cx-18, cx, cx+18}, new int[] {cy+15, cy-17, cy+15}, 3); break;
				default:	// wildcard
					g.setFont(wildFont);
					g.drawString("*", cx - g.getFontMetrics().stringWidth("*")/2, cy+20);
					g.setFont(armyFont);
			}
			String name = (code >= 0 && code < countryNames.length && countryNames[code] != null) ? countryNames[code] : "";
			g.drawString(name, x + (w - g.getFontMetrics().stringWidth(name))/2, y + h - 12);
		}
	}

	/**
	 * The map in continent colours over the background, dimmed when cardsModeOnly (the backdrop of
	 * cards mode). base may be an Image to use instead of the theme background.
	 */
	Image createBackgroundImage(Object base, boolean cardsModeOnly)
	{
		// Returns null when the view is killed or has no size, and showCards then retries later.
		if (killed || getWidth() <= 0 || getHeight() <= 0) return null;
		BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintBackground(g, base);
		paintCountries(g, false);
		if (cardsModeOnly) {
			// Paints black at 60% opacity over the whole image to dim the map behind the cards.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
			g.setColor(Color.black);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.dispose();
		return image;
	}

	public void paintComponent(Graphics badg)
	{
		super.paintComponent(badg);
		if (killed) return;
		Graphics2D g = (Graphics2D) badg;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (cardsMode()) {
			paintCards(g);
		} else {
			paintBackground(g, null);
			paintLines(g, false);
			paintCountries(g, true);
			paintLines(g, true);
			paintLabels(g);
			int sel = selected;
			if (sel >= 0 && sel < shapes.length && shapes[sel] != null) {
				g.setColor(flashOn ? Color.white : Color.black);
				g.setStroke(new BasicStroke(3));
				g.draw(shapes[sel]);
				g.setStroke(new BasicStroke(1));
			}
			paintArmies(g);
			paintExplosion(g);
		}
		// The loading text and the hint box are drawn last, over either mode.
		if (loadText != null) {
			g.setFont(labelFont);
			g.setColor(Color.white);
			g.drawString(loadText, (getWidth() - g.getFontMetrics().stringWidth(loadText))/2, getHeight()/2);
		}
		if (helperText != null) GraphicsTool.drawHelperText(g, helperText, getHeight());
	}
}
