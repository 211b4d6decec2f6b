import java.util.Hashtable;
import java.util.Random;

/**
 * A class that rolls dice.
 * 
 */
public class Dice 
{
	// The default parameters to use
	private static boolean verbose = false;
	private static boolean chartMode = false;
	private static int chartTries = 100; // For chart mode, how many tries for each datapoint?
	private static int rollerClass= 1; // Which roller getNewInstance returns: 1 = Dice, 2 = DiceBasket, 3 = DiceOdds
	private static int diceBasketSize= 5; // If DiceBasket is the class used, this is the size parameter
	
	/**
	 * This method is used to actually roll the dice, and thus must be overriden 
	 * for dice simulation methods that use different systems, such as DiceBasket.
	 */
	public int getNextDiceRoll()
	{
		// Creates a random number between 1 and 6.
		return rand.nextInt(6)+1;
	}
	
	protected static Random rand = new Random();
	
	public void roll(int attackDice, int defendDice, int[] results)
	{
		//Execute the roll
		int[] attackDiceArray = new int[attackDice];
		int[] defendDiceArray = new int[defendDice];
		
		for(int i=0; i<attackDice; i++)
			attackDiceArray[i] = getNextDiceRoll();
		
		for(int i=0; i<defendDice; i++)
			defendDiceArray[i] = getNextDiceRoll();
		
		// Sort the two arrays to find the highest two dice
		
		// First pick the two highest for both 3 dice
		if(attackDice > 1)
			if(attackDiceArray[0]<attackDiceArray[1]) { int temp = attackDiceArray[0]; attackDiceArray[0] = attackDiceArray[1]; attackDiceArray[1] = temp;}

		// Now do the three dice case
		if(attackDice == 3)
		{
			// The displaced die goes down to slot 2. It then lands in slot 0 or slot 1, depending
			// on whether it also beats the old highest die.
			if(attackDiceArray[1]<attackDiceArray[2]) { int temp = attackDiceArray[2]; attackDiceArray[2] = attackDiceArray[1];
														if(attackDiceArray[0]<temp) {attackDiceArray[1] = attackDiceArray[0]; attackDiceArray[0] = temp;} 
														else attackDiceArray[1] = temp;}
		}
		
		// Two Dice case for Defending
		if(defendDice == 2)
			if(defendDiceArray[0]<defendDiceArray[1]) { int temp = defendDiceArray[0]; defendDiceArray[0] = defendDiceArray[1]; defendDiceArray[1] = temp;}
	
		// Find who loses how many armies.
		int attackerLoses = 0;
		int defenderLoses = 0;
		
		// A tie goes to the defender, because only a strictly higher attack die makes the defender
		// lose.
		if(attackDiceArray[0] > defendDiceArray[0])
		{
			defenderLoses++;
		}
		else
		{
			attackerLoses++;
		}		
	
		// A second comparison happens only when both sides rolled at least two dice. So a battle
		// costs two armies in total only in that case.
		if(defendDice == 2)
		{
			if(attackDice > 1)
			{
				if(attackDiceArray[1] > defendDiceArray[1])
				{
					defenderLoses++;
				}
				else
				{
					attackerLoses++;
				}
			}
		}
		
		results[0]=attackerLoses;
		results[1]=defenderLoses;
		
		// Every battle is tallied, so stats keep growing for the life of this instance.
		recordBattle(attackDice, defendDice, attackerLoses, defenderLoses);
	}
	
	protected Hashtable stats = new Hashtable();
	
	public void recordBattle(int attackDice, int defendDice, int attackerLosses, int defenderLosses)
	{
		if(verbose)System.out.println("Dice: " + attackDice + "-" + defendDice + ", Losses: " + attackerLosses + "-" + defenderLosses);
		// The key is the four counts joined together, e.g. 3 dice vs 2 with losses 1-1 gives
		// "3211". Keys stay distinct only while every value is a single digit.
		String s = "" + attackDice + defendDice + attackerLosses + defenderLosses;
		int count = getInt(s);
		stats.put(s, new Integer(count + 1));
	}	

	protected int getInt(String s)
	{
		Object o = stats.get(s);
		// A combination that was never recorded counts as zero.
		if(o == null) return 0;
		else return ((Integer) o).intValue();
	}
	
