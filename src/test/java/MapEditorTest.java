/*
 * setUp points the controller at a temporary support folder that holds Themes and Boards/Saved. It
 * also starts a daemon thread that disposes any dialog it finds showing, and builds the controller
 * on the event thread. The helpers make mouse and key events and call the editor's handlers
 * directly. They press buttons and menu items by label and fill text fields in the order they are
 * found. Results are read back from the saved .luxb files with XML.extract and XML.count.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Draws, connects, names and saves a map through the editor's own handlers, then opens it again. */
class MapEditorTest {
	/**
	 * The Boards/Saved folder in the temporary support tree, where saveBoardWithFilename writes
	 * and each test reads back.
	 */
	static Path saved;

	@BeforeAll
	static void setUp() throws Exception {
		Path support = Files.createTempDirectory("support");
		Files.createDirectories(support.resolve("Themes"));
		saved = Files.createDirectories(support.resolve("Boards").resolve("Saved"));
		// The trailing separator lets later paths be appended straight onto the support folder.
		LuxController.supportFolderMemory = support + File.separator;
		// message boxes are closed as soon as they show, so they don't stop the test
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isShowing())
						SwingUtilities.invokeLater(w::dispose);
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		// As a daemon, the endless closer loop does not keep the JVM alive after the tests.
		closer.setDaemon(true);
		closer.start();
		// The controller is created on the event thread, like the editors built in newEditor.
		SwingUtilities.invokeAndWait(() -> TestGame.newController());
	}

	static MapEditor newEditor() throws Exception {
		// A one-element array lets the lambda hand the editor back out of invokeAndWait.
		MapEditor[] ed = new MapEditor[1];
		SwingUtilities.invokeAndWait(() -> { ed[0] = new MapEditor(); ed[0].initWindow(); });
		return ed[0];
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static MouseEvent mouse(MapEditor ed, int id, int x, int y) {
		// The source is the editor, with no modifiers and a click count of 1.
		return new MouseEvent(ed, id, 0, 0, x, y, 1, false);
	}

	static void click(MapEditor ed, int x, int y) {
		ed.mousePressed(mouse(ed, MouseEvent.MOUSE_PRESSED, x, y));
		ed.mouseReleased(mouse(ed, MouseEvent.MOUSE_RELEASED, x, y));
	}

	static void drag(MapEditor ed, int x, int y, int toX, int toY) {
		ed.mousePressed(mouse(ed, MouseEvent.MOUSE_PRESSED, x, y));
		ed.mouseDragged(mouse(ed, MouseEvent.MOUSE_DRAGGED, toX, toY));
		ed.mouseReleased(mouse(ed, MouseEvent.MOUSE_RELEASED, toX, toY));
	}

	static void shape(MapEditor ed, int... xy) {
		for (int i = 0; i < xy.length; i += 2)
			click(ed, xy[i], xy[i + 1]);
		// A space key press ends the current shape. Called with no points, shape only sends this
		// key.
		ed.keyPressed(new KeyEvent(ed, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
	}

	static void press(MapEditor ed, String text) {
		JFrame w = (JFrame) SwingUtilities.getWindowAncestor(ed);
		List buttons = TestGame.find(w.getContentPane(), AbstractButton.class, new Vector());
		// Adds the items of the second menu, which is where Undo and Redo are found. JMenu.getItem
		// returns null for separators, so those are skipped.
		JMenu menu = w.getJMenuBar().getMenu(1);
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) != null)
				buttons.add(menu.getItem(i));
		for (Object b : buttons)
			if (text.equals(((AbstractButton) b).getText())) {
				((AbstractButton) b).doClick();
				return;
			}
		fail("no button " + text);
	}

	static void type(MapEditor ed, String... texts) {
		List fields = fields(ed);
		// Texts fill the text fields in the order find returns them, and Next commits them.
		for (int i = 0; i < texts.length; i++)
			((SSTextField) fields.get(i)).setText(texts[i]);
		press(ed, "Next");
	}

	@Test
	void drawConnectNameSaveAndOpen() throws Exception {
		MapEditor ed = newEditor();
		edt(() -> {
			shape(ed, 500, 350); // too short: dropped, its code is lost
			shape(ed, 50, 50, 150, 50, 150, 150, 50, 150);
			shape(ed, 150, 50, 250, 50, 250, 150, 150, 150);
			click(ed, 300, 200);
			click(ed, 400, 200);
			click(ed, 350, 300);
			click(ed, 380, 380);
			// The result is the centre of the bounding box, not the mean of the points. x spans
			// 300 to 400, giving 350, and y spans 200 to 380, giving 290.
			assertEquals(new Point(350, 290), ed.getCenterOfShape(3));
			press(ed, "Undo Last Action");
			// Undo removes the point (380, 380), so y now spans 200 to 300 and the centre y is
			// 250.
			assertEquals(new Point(350, 250), ed.getCenterOfShape(3));
			press(ed, "Redo Last Action");
			assertEquals(new Point(350, 290), ed.getCenterOfShape(3));
			press(ed, "Undo Last Action");
			// After undoing the fourth point again, the empty shape call closes the triangle
			// 300,200 400,200 350,300.
			shape(ed);

			ed.setMode(4); // connect countries
			drag(ed, 100, 100, 110, 110); // same country: nothing
			// Joins the two squares; the undo and redo that follow leave the link in place.
			drag(ed, 100, 100, 200, 100);
			press(ed, "Undo Last Action");
			press(ed, "Redo Last Action");
			drag(ed, 200, 100, 350, 230);
			// The link to the triangle is undone, which is why the third country's adjoining list
			// saves empty.
			press(ed, "Undo Last Action");

			ed.setMode(2); // army boxes
			// The release point (110, 120) becomes the saved army location, with y stored as
			// height minus 120.
			drag(ed, 100, 100, 110, 120);

			ed.setMode(5); // country names
			// Each Next moves naming on to the next country, so the three names go to the
			// countries in id order.
			type(ed, "Alpha");
			type(ed, "Beta");
			type(ed, "Gamma");
			ed.setMode(6); // continent name, bonus, colour
			((SSColorWell) TestGame.find(SwingUtilities.getWindowAncestor(ed), SSColorWell.class, new Vector()).get(0))
					.setColor(Color.RED);
			type(ed, "Main", "5");
			type(ed, "Main", "five"); // not a number: keeps 5
			ed.setMode(0);
			ed.saveBoardWithFilename("drawn");
		});
		// Saving also selects the new map in the controller's map selector.
		assertEquals("drawn", LuxController.getInstance().mapSelector.getSelectedItem());

		String file = Files.readString(saved.resolve("drawn.luxb"));
		// Saved y values are stored flipped, so the height is needed to build the expected text.
		int h = Integer.parseInt(XML.extract("height", file));
		assertEquals(3, XML.count("country", file));
		String cont = XML.extract("continent", file);
		assertEquals("Main", XML.extract("continentname", cont));
		assertEquals("5", XML.extract("bonus", cont));
		assertEquals(Color.RED, GraphicsTool.colorFromString(XML.extract("color", cont)));
		String[] names = { "Alpha", "Beta", "Gamma" }, adjoining = { "1", "0", "" };
		String[] polygons = { "50,Y50 150,Y50 150,Y150 50,Y150", "150,Y50 250,Y50 250,Y150 150,Y150",
				"300,Y200 400,Y200 350,Y300" };
		for (int i = 0; i < 3; i++) {
			String country = XML.extract("country", file, i);
			assertEquals(names[i], XML.extract("name", country));
			// The saved ids run 0, 1 and 2 even though the dropped first shape used up a code.
			assertEquals("" + i, XML.extract("id", country));
			assertEquals(adjoining[i], XML.extract("adjoining", country));
			String poly = polygons[i];
			for (int y : new int[] { 50, 150, 200, 300 })
				poly = poly.replace("Y" + y, "" + (h - y));
			assertEquals(poly, XML.extract("polygon", country));
		}
		assertEquals("110," + (h - 120), XML.extract("armylocation", file));

		// opened again and saved, the file is the same
		MapEditor ed2 = newEditor();
		edt(() -> {
			assertDoesNotThrow(() -> new EditorLoadBoard(ed2, saved.resolve("drawn.luxb").toString()));
			ed2.saveBoardWithFilename("again");
		});
		// Loading the map and saving it again must give the same text, byte for byte.
		assertEquals(file, Files.readString(saved.resolve("again.luxb")));
	}

	static List fields(MapEditor ed) {
		return TestGame.find(SwingUtilities.getWindowAncestor(ed), SSTextField.class, new Vector());
	}

	@Test
	void aTypedNameStaysAndAnOpenedMapStartsAfresh() throws Exception {
		MapEditor ed = newEditor();
		// loadBoardFile is private, so it is called by reflection.
		Method open = MapEditor.class.getDeclaredMethod("loadBoardFile", String.class);
		open.setAccessible(true);
		edt(() -> {
			shape(ed, 50, 50, 150, 50, 150, 150, 50, 150);
			shape(ed, 150, 50, 250, 50, 250, 150, 150, 150);
			ed.setMode(4); // connect countries
			drag(ed, 100, 100, 200, 100);
			ed.setMode(5); // country names: typed, then another mode without Next
			((SSTextField) fields(ed).get(0)).setText("Alpha");
			ed.setMode(0);
			ed.setMode(5);
			// Text typed without pressing Next survives the switch to another mode and back.
			assertEquals("Alpha", ((SSTextField) fields(ed).get(0)).getText());

			// opened while naming, as the Open Map dialog does with the file chosen
			try {
				// The path is resolved against the working directory.
				open.invoke(ed, new File("Support/Boards/Saved/Twin Islands.luxb").getAbsolutePath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			assertEquals(0, ((SSComboBox) TestGame.find(SwingUtilities.getWindowAncestor(ed), SSComboBox.class, new Vector()).get(0)).getSelectedIndex());
			// Opening a map resets the combo box to its first entry and removes the name fields.
			assertTrue(fields(ed).isEmpty());
			press(ed, "Undo Last Action"); // the old map's connection is not undone on this one
			ed.saveBoardWithFilename("opened");
		});
		String country = XML.extract("country", Files.readString(saved.resolve("opened.luxb")));
		assertEquals("Saltmarsh", XML.extract("name", country));
		// The first country of the opened map still has its own name and links, so the undo
		// changed nothing on it.
		assertEquals("1,2", XML.extract("adjoining", country));
	}

	@Test
	void islandsAndLinesStayApart() throws Exception {
		// Country 0 has two polygons, and a line element sits between them. Saving after loading
		// must reproduce this text exactly, including the trailing spaces inside polygon and
		// position.
		String file = "<?xml version=\"1.0\" ?>\n<luxboard>\n<version>1.0</version>\n<width>300</width>\n"
				+ "<height>200</height>\n<author></author>\n<email></email>\n<webpage></webpage>\n"
				+ "<description></description>\n<title>Isles</title>\n\n<continent>\n<continentname>Sea</continentname>\n"
				+ "<bonus>2</bonus>\n<labellocation>150,20</labellocation>\n<country>\n<name>Isles</name>\n<id>0</id>\n"
				+ "<armylocation>30,170</armylocation>\n<adjoining>1</adjoining>\n<polygon>10,190 50,190 50,150 </polygon>\n"
				+ "<polygon>100,100 140,100 140,60 </polygon>\n</country>\n<country>\n<name>Rock</name>\n<id>1</id>\n"
				+ "<armylocation>200,50</armylocation>\n<adjoining>0</adjoining>\n<polygon>180,60 220,60 220,20 </polygon>\n"
				+ "</country>\n</continent>\n\n<line>\n<position>50,150 100,100 </position>\n<width>2</width>\n</line>\n\n</luxboard>";
		Files.writeString(saved.resolve("isles.luxb"), file);
		MapEditor ed = newEditor();
		edt(() -> {
			assertDoesNotThrow(() -> new EditorLoadBoard(ed, saved.resolve("isles.luxb").toString()));
			ed.saveBoardWithFilename("isles2");
		});
		assertEquals(file, Files.readString(saved.resolve("isles2.luxb")));
	}
}
