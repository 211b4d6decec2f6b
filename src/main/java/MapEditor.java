/*
 * Holds a Swing editor for a board of country polygons grouped into continents, plus extra lines.
 * The mouse and key handlers branch on the current mode, and the same mode picks what
 * paintComponent draws. Board data live in three lists: shapes, continents and lines. A loader
 * fills them through createContinent, addCountryToContinent, addAdjoining and addLine, and
 * saveBoardWithFilename writes them out as XML. Point and connection edits go through doCommand,
 * which records each command so undo and redo can move it between two lists. The two info modes
 * add a panel whose fields are copied into the selected shape or continent whenever the selection
 * changes, so exitInfoMode must run before that panel is dropped.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * MapEditor is the main panel of the editor. This is where editing takes place.
 */
public class MapEditor extends JPanel implements MouseListener,
		KeyListener, MouseMotionListener {

	// board data
	private String filename;
	/**
	 * Name of the theme folder. setTheme uses it to look for a background image, and saving writes
	 * a theme element only when it is non-null.
	 */
	private String theme;
	private String name;
	/**
	 * Zero until a version is set, and getVersion then reports "1.0". clear and a failed
	 * setVersion parse set it to 1.0 directly.
	 */
	private float version;
	private String author;
	private String email;
	private String webpage;
	private String description;
	/**
	 * Code given to the next newly drawn shape. addCountryToContinent raises it past every loaded
	 * code, so drawing after a load does not reuse a code.
	 */
	private int countryCodeCounter = 0;
	/**
	 * Zero means no board size was set. The getters and the save then fall back to the panel's
	 * current size.
	 */
	int width;
	int height;

	// editing mode variables
	private int mode;
	/**
	 * These values are also the item indexes of the mode combo box, whose listener passes
	 * getSelectedIndex straight to setMode, so their order must match that item list.
	 */
	private static final int DRAW_SHAPES = 0;
	private static final int EDIT_SHAPES = 1;
	private static final int ARMY = 2;
	private static final int CONT = 3;
	private static final int ADJOINING = 4;
	private static final int SHAPE_INFO = 5;
	private static final int CONT_INFO = 6;
	private static final int PREVIEW = 7;

	/**
	 * Raw lists, so every read casts. A CountryShape sits both in this list and in the continent
	 * it was added to, so a removal has to update both.
	 */
	private List shapes = new Vector(); // of CountryShapes
	private List continents = new Vector(); // of Continents
	private List lines = new Vector(); // of ExtraLines
	/**
	 * Set in continent-label mode to the label being dragged; null when the press missed every
	 * label.
	 */
	private Continent activeContinent;
	/**
	 * In draw mode this is the polygon being built; in connection mode it is the country a drag
	 * started from.
	 */
	private CountryShape activeShape;
	/**
	 * The shape whose army box is being dragged; it is set on press in army mode and cleared on
	 * every release.
	 */
	private CountryShape armyShape;
	/**
	 * -1 means no country is selected; setActiveIndex checks it to decide whether a typed name
	 * must be stored first.
	 */
	private int activeIndex = -1;
	private int activeContinentIndex = -1;

	// main components in the window
	private SSFrame window;
	private SSComboBox modeBox;
	private JPanel infoPanel;
	private SSButton nextButton;
	private SSTextField infoField;
	private SSTextField infoField2;
	private SSColorWell colorWell;
	/**
	 * themeHasLoaded tells where it is drawn: an image the user loaded goes beneath every mode,
	 * while a theme background is drawn only in preview.
	 */
	private Image background;
	private Image foreground;
	private boolean themeHasLoaded = false;

	/**
	 * The current press or drag position and the one before it. Army boxes and labels move by
	 * their difference, and release clears both.
	 */
	private Point mouseAt;
	private Point mouseAtLast;
	/**
	 * Index of the grabbed point inside editingShape, or -1 when no point is held.
	 */
	private int pointID = -1;
	private CountryShape editingShape;

	/**
	 * Starts in draw mode. The panel listens to its own mouse and key events, and isFocusable
	 * returns true so the space key can reach keyPressed.
	 */
	public MapEditor() {
		mode = DRAW_SHAPES;
		setBackground(Color.WHITE);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}

	public void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics;
		// A background the user picked is drawn before the mode's own drawing, in every mode.
		if (background != null && !themeHasLoaded) {
			g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
		}

		// what we draw depends on the editing mode
		if (mode == DRAW_SHAPES) {
			// In draw mode outlines use a thick round stroke so the shape in progress is easy to
			// see.
			g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			g.setColor(Color.BLACK);
			for (int i = 0; i < shapes.size(); i++)
				((CountryShape) shapes.get(i)).draw(g);
			GraphicsTool
					.drawHelperText(
							g,
							"Click to start drawing shapes. \nTo close the current shape and move on to the next one press the spacebar.",
							getHeight());
		} else if (mode == EDIT_SHAPES) {
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			for (int i = 0; i < shapes.size(); i++)
				((CountryShape) shapes.get(i)).draw(g);
			// Points are drawn in a second pass so that no outline is painted over them.
			for (int i = 0; i < shapes.size(); i++)
				((CountryShape) shapes.get(i)).drawPoints(g);
			GraphicsTool.drawHelperText(g, "Click on a point and drag to move it.",
					getHeight());
		} else if (mode == ARMY) {
			g.setColor(Color.BLACK);
			g.setFont(new Font("Arial", Font.PLAIN, 12));
			for (int i = 0; i < shapes.size(); i++)
				((CountryShape) shapes.get(i)).drawWithArmyBox(g);
			GraphicsTool.drawHelperText(g,
					"Click on an army box and drag to move it.", getHeight());
		} else if (mode == CONT) {
			// The labels use a larger font, and the old one is put back afterwards so it does not
			// carry into later drawing.
			Font oldFont = g.getFont();
			for (int i = 0; i < continents.size(); i++)
				((Continent) continents.get(i)).drawCountries(g);
			g.setFont(new java.awt.Font("Arial", Font.PLAIN, 24));
			for (int i = 0; i < continents.size(); i++)
				((Continent) continents.get(i)).drawLabel(g);
			g.setFont(oldFont);
			GraphicsTool.drawHelperText(g,
					"Click on a continent label and drag to move it.", getHeight());
		} else if (mode == ADJOINING) {
			// first draw the country
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			for (int i = 0; i < shapes.size(); i++)
				((CountryShape) shapes.get(i)).draw(g);

			// now draw the adjoining
			g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			for (int i = 0; i < shapes.size(); i++)
				((CountryShape) shapes.get(i)).drawConnections(g);

			// if we're drawing a line, draw it
			if (activeShape != null && mouseAt != null) {
				Point center = activeShape.getCenterPoint();
				g.drawLine(center.x, center.y, mouseAt.x, mouseAt.y);
			}
			GraphicsTool
					.drawHelperText(
							g,
							"Click on a country and drag to another country to add a connection.\nAll connections added are 2 way connections.",
							getHeight());
		} else if (mode == SHAPE_INFO) {
			// first draw the country
			g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND));
			g.setColor(Color.BLACK);
			for (int i = 0; i < shapes.size(); i++) {
				// Only the selected country is drawn in red; the color goes back to black at once
				// so the countries after it are not tinted.
				if (i == activeIndex) {
					g.setColor(Color.RED);
					((CountryShape) shapes.get(i))
							.drawContinentMode(g, Color.RED);
					g.setColor(Color.BLACK);
				} else {
					((CountryShape) shapes.get(i)).draw(g);
				}
			}
			GraphicsTool
					.drawHelperText(
							g,
							"Enter a name for the red country. \nClick a country to set its name.",
							getHeight());
		} else if (mode == CONT_INFO) {
			// first draw the continents
			Font oldFont = g.getFont();
			for (int i = 0; i < continents.size(); i++) {
				// The continent being edited is drawn with its countries in red, and the others
				// are drawn normally.
				if (i == activeContinentIndex)
					((Continent) continents.get(i))
							.drawCountriesColored(g, Color.RED);
				else
					((Continent) continents.get(i)).drawCountries(g);
			}
			g.setFont(new java.awt.Font("Arial", Font.PLAIN, 24));
			for (int i = 0; i < continents.size(); i++) {
				((Continent) continents.get(i)).drawLabel(g);
			}
			g.setFont(oldFont);
			GraphicsTool
					.drawHelperText(
							g,
							"Enter a name, bonus and color for the red contient. \nClick a continent to select it.",
							getHeight());
		} else if (mode == PREVIEW) {
			// Only a theme background is drawn here; a user background was already drawn at the
			// top.
			if (background != null && themeHasLoaded) {
				g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
			}
			// The land texture is read once and then kept in the field for later paints.
			if (foreground == null)
				foreground = GraphicsTool.getImageFromJAR("land4.jpg");
			// Each country clips the texture to its own outline, so the image shows only inside
			// countries; the old clip is restored after the loop.
			Shape oldClip = g.getClip();
			g.setClip(null);
			for (int i = 0; i < shapes.size(); i++) {
				g.setClip(((CountryShape) shapes.get(i)).getGeneralPath());
				g.drawImage(foreground, 0, 0, getWidth(), getHeight(), this);
			}
			g.setClip(oldClip);
			GraphicsTool.drawLines(g, lines, Color.WHITE);
			for (int i = 0; i < continents.size(); i++) {
				((Continent) continents.get(i)).drawPreview(g);
			}
			// A translucent white is then filled over every country outline, above the continents'
			// preview drawing.
			g.setColor(GraphicsTool.transparent(Color.white, 0.75f));
			for (int i = 0; i < shapes.size(); i++) {
				g.fill(((CountryShape) shapes.get(i)).getGeneralPath());
			}
		}
	}

	/**
	 * A press begins each mode's gesture, and the drag and release handlers finish it using the
	 * state stored here.
	 */
	public void mousePressed(MouseEvent e) {
		mouseAt = e.getPoint();
		if (mode == DRAW_SHAPES) {
			// The first click after a space starts a new shape. It takes the next code and goes
			// into the first continent, which is created as a default one when none exists; later
			// clicks only add points.
			if (activeShape == null) {
				// if we don't have any continents, create a default one
				if (continents.size() == 0) {
					continents.add(new Continent("Default Continent", 0, null, null));
				}
				activeShape = new CountryShape(countryCodeCounter, this);
				countryCodeCounter++;
				((Continent) continents.get(0)).addCountryShape(activeShape);
				shapes.add(activeShape);
			}
			// The point is added through doCommand so it can be undone. Focus is requested so that
			// the space key that closes the shape reaches this panel.
			EditorCommand com = new AddPointCommand(activeShape, mouseAt);
			doCommand(com);
			requestFocus();
		} else if (mode == EDIT_SHAPES) {
			// Shapes are tried in list order and the first one with a point under the cursor wins,
			// so where two shapes share a point, the earlier shape's copy is the one moved.
			for (int i = 0; i < shapes.size(); i++) {
				pointID = ((CountryShape) shapes.get(i)).getPointAt(mouseAt);
				if (pointID != -1) {
					editingShape = (CountryShape) shapes.get(i);
					return;
				}
			}
		} else if (mode == ARMY) {
			armyShape = armyShapeAt(mouseAt);
		} else if (mode == CONT) {
			activeContinent = continentAt(mouseAt);
		} else if (mode == ADJOINING) {
			activeShape = shapeAt(mouseAt);
		} else if (mode == SHAPE_INFO) {
			setActiveIndex(shapeIndexAt(mouseAt));
		} else if (mode == CONT_INFO) {
			setActiveContinent(continentIndexAt(mouseAt));
		}
	}

	/**
	 * The hit tests here scan in list order and return the first match. They return null, or -1
	 * for the index forms, when nothing lies under the point. The info modes use the index forms
	 * because they select by position.
	 */
	private Continent continentAt(Point p) {
		for (int i = 0; i < continents.size(); i++)
			if (((Continent) continents.get(i)).labelContains(p))
				return (Continent) continents.get(i);
		return null;
	}

	private int continentIndexAt(Point p) {
		for (int i = 0; i < continents.size(); i++)
			if (((Continent) continents.get(i)).labelContains(p))
				return i;
		return -1;
	}

	private CountryShape armyShapeAt(Point p) {
		for (int i = 0; i < shapes.size(); i++) {
			if (((CountryShape) shapes.get(i)).armyBoxContains(p))
				return (CountryShape) shapes.get(i);
		}
		return null;
	}

	private CountryShape shapeAt(Point p) {
		for (int i = 0; i < shapes.size(); i++) {
			if (((CountryShape) shapes.get(i)).contains(p))
				return (CountryShape) shapes.get(i);
		}
		return null;
	}

	private int shapeIndexAt(Point p) {
		for (int i = 0; i < shapes.size(); i++) {
			if (((CountryShape) shapes.get(i)).contains(p))
				return i;
		}
		return -1;
	}

	/**
	 * Looks a shape up by its code, not by its list index, and returns null when no shape has that
	 * code.
	 */
	public Point getCenterOfShape(int code) {
		for (int i = 0; i < shapes.size(); i++)
			if (((CountryShape) shapes.get(i)).getCode() == code)
				return ((CountryShape) shapes.get(i)).getCenterPoint();
		SS.debug("getCenterOfShape didn't find the shape " + code);
		return null;
	}

	/**
	 * The position of the shape with this code, or -1. Saved files use it as the id, so ids run
	 * from 0 with no gap even after short shapes were dropped.
	 */
	public int getShapeIndex(int code) {
		// With shapes coded 0, 2 and 5 in that order, code 5 gives 2 and code 1 gives -1.
		for (int i = 0; i < shapes.size(); i++)
			if (((CountryShape) shapes.get(i)).getCode() == code)
				return i;
		return -1;
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * A release ends every drag: the stored positions are cleared in all modes, so the next drag
	 * starts from a fresh press.
	 */
	public void mouseReleased(MouseEvent e) {
		mouseAtLast = null;
		mouseAt = null;
		if (mode == EDIT_SHAPES) {
			editingShape = null;
			pointID = -1;
		}
		// A connection is made only if the drag started and ended on two different countries;
		// dropping anywhere else, or a plain click, adds nothing.
		if (mode == ADJOINING) {
			if (activeShape != null) {
				CountryShape connect = shapeAt(e.getPoint());
				if (connect != null && connect != activeShape) {
					int from = activeShape.getCode();
					int to = connect.getCode();
					EditorCommand com = new AdjoinBothCommand(from, to);
					doCommand(com);
				}
			}
			// Cleared even when no connection was made, so the repaint removes the drag line.
			activeShape = null;
			repaint();
		}
		// Cleared in every mode, so a drag in army mode moves nothing until a new press finds a
		// box.
		armyShape = null;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		// The previous position is kept first, so each move is the step since the last event.
		// Dragging from (10,10) to (14,7) moves a box or label by (4,-3).
		mouseAtLast = mouseAt;
		mouseAt = e.getPoint();
		if (mode == EDIT_SHAPES) {
			if (editingShape != null) {
				// A point goes to the absolute cursor position rather than moving by a step.
				editingShape.movePointTo(pointID, mouseAt);
				repaint();
			}
		} else if (mode == ARMY && armyShape != null) {
			armyShape.moveArmyBoxLocation(mouseAt.x - mouseAtLast.x, mouseAt.y
					- mouseAtLast.y);
			repaint();
		} else if (mode == CONT && activeContinent != null) {
			activeContinent.moveLabelLocation(mouseAt.x - mouseAtLast.x, mouseAt.y
					- mouseAtLast.y);
			repaint();
		} else if (mode == ADJOINING) {
			repaint();
		}
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		// Space ends the current shape. A shape with fewer than three points is taken out of the
		// first continent and the shape list directly, with no undo entry; otherwise a close
		// command is recorded.
		if (mode == DRAW_SHAPES && e.getKeyCode() == KeyEvent.VK_SPACE) {
			if (activeShape == null)
				return;
			if (activeShape.pointCount() < 3) {
				((Continent) continents.get(0)).removeCountryShape(activeShape);
				shapes.remove(activeShape);
			} else {
				EditorCommand com = new CloseShapeCommand(activeShape);
				doCommand(com);
			}
			// With activeShape cleared, the next click in draw mode starts a new shape.
			activeShape = null;
			repaint();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Keyboard focus is needed so the space key works in draw mode.
	 */
	public boolean isFocusable() {
		return true;
	}

	public static void main(String[] args) {
		// The editor's menus and windows belong to the program's controller, as when it is opened from the game.
		if (LuxController.getInstance() == null)
			new LuxController();
		// The controller's new-game window is hidden so that only the editor is shown.
		MapEditor ed = new MapEditor();
		ed.initWindow();
		LuxController.getInstance().newGameWindow.hide();
	}

	public void initWindow() {
		// The frame holds the panel in a scroll pane above a black bar with the mode box and the
		// Open and Save buttons, then gets the menu bar. This must run before anything that uses
		// window, such as setBoardSize or the info modes.
		window = new SSFrame("Map Editor (Beta)");
		window.setLocationID("MapEditorWindow");
		JPanel root = new JPanel();
		root.setLayout(new BoxLayout(root, BoxLayout.Y_AXIS));

		// add the map preview panel
		setPreferredSize(new Dimension(600, 400));
		JScrollPane scroller = new JScrollPane(this);
		scroller.setBorder(null);
		root.add(scroller);

		// add a box to control the editing mode
		modeBox = new SSComboBox(new Object[] { "Draw Shapes", "Edit Shapes",
				"Move Army Boxes", "Move Continent Labels", "Connect Countries",
				"Name Countries", "Set Continent Names and Data", "Preview" });
		modeBox.setMinimumSize(new Dimension(100, 34));
		modeBox.setMaximumSize(new Dimension(100000, 34));
		// The box does not take keyboard focus, so key presses stay with the editing panel.
		modeBox.setFocusable(false);
		modeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMode(modeBox.getSelectedIndex());
			}
		});
		// A fully transparent color, used as the background of the box and buttons on the black
		// bar.
		Color trans = new Color(0.0f, 0.0f, 0.0f, 0.0f);

		// add a panel for buttons to save and open boards
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		southPanel.setBackground(Color.BLACK);
		JLabel words = new JLabel("  Editing Mode: ");
		words.setForeground(Color.white);
		southPanel.add(words);
		modeBox.setBackground(trans);
		southPanel.add(modeBox);
		southPanel.add(Box.createHorizontalGlue());
		SSButton button = new SSButton("Open Map");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadBoardFile();
			}
		});
		button.setBackground(trans);
		southPanel.add(button);
		button = new SSButton("Save Map");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveBoard();
			}
		});
		button.setBackground(trans);
		southPanel.add(button);
		root.add(southPanel);

		window.setContentPane(root);
		initJMenuBar();
		window.pack();
		window.show();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int newMode) {
		// if we are entering or exiting a contient label mode, use the info box
		// on the screen
		mode = newMode;
		// going from one info mode straight to the other first removes the old panel
		exitInfoMode();
		// For example, going from naming countries to continent data first stores the typed
		// country name and removes that panel, then builds the continent panel.
		if (mode == SHAPE_INFO)
			enterShapeInfoMode();
		else if (mode == CONT_INFO)
			enterContinentInfoMode();
		else
			exitInfoMode();
		repaint();
	}

	public void enterShapeInfoMode() {
		// put an info box on the screen
		activeIndex = -1;
		infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		infoPanel.add(new JLabel("Name:"));
		infoField = new SSTextField(12);
		infoPanel.add(infoField);
		nextButton = new SSButton("Next");
		nextButton.setPreferredWidth(80);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Next wraps around: with 4 shapes, index 3 goes to (3+1)%4 = 0.
				if (shapes.size() > 0)
					setActiveIndex((activeIndex + 1) % shapes.size());
			}
		});
		infoPanel.add(nextButton);
		infoPanel.setMinimumSize(new Dimension(100, 34));
		infoPanel.setMaximumSize(new Dimension(100000, 34));
		window.getContentPane().add(infoPanel);
		// As the default button, Next is also fired by Enter in the name field.
		window.getRootPane().setDefaultButton(nextButton);
		window.pack();
		setActiveIndex(shapes.size() > 0 ? 0 : -1);
	}

	public void enterContinentInfoMode() {
		// put an info box on the screen
		activeContinentIndex = -1;
		infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		infoPanel.add(new JLabel("Name:"));
		infoField = new SSTextField(12);
		infoPanel.add(infoField);
		infoPanel.add(new JLabel("Bonus:"));
		infoField2 = new SSTextField(3);
		infoPanel.add(infoField2);
		colorWell = new SSColorWell(Color.BLACK);
		infoPanel.add(colorWell);
		nextButton = new SSButton("Next");
		nextButton.setPreferredWidth(80);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With 3 continents, index 2 wraps to (2+1)%3 = 0.
				if (continents.size() > 0)
					setActiveContinent((activeContinentIndex + 1)
							% continents.size());
			}
		});
		infoPanel.add(nextButton);
		infoPanel.setMinimumSize(new Dimension(100, 34));
		infoPanel.setMaximumSize(new Dimension(100000, 34));
		window.getContentPane().add(infoPanel);
		window.getRootPane().setDefaultButton(nextButton);
		window.pack();
		setActiveContinent(continents.size() > 0 ? 0 : -1);
	}

	/**
	 * Order matters here: the field's text is stored into the old selection before the field is
	 * overwritten with the new one's name, so switching never loses typed text. Passing -1 only
	 * stores. infoField must exist, so this runs only while the shape panel is shown.
	 */
	public void setActiveIndex(int i) {
		// record the name of the current index away
		if (activeIndex != -1)
			((CountryShape) shapes.get(activeIndex)).setName(infoField.getText());

		// fill in the new selected index
		activeIndex = i;
		if (activeIndex != -1)
			infoField.setText(((CountryShape) shapes.get(activeIndex)).getName());
		repaint();
		infoField.requestFocus();
	}

	/**
	 * Uses the same store-then-load order for name, bonus and color. The bonus is passed as the
	 * raw field text both ways.
	 */
	public void setActiveContinent(int i) {
		// record the name of the current index away
		if (activeContinentIndex != -1) {
			((Continent) continents.get(activeContinentIndex))
					.setName(infoField.getText());
			((Continent) continents.get(activeContinentIndex))
					.setBonus(infoField2.getText());
			((Continent) continents.get(activeContinentIndex))
					.setColor(colorWell.getColor());
		}

		// fill in the new selected index
		activeContinentIndex = i;
		if (activeContinentIndex != -1) {
			infoField.setText(((Continent) continents.get(activeContinentIndex))
					.getName());
			infoField2.setText(((Continent) continents.get(activeContinentIndex))
					.getBonus());
			colorWell.setColor(((Continent) continents.get(activeContinentIndex))
					.getColor());
		}
		repaint();
		infoField.requestFocus();
	}

	/**
	 * What is typed in the panel is stored first, as Next would. Clearing the default button keeps
	 * Enter from triggering the removed Next button. The fields are cleared with the panel, so
	 * setActiveIndex and setActiveContinent must not run after this.
	 */
	public void exitInfoMode() {
		if (infoPanel != null) {
			// infoField2 exists only in the continent panel, so it shows which panel is up and
			// which selection to store.
			if (infoField2 != null)
				setActiveContinent(-1);
			else
				setActiveIndex(-1);
			window.getContentPane().remove(infoPanel);
			window.getRootPane().setDefaultButton(null);
			window.pack();
			infoPanel = null;
			infoField = null;
			infoField2 = null;
			colorWell = null;
			requestFocus();
		}
	}

	/**
	 * The File, Online and Help menus come from the controller. The mode items set the combo box
	 * index, and the box's listener then calls setMode, so the box and the mode stay in step.
	 */
	public void initJMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(LuxController.getInstance().makeFileMenu(window));
		JMenu menu1 = new JMenu("Editor");
		if (!SS.isMacintosh)
			menu1.setMnemonic(KeyEvent.VK_E);

		MapEditor ed = this;
		JMenuItem menuItem = new JMenuItem("Undo Last Action");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ed.undo();
			}
		});
		menu1.add(menuItem);
		menuItem = new JMenuItem("Redo Last Action");
		// Redo and Save As share their keys with Undo and Save, told apart by Shift.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()
				| ActionEvent.SHIFT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ed.redo();
			}
		});
		menu1.add(menuItem);
		menu1.addSeparator();
		menuItem = new JMenuItem("Open Map File");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadBoardFile();
			}
		});
		menu1.add(menuItem);
		menuItem = new JMenuItem("Load Background Image");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadBackground();
			}
		});
		menu1.add(menuItem);
		menu1.addSeparator();
		menuItem = new JMenuItem("Set Map Info");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setInfo();
			}
		});
		menu1.add(menuItem);
		menuItem = new JMenuItem("Save Map");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveBoard();
			}
		});
		menu1.add(menuItem);
		menuItem = new JMenuItem("Save Map As...");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()
				| ActionEvent.SHIFT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveBoardAs();
			}
		});
		menu1.add(menuItem);
		menu1.addSeparator();
		menuItem = new JMenuItem("Move Army Locations");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modeBox.setSelectedIndex(ARMY);
			}
		});
		menu1.add(menuItem);
		menuItem = new JMenuItem("Move Continent Labels");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modeBox.setSelectedIndex(CONT);
			}
		});
		menu1.add(menuItem);
		menuBar.add(menu1);

		menuBar.add(LuxController.getInstance().makeOnlineMenu());
		menuBar.add(LuxController.getInstance().makeHelpMenu());
		window.setJMenuBar(menuBar);
	}

	private void loadBackground() {
		FileDialog d = new FileDialog(window, "Select an image",
				FileDialog.LOAD);
		// The dialog opens in the last folder used, or in the themes folder the first time.
		d.setDirectory(Prefs.get("lastMapEditorBackgroundDir",
				LuxController.getInstance().supportFolderPath() + "Themes"));
		d.pack();
		d.show();
		String dir = d.getDirectory();
		// The folder is remembered whenever the dialog returns one, even if no file was picked. A
		// cancel leaves the background as it was.
		if (dir != null)
			Prefs.put("lastMapEditorBackgroundDir", dir);
		String file = d.getFile();
		d.dispose();
		if (dir == null || file == null)
			return;
		loadBackground(dir + file, false);
	}

	/**
	 * A user image resizes the panel to the image and repacks the window, while a theme image
	 * keeps the board size. The flag is set after loading so paintComponent knows in which modes
	 * to draw the image.
	 */
	private void loadBackground(String path, boolean asThemeBackground) {
		try {
			background = new ImageIcon(path).getImage();
			if (!asThemeBackground) {
				setPreferredSize(new Dimension(background.getWidth(null),
						background.getHeight(null)));
				window.pack();
			}
			themeHasLoaded = asThemeBackground;
		} catch (Exception ex) {
			// if it is a theme background don't let us bother the user
			if (!asThemeBackground)
				SSOptionPane
						.showMessageDialog(window,
								"There was an error trying to load that file. Maybe it is not an image.");
		}
		repaint();
	}

	private void loadBoardFile() {
		FileDialog d = new FileDialog(window, "Select a board file",
				FileDialog.LOAD);
		d.setDirectory(Prefs.get("lastMapEditorDir", LuxController
				.getInstance().supportFolderPath()
				+ "Boards" + File.separator + "Saved"));
		d.pack();
		d.show();
		String dir = d.getDirectory();
		if (dir != null)
			Prefs.put("lastMapEditorDir", dir);
		String file = d.getFile();
		d.dispose();
		if (dir == null || file == null)
			return;
		loadBoardFile(dir + file);
	}

	private void loadBoardFile(String path) {
		// The editor is cleared before loading, so a failed load leaves whatever the loader had
		// built so far, not the previous board. The loader builds the board through this panel's
		// public build methods.
		clear();
		try {
			new EditorLoadBoard(this, path);
			// Only the last path element is kept, so a later Save writes into the saved-boards
			// folder under that name.
			filename = path.substring(path.lastIndexOf(File.separatorChar) + 1);
		} catch (Exception ex) {
			ex.printStackTrace();
			SSOptionPane.showMessageDialog(window,
					"There was an error trying to load that file:\n\n" + ex);
		}
		repaint();
	}

	public void setBoardName(String title) {
		name = title;
	}

	public void setBoardSize(int w, int h) {
		width = w;
		height = h;
		// Setting the minimum, preferred and maximum size pins the panel to the board's size
		// inside the scroll pane.
		Dimension d = new Dimension(w, h);
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
		window.pack();
	}

	public void setTheme(String theme) {
		this.theme = theme;

		// look for a backgound image in the theme
		File themeDir = new File(LuxController.supportFolderPath() + "Themes"
				+ File.separator + theme);
		// Every file in the theme folder whose name starts with "background." is loaded as a theme
		// background; if several match, the last one listed wins.
		if (themeDir != null && themeDir.isDirectory()) {
			File[] themeFiles = themeDir.listFiles();
			for (int i = 0; i < themeFiles.length; i++) {
				if (!themeFiles[i].getName().equalsIgnoreCase("black.color")
						&& themeFiles[i].getName().startsWith("background.")) {
					loadBackground(themeFiles[i].getPath(), true);
				}
			}
		}
	}

	public void setAuthor(String value) {
		author = value;
	}

	public void setEmail(String value) {
		email = value;
	}

	public void setDescription(String value) {
		description = value;
	}

	public void setVersion(String value) {
		try {
			// Text that is not a number, or null, gives 1.0.
			version = Float.parseFloat(value);
		} catch (Exception e) {
			version = 1.0f;
		}
	}

	public void setWebpage(String value) {
		webpage = value;
	}

	// Methods to return board data
	public String getTitle() {
		return name == null ? "" : name;
	}

	public String getAuthor() {
		return author == null ? "" : author;
	}

	public String getVersion() {
		// A version of 1.5 gives "1.5", while zero, which means none was set, gives "1.0".
		return version == 0 ? "1.0" : "" + version;
	}

	public String getEmail() {
		return email == null ? "" : email;
	}

	public String getWebpage() {
		return webpage == null ? "" : webpage;
	}

	public String getBoardWidth() {
		// Falls back to the panel's current size when no board size was set.
		return "" + (width == 0 ? getWidth() : width);
	}

	public String getBoardHeight() {
		return "" + (height == 0 ? getHeight() : height);
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	// Methods to build up the board data
	public int createContinent(String continentName, int bonus,
			String colorString, String labelLocation) {
		// Returns the new continent's index, the value addCountryToContinent expects as contID.
		continents.add(new Continent(continentName, bonus, colorString,
				labelLocation));
		return continents.size() - 1;
	}

	public void addAdjoining(int fromCode, int toCode) {
		// Adds only one direction, from fromCode to toCode. When no shape has fromCode, a message
		// says some data was lost while opening the map.
		for (int i = 0; i < shapes.size(); i++)
			if (((CountryShape) shapes.get(i)).getCode() == fromCode) {
				((CountryShape) shapes.get(i)).addAdjoining(toCode);
				return;
			}
		SSOptionPane
				.showMessageDialog(window,
						"Could not properly add one of the adjoining countries. Some data was lost in opening this map.");
	}

	public void removeAdjoining(int fromCode, int toCode) {
		// Does nothing when no shape has fromCode.
		for (int i = 0; i < shapes.size(); i++) {
			if (((CountryShape) shapes.get(i)).getCode() == fromCode) {
				((CountryShape) shapes.get(i)).removeAdjoining(toCode);
				return;
			}
		}
	}

	public void addCountryToContinent(int code, String countryName,
			GeneralPath shape, List points, String armyLocation, int contID) {
		// Loaded shapes keep their codes, and the counter rises past each one: loading codes 0, 4
		// and 2 leaves it at 5.
		CountryShape cs = new CountryShape(code, countryName, shape, points,
				armyLocation, this);
		((Continent) continents.get(contID)).addCountryShape(cs);
		shapes.add(cs);
		if (code >= countryCodeCounter)
			countryCodeCounter = code + 1;
	}

	public void addLine(ExtraLine line) {
		// The line is flipped against the panel's height at the time of the call, and on save
		// getXML gets the board height.
		line.flipY(getHeight());
		lines.add(line);
	}

	// Methods to modify the map info
	private void setInfo() {
		new EditorInfoPanel(this);
	}

	// Methods that save out the board file
	private void saveBoard() {
		// When there is no name yet, Save behaves as Save As.
		if (filename == null)
			saveBoardAs();
		else
			saveBoardWithFilename(filename);
	}

	private void saveBoardAs() {
		String oldFilename = filename;
		filename = SSOptionPane.showInputDialog(window, Translator
				.getString("SaveBoardAs")
				+ ":", filename);
		// A cancelled dialog returns null, so the old name is put back and Save keeps working.
		if (filename == null)
			filename = oldFilename;
		else
			saveBoardWithFilename(filename);
	}

	public void saveBoardWithFilename(String filename) {
		try {
			// A null name returns without writing or telling the user.
			if (filename == null)
				return;

			// set the filename to save the file
			String path = LuxController.getInstance().supportFolderPath()
					+ "Boards" + File.separator + "Saved" + File.separator
					+ filename;
			// Any name is placed in the saved-boards folder, with the board extension added if it
			// is missing.
			if (!path.endsWith(".luxb"))
				path += ".luxb";
			// An unset size is filled from the panel's current size and kept in the fields after
			// saving.
			if (height == 0)
				height = getHeight();
			if (width == 0)
				width = getWidth();
			SS.debug("Saving out Map Editor file to: " + path);

			// open the file and write stuff to it
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new FileWriter(path)));
			out.println("<?xml version=\"1.0\" ?>");
			out.println("<luxboard>");
			out.println("<version>" + version + "</version>");
			out.println("<width>" + width + "</width>");
			out.println("<height>" + height + "</height>");
			out.println("<author>" + (author == null ? "" : author)
					+ "</author>");
			out.println("<email>" + (email == null ? "" : email) + "</email>");
			out.println("<webpage>" + (webpage == null ? "" : webpage)
					+ "</webpage>");
			out.println("<description>"
					+ (description == null ? "" : description)
					+ "</description>");
			if (theme != null)
				out.println("<theme>" + theme + "</theme>");
			out.println("<title>" + (name == null ? "" : name) + "</title>\n");
			// Continents and then lines are each asked for their XML, given the board height.
			for (int i = 0; i < continents.size(); i++) {
				out.println(((Continent) continents.get(i)).getXML(height));
			}
			for (int i = 0; i < lines.size(); i++) {
				out.println(((ExtraLine) lines.get(i)).getXML(height));
			}
			out.print("\n</luxboard>");
			out.close();
			SS.debug("Finished saving Map Editor file.");
			// After the file is closed, the controller's map list is refreshed with this name and
			// a confirmation is shown; any exception before that shows an error message instead.
			LuxController.getInstance().fillMapSelector(filename);
			SSOptionPane.showMessageDialog(window, "The map has been saved.");
		} catch (Exception e) {
			SSOptionPane
					.showMessageDialog(window,
							"There was an error saving the map. Please see the Lux log file for more details.\n("
									+ e + ")");
			e.printStackTrace();
		}
	}

	/**
	 * Width, height, filename and the code counter are left as they were; only the fields below
	 * are reset.
	 */
	private void clear() {
		theme = null;
		name = null;
		version = 1.0f;
		author = null;
		email = null;
		webpage = null;
		description = null;
		// the box's listener sets the mode, which also removes an info panel
		modeBox.setSelectedIndex(DRAW_SHAPES);
		shapes = new Vector();
		continents = new Vector();
		lines = new Vector();
		activeContinent = null;
		activeShape = null;
		armyShape = null;
		// This also drops a theme background.
		background = null;
		// the old map's commands can't be undone on the new one
		undoList = new Vector();
		redoList = new Vector();
		repaint();
	}

	// Editor Commands for Undo/Redo
	private List undoList = new Vector();
	private List redoList = new Vector();

	/**
	 * Executes the command, then records it. Any new command empties the redo list, so redo only
	 * replays commands undone since the last new one.
	 */
	private void doCommand(EditorCommand com) {
		com.execute(this);
		undoList.add(com);
		redoList = new Vector();
	}

	/**
	 * Undo and redo each move one command between the two lists, and do nothing to the board when
	 * their list is empty.
	 */
	private void undo() {
		if (undoList.size() == 0) {
			SS.beep();
			return;
		}
		EditorCommand com = (EditorCommand) undoList
				.remove(undoList.size() - 1);
		com.undo(this);
		redoList.add(com);
	}

	private void redo() {
		if (redoList.size() == 0) {
			SS.beep();
			return;
		}
		EditorCommand com = (EditorCommand) redoList
				.remove(redoList.size() - 1);
		com.execute(this);
		undoList.add(com);
	}

	/**
	 * Public, so code outside the panel can set the shape that the next click or drag works on.
	 */
	public void setActiveShape(CountryShape s) {
		activeShape = s;
	}
}
