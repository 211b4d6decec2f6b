/*
 * Checks XML.extract and XML.count on a small board string. Tag names match whole, so continent
 * does not match continentname. Elements can be picked by index, values are trimmed, and a missing
 * tag gives null or a count of 0.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XMLTest
{
	String board = "<continentname>North</continentname>\n<continent><name> A </name><bonus>3</bonus></continent>"
		+ "<continent><name>B</name></continent><continent><name>C</name></continent>";

	@Test
	void wholeTagNamesOnly()
	{
		assertEquals("North", XML.extract("continentname", board));
		assertTrue(XML.extract("continent", board).startsWith("<name> A </name>"));
		assertEquals(3, XML.count("continent", board));
		assertEquals(1, XML.count("continentname", board));
	}

	@Test
	void nthElementTrimmed()
	{
		assertEquals("A", XML.extract("name", board, 0));
		assertEquals("C", XML.extract("name", board, 2));
		// Index 3 is past the three name tags, so the result is null rather than an exception.
		assertNull(XML.extract("name", board, 3));
		assertEquals("B", XML.extract("name", XML.extract("continent", board, 1)));
	}

	@Test
	void missingTagIsNull()
	{
		assertNull(XML.extract("width", board));
		assertNull(XML.extract("result", "not xml at all"));
		assertEquals(0, XML.count("width", board));
	}
}
