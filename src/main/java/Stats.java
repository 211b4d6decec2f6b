// Per-seat figures for the views, read from the controller's current world (0 while there is none).
public class Stats
{
	private GameController control;

	public Stats(GameController control)
	{
		this.control = control;
	}

	/**
	 * Returns null when kill has cleared the controller or when the world has no countries array
	 * yet. In either case every getter below returns 0.
	 */
	private LuxWorld world()
	{
		LuxWorld w = control == null ? null : control.world;
		return w == null || w.countries == null ? null : w;
	}

	public int getOwned(int player)
	{
		LuxWorld w = world();
		return w == null ? 0 : w.countOwned(player);
	}

	public int getArmies(int player)
	{
		LuxWorld w = world();
		return w == null ? 0 : w.countArmies(player);
	}

	public int getIncome(int player)
	{
		LuxWorld w = world();
		return w == null ? 0 : w.getPlayerIncome(player);
	}

	public int getCards(int player)
	{
		LuxWorld w = world();
		// The player argument must be a valid index into hands.
		return w == null ? 0 : w.hands[player].size();
	}

	public void kill()
	{
		// From now on, every getter returns 0.
		control = null;
	}
}
