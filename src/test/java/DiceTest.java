/*
 * Runs Dice.main with "-2" and "1", then takes two runs of six rolls from the new instance and
 * expects six distinct values in each run.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;

import org.junit.jupiter.api.Test;

class DiceTest {
	@Test
	void aBasketOfOneSetGivesEachFaceOnceInSixRolls() {
		Dice.main(new String[] {"-2", "1"});
		Dice basket = Dice.getNewInstance();
		for (int refill = 0; refill < 2; refill++) {
			HashSet faces = new HashSet();
			for (int i = 0; i < 6; i++) faces.add(basket.getNextDiceRoll());
			assertEquals(6, faces.size());
		}
	}
}
