/*
 * Checks that the random board generator writes a sound board for each size it offers, and that
 * the shipped saved board reads the same way. generate produces the board text for one size and
 * seed. checkBoard reads that text back through XML and asserts the continent and country tags,
 * unique ids, two-way adjacency, army positions inside each country's shape, and that every
 * country can be reached from country 0. The size test also asserts that one seed gives the same
 * text twice, another seed gives different text, and the country count grows with each size.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.GeneralPath;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import org.junit.jupiter.api.Test;

/** Generated boards and the shipped saved board, read with XML the way BoardFile.load reads them. */
class RandomMapGeneratorTest {

	static String generate(String choice, int seed) {
		StringWriter text = new StringWriter();
		// The board is written into a StringWriter so the whole XML can be inspected as one
		// string; a false return from generate fails the test at once.
		assertTrue(new RandomMapGenerator().generate(new PrintWriter(text), choice, seed, new MapLoader(null)));
		return text.toString();
	}

	/** Checks ids, two-way adjacency, reachability and the per-continent and per-country tags; returns the country count. */
	static int checkBoard(String text) {
		int n = XML.count("country", text);
		// Indexed by country id, so ids must lie in 0..n-1, where n is the number of country tags;
		// an id of n or more throws, and a slot left null shows up later as a missing id.
		List[] adj = new List[n];
		String cont, country;
		for (int j = 0; (cont = XML.extract("continent", text, j)) != null; j++) {
			// Parsed only so that a missing or non-numeric bonus throws and fails the test.
			Integer.parseInt(XML.extract("bonus", cont));
			assertEquals(3, XML.extract("color", cont).split(",").length);
			assertNotNull(XML.extract("labellocation", cont));
			for (int c = 0; (country = XML.extract("country", cont, c)) != null; c++) {
				int id = Integer.parseInt(XML.extract("id", country));
				assertNull(adj[id], "duplicate id " + id);
				adj[id] = new ArrayList();
				StringTokenizer tok = new StringTokenizer(XML.extract("adjoining", country), ",");
				while (tok.hasMoreTokens())
					adj[id].add(Integer.valueOf(tok.nextToken()));
				GeneralPath shape = new GeneralPath();
				String poly;
				for (int s = 0; (poly = XML.extract("polygon", country, s)) != null; s++) {
					tok = new StringTokenizer(poly, " ,");
					// A polygon is a flat list of x,y numbers split on spaces or commas: the first
					// pair starts a subpath and each later pair draws a line, so an odd count of
					// numbers throws. All of a country's polygons go into one shape, so the army
					// point may lie in any of its pieces.
					shape.moveTo(Float.parseFloat(tok.nextToken()), Float.parseFloat(tok.nextToken()));
					while (tok.hasMoreTokens())
						shape.lineTo(Float.parseFloat(tok.nextToken()), Float.parseFloat(tok.nextToken()));
					shape.closePath();
				}
				String[] army = XML.extract("armylocation", country).split(",");
				// The army location must fall inside the filled shape, not merely inside the
				// board.
				assertTrue(shape.contains(Integer.parseInt(army[0]), Integer.parseInt(army[1])), "army outside country " + id);
			}
		}
		boolean[] reached = new boolean[n];
		List todo = new ArrayList();
		// Breadth-first walk from country 0; at each step every neighbor must list the current
		// country back, so a one-way link fails even on a connected board.
		todo.add(0);
		reached[0] = true;
		while (!todo.isEmpty()) {
			int a = (Integer) todo.remove(0);
			assertNotNull(adj[a], "missing id " + a);
			for (Object b : adj[a]) {
				assertTrue(adj[(Integer) b].contains(a), a + " -> " + b + " is one-way");
				if (!reached[(Integer) b]) {
					reached[(Integer) b] = true;
					todo.add(b);
				}
			}
		}
		for (int a = 0; a < n; a++)
			assertTrue(reached[a], "country " + a + " unreachable");
		return n;
	}

	@Test
	void everySizeGivesAValidRepeatableBoard() {
		RandomMapGenerator gen = new RandomMapGenerator();
		assertTrue(gen.canCache());
		List choices = gen.getChoices();
		assertEquals(List.of("tiny", "small", "medium", "large", "huge"), choices);
		int last = 0;
		for (Object choice : choices) {
			String size = (String) choice;
			String text = generate(size, 1234);
			assertTrue(text.startsWith("<?xml version=\"1.0\" ?>"));
			assertEquals(text, generate(size, 1234));
			assertNotEquals(text, generate(size, 99));
			assertEquals(LuxOptionsStatic.boardWidth(size), Integer.parseInt(XML.extract("width", text)));
			assertEquals(LuxOptionsStatic.boardHeight(size), Integer.parseInt(XML.extract("height", text)));
			int n = checkBoard(text);
			// The sizes are listed smallest first, so each must give more countries than the one
			// before it.
			assertTrue(n > last, size);
			last = n;
		}
	}

	@Test
	void shippedBoardParses() throws Exception {
		String text = new String(Files.readAllBytes(Paths.get("Support/Boards/Saved/Twin Islands.luxb")));
		assertTrue(text.startsWith("<?xml"));
		// The shipped board must pass the same checks with 16 countries in 4 continents, and its
		// first line tag must carry a position.
		assertEquals(16, checkBoard(text));
		assertEquals(4, XML.count("continent", text));
		assertNotNull(XML.extract("position", XML.extract("line", text)));
	}
}
