/*
 * Checks that stringFromColor and colorFromString round-trip 256 integer colours and one colour
 * built from floats. It also checks that "255 128 0" parses as red, green and blue, that null
 * gives gray, and that flipPointStringY trims spaces, passes null through, and maps y to height
 * minus y.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class GraphicsToolTest
{
	@Test
	void colourRoundTrip()
	{
		for (int v = 0; v < 256; v++) {
			Color c = new Color(v, 255 - v, (v * 7) % 256);
			assertEquals(c, GraphicsTool.colorFromString(GraphicsTool.stringFromColor(c)));
		}
		Color f = new Color(0.2650771f, 0.5152599f, 1f);
		assertEquals(f, GraphicsTool.colorFromString(GraphicsTool.stringFromColor(f)));
		assertEquals(new Color(255, 128, 0), GraphicsTool.colorFromString("255 128 0"));
		assertEquals(Color.gray, GraphicsTool.colorFromString(null));
	}

	@Test
	void flipPointStringY()
	{
		assertNull(GraphicsTool.flipPointStringY(null, 100));
		assertEquals("3,90", GraphicsTool.flipPointStringY("3,10", 100));
		assertEquals("3,90", GraphicsTool.flipPointStringY(" 3 , 10 ", 100));
	}
}
