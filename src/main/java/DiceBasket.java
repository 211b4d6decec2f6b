import java.util.Vector;

/**
 * Rolls dice by drawing them from a basket that holds diceSets copies
 * of every face.
 * 
 */
public class DiceBasket extends Dice 
{
	/**
	 * This is the number of copies of each face added on every refill, so one refill holds 6 *
	 * diceSets entries.
	 */
	private int diceSets;
	
	public DiceBasket(int diceSets)
	{
		this.diceSets = diceSets;		
	}
	
	/**
	 * The draw is uniform over what the basket holds, and each face has diceSets copies.
	 */
	public int getNextDiceRoll()
	{
		// fill it if there are no rolls in it:
		if(diceRollVector.size()==0)
		{
			// refill it:
			for(int i=0; i<diceSets; i++)
				for(int n=1; n<7; n++)
					diceRollVector.add(new Integer(n));
		}
		// pick the next roll out of the vector...
		return ((Integer) diceRollVector.remove(rand.nextInt(diceRollVector.size()))).intValue();
	}
	
	private Vector diceRollVector = new Vector();
}