	/**
	 *  Prints the stats of the dice-rolls.  Prints them relative to the true odds.
	 */
	public void printStats()
	{
		// total is a float so the ratios below are fractional. A zero total skips the block.
		float total = getInt("3211") + getInt("3220") + getInt("3202");
		System.out.println("");
		System.out.println(" ------------------ START DICE RESULTS ------------------ ");
		if(total!=0)
		{
			System.out.println("");
			System.out.println("Dice 3-2 total attacks: " + total);
			// The "off by" figure is the observed percent minus the expected percent. For 3-2 the
			// expected values are 29.26, 37.17 and 33.58, and they sum to 100.
			System.out.println("Dice 3-2 attacker loses twice: " + getInt("3220") + " times - " + nice((float)getInt("3220")/total) + "% off by " + nice2(((double)getInt("3220"))*100.0/(double)total-29.26));
			System.out.println("Dice 3-2 defender loses twice: " + getInt("3202") + " times - " + nice((float)getInt("3202")/total) + "% off by " + nice2(((double)getInt("3202"))*100.0/(double)total-37.17));
			System.out.println("Dice 3-2 one loss each: " + getInt("3211") + " times - " + nice((float)getInt("3211")/total) + "% off by " + nice2(((double)getInt("3211"))*100.0/(double)total-33.58));
		}
			// The other dice combinations print raw percentages only, with no expected value to
			// compare against.
			total = getInt("2211") + getInt("2220") + getInt("2202");
		if(total!=0)
		{
			System.out.println("");
			System.out.println("Dice 2-2 total attacks: " + total);
			System.out.println("Dice 2-2 attacker loses twice: " + getInt("2220") + " times - " + nice((float)getInt("2220")/total) + "%"); 
			System.out.println("Dice 2-2 defender loses twice: " + getInt("2202") + " times - " + nice((float)getInt("2202")/total) + "%"); 
			System.out.println("Dice 2-2 one loss each: " + getInt("2211") + " times - " + nice((float)getInt("2211")/total) + "%");
		}
		total = getInt("1210") + getInt("1201");
		if(total!=0)
		{
			System.out.println("");
			System.out.println("Dice 1-2 total attacks: " + total);
			System.out.println("Dice 1-2 attacker loses: " + getInt("1210") + " times - " + nice((float)getInt("1210")/total) + "%");
			System.out.println("Dice 1-2 defender loses: " + getInt("1201") + " times - " + nice((float)getInt("1201")/total) + "%");
		}		
		total = getInt("3110") + getInt("3101");
		if(total!=0)
		{
			System.out.println("");
			System.out.println("Dice 3-1 total attacks: " + total);
			System.out.println("Dice 3-1 attacker loses: " + getInt("3110") + " times - " + nice((float)getInt("3110")/total) + "%");
			System.out.println("Dice 3-1 defender loses: " + getInt("3101") + " times - " + nice((float)getInt("3101")/total) + "%");
		}		
		total = getInt("2110") + getInt("2101");
		if(total!=0)
		{
			System.out.println("");
			System.out.println("Dice 2-1 total attacks: " + total);
			System.out.println("Dice 2-1 attacker loses: " + getInt("2110") + " times - " + nice((float)getInt("2110")/total) + "%");
			System.out.println("Dice 2-1 defender loses: " + getInt("2101") + " times - " + nice((float)getInt("2101")/total) + "%");
		}
		total = getInt("1110") + getInt("1101");
		if(total!=0)
		{
			System.out.println("");
			System.out.println("Dice 1-1 total attacks: " + total);
			System.out.println("Dice 1-1 attacker loses: " + getInt("1110") + " times - " + nice((float)getInt("1110")/total) + "%");
			System.out.println("Dice 1-1 defender loses: " + getInt("1101") + " times - " + nice((float)getInt("1101")/total) + "%");
		}
		System.out.println("");
		System.out.println(" ------------------ END DICE RESULTS ------------------ ");
		System.out.println("");
	}
	
	// Gives a percent 0-100 with 2 digits after the decimal place
	protected String nice(double number)
	{
		// This scales a fraction to a percent and truncates to two decimals, e.g. 0.29261 -> 2926
		// -> 29.26.
		return ""+(int)(number*10000.0)/100.0;
	}
	
	public static String nice2(double number)
	{
		// This truncates rather than rounds, e.g. 1.239 -> 123 -> 1.23.
		return ""+(int)(number*100.0)/100.0;
	}
	
	/**
	 * Gets the current error metric; this is our objective function.
	 * The error metric is the absolute values of the differences between the true values and current values.
	 * 
	 * @return The current error metric.
	 */
	public float getError()
	{		
		// Only 3-vs-2 battles feed the error, which is the sum of the three absolute percent
		// differences.
		int total = getInt("3211") + getInt("3220") + getInt("3202");
		float error = 0.0f;
		error += Math.abs(((double)getInt("3220"))*100.0/(double)total-29.26);
		error += Math.abs(((double)getInt("3202"))*100.0/(double)total-37.17);
		error += Math.abs(((double)getInt("3211"))*100.0/(double)total-33.58);
		return error;
	}
	
