/**
 * Simulates dice simply by giving the odds of winning.
 * 
 */
public class DiceOdds extends Dice 
{
	
	/**
	 * This roll method uses fixed odds for each dice combination to compute the 
	 * battles.
	 */
	public void roll(int attackDice, int defendDice, int[] results)
	{		
		// 3 Attack vs 2 Defense
		if(attackDice == 3 && defendDice == 2)
		{
			// The thresholds are cumulative. The width of each band is that outcome's probability,
			// e.g. 0.6643 - 0.2926 = 0.3717, matching the 37.17 that Dice expects.
			double prob = Dice.rand.nextDouble();
			// if less than 0.2926, attacker loses both armies
			if(prob < 0.2926)
			{
				// results[0] is the attacker's losses and results[1] the defender's, the same
				// layout Dice.roll fills.
				results[0] = 2;
				results[1] = 0;
			}
			// if between 0.2926 and 0.6643, defender loses both armies
			else if(prob < 0.6643)
			{
				results[0] = 0;
				results[1] = 2;				
			}
			// if over .6643, both sides lose one army:
			else
			{
				results[0] = 1;
				results[1] = 1;
			}
			// The outcome is recorded so that printStats and getError work the same as with real
			// dice.
			recordBattle(attackDice, defendDice, results[0], results[1]);
			
			return;
		}
		// 2 Attack vs 2 Defense
		if (attackDice == 2 && defendDice == 2)
		{
			// Here the defender-loses-two band is 0.6759 - 0.4483 = 0.2276.
			double prob = Dice.rand.nextDouble();
			// if less than 0.4483, attacker loses both armies
			if(prob < 0.4483)
			{
				results[0] = 2;
				results[1] = 0;
			}
			// if between 0.4483 and 0.6759, defender loses both armies
			else if(prob < 0.6759)
			{
				results[0] = 0;
				results[1] = 2;				
			}
			// if over 0.6759, both sides lose one army:
			else
			{
				results[0] = 1;
				results[1] = 1;
			}
			recordBattle(attackDice, defendDice, results[0], results[1]);
			return;
		}
		// 1 Attack vs 2 Defense
		if (attackDice == 1 && defendDice == 2)
		{
			double prob = Dice.rand.nextDouble();
			// if less than 0.7454, attacker loses 1 army
			if(prob < 0.7454)
			{
				results[0] = 1;
				results[1] = 0;
			}
			// if over 0.7454, defender loses 1 army
			else
			{
				results[0] = 0;
				results[1] = 1;				
			}
			recordBattle(attackDice, defendDice, results[0], results[1]);
			return;
		}
		// 3 Attack vs 1 Defense
		if (attackDice == 3 && defendDice == 1)
		{
			double prob = Dice.rand.nextDouble();
			// if less than 0.3403, attacker loses 1 army
			if(prob < 0.3403)
			{
				results[0] = 1;
				results[1] = 0;
			}
			// if over 0.3403, defender loses 1 army
			else
			{
				results[0] = 0;
				results[1] = 1;				
			}
			recordBattle(attackDice, defendDice, results[0], results[1]);
			return;
		}
		// 2 Attack vs 1 Defense
		if (attackDice == 2 && defendDice == 1)
		{
			double prob = Dice.rand.nextDouble();
			// if less than 0.4213, attacker loses 1 army
			if(prob < 0.4213)
			{
				results[0] = 1;
				results[1] = 0;
			}
			// if over 0.4213, defender loses 1 army
			else
			{
				results[0] = 0;
				results[1] = 1;				
			}
			recordBattle(attackDice, defendDice, results[0], results[1]);
			return;
		}
		// 1 Attack vs 1 Defense
		if (attackDice == 1 && defendDice == 1)
		{
			double prob = Dice.rand.nextDouble();
			// if less than 0.5833, attacker loses 1 army
			if(prob < 0.5833)
			{
				results[0] = 1;
				results[1] = 0;
			}
			// if over 0.5833, defender loses 1 army
			else
			{
				results[0] = 0;
				results[1] = 1;				
			}
			recordBattle(attackDice, defendDice, results[0], results[1]);
			return;
		}
		
		// Any combination outside 1-3 attack dice and 1-2 defend dice, such as 0 dice, ends up
		// here.
		throw(new UnsupportedOperationException());
	}
}