	/**
	 * Returns a new dice-rolling instance of the roller class selected
	 * on the command line.
	 * 
	 * By default, returns a new instance of Dice.
	 */
	public static Dice getNewInstance()
	{
		// Any rollerClass other than 2 or 3 falls back to plain Dice.
		if(rollerClass == 2) return new DiceBasket(diceBasketSize);
		else if(rollerClass == 3) return new DiceOdds();
		else return new Dice();
	}	

	/**
	 * Reads in the command line arguments.
	 */
	public static void main(String args[])
	{
		for(int i=0; i<args.length; i++)
		{
			if("-v".equals(args[i]))
			{
				verbose = true;
			}
			if("-chart".equals(args[i]))
			{
				chartMode = true;
				// A missing or non-numeric next argument leaves the previous value. The number
				// itself is still scanned as a possible flag.
				try { Dice.chartTries = Integer.parseInt(args[i+1]); }catch(Exception e){}
				System.out.println("Using " + Dice.chartTries + " tries for each datapoint on the chart.");
			}
			if("-2".equals(args[i]))
			{
				try { Dice.diceBasketSize = Integer.parseInt(args[i+1]); }catch(Exception e){}
				System.out.println("Using DiceBasket (size " + Dice.diceBasketSize + ") class as the roller.");
				rollerClass = 2;
			}
			if("-3".equals(args[i]))
			{
				System.out.println("Using DiceOdds class as the roller.");
				rollerClass = 3;
			}
		}
		if(chartMode)
		{
			printChart();
		}
		else // Not chart mode; gets one datapoint of how good random number is.
		{
			int[] results = new int[2];
			float error = 0f;
			int iterations = 1000;
			for(int i=0; i<iterations; i++)
			{
				Dice dice = Dice.getNewInstance();
				// Verbose is cleared for each instance, so this loop never prints each roll.
				verbose=false;
				// Each instance sees 20 rolls of 3 vs 2 before its error is added.
				for(int r=0; r<20; r++)
				{
					dice.roll(3,2,results);
				}
				error += dice.getError();
			}
			System.out.println("Error metric for " + iterations + " iterations = " + Dice.nice2(error/(float)iterations));
		}
	}
	
	static void printChart()
	{
		// One instance is used for the whole chart, so its stats accumulate across all cells.
		Dice dice = Dice.getNewInstance();
		
		System.out.println("Attacker armies are displayed on the left hand side.");
		System.out.println(" ");
		System.out.println("                                    Defender Armies");
		System.out.print("      ");
		for(int d = 1; d<16; d++)System.out.print(padd(d,3)+"   ");
		System.out.println(" ");
		System.out.print("      ");
		for(int d = 1; d<16; d++)System.out.print("------");
		System.out.println(" ");
		for(int a = 1; a<26; a++)
		{
			System.out.print(padd(a,3)+" | ");
			for (int d = 1; d<16; d++)
			{
				int aWins = 0;
				// Each cell replays a full battle chartTries times.
				for(int t=0; t<Dice.chartTries; t++)// do chartTries times
				{
					aWins += (dice.doesAttackerWin(a,d)?1:0);
				}
				System.out.print(padd(Dice.percent(aWins,Dice.chartTries),3) + "   ");
			}
			System.out.println(" ");
		}

	}
	
	public static int percent(int number, int outof)
	{
		// The result is rounded to the nearest whole percent, e.g. 37 of 100 -> 37 and 2 of 3 ->
		// 67.
		return Math.round((float)number*100/outof);
	}

	public static String padd(int number, int length)
	{
		StringBuffer sb = new StringBuffer();
		// Pads to a width of three for values below 1000, e.g. 7 -> "  7" and 42 -> " 42". The
		// only use made of length is whether it exceeds 1.
		if(number < 10 && length > 1) sb.append(" ");
		if(number < 100 && length > 1) sb.append(" ");
		return sb.append(number).toString();
	}
	
	/**
	 * Given the number of armies attacking and defending, does the attacker win?
	 * This is done by rolling out the whole battle until the attacker has one
	 * army left or the defender has none.
	 * 
	 * @param attackArmies		Number of armies attacking.
	 * @param defendArmies		Number of armies defending.
	 * @return True if the attacker wins, false otherwise.
	 */
	boolean doesAttackerWin(int attackArmies, int defendArmies)
	{
		int dLeft = defendArmies;
		int[] results = new int[2];
		// The attacker must leave one army behind, so it rolls aLeft-1 dice, at most 3. The battle
		// ends when one attacker is left or the defender is gone.
		for(int aLeft = attackArmies; aLeft>1 && dLeft>0; aLeft-=results[0], dLeft-=results[1])
			roll(Math.min(3,aLeft-1),Math.min(2,dLeft),results);
		return (dLeft==0);
	}

}
