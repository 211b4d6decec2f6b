// An agent's view of the game. The moves act for this board's seat and only while it is that
// seat's turn and phase; an illegal move returns -1 (or false) and changes nothing.
public class Board
{
	private LuxWorld world;
	private int seat;

	Board(LuxWorld world, int seat)
	{
		this.world = world;
		this.seat = seat;
	}

	public Country[] getCountries() { return world.countries; }

	public int getNumberOfCountries() { return world.countries.length; }

	public int getNumberOfPlayers() { return world.getNumberOfPlayers(); }

	public String getPlayerName(int id) { return world.ops.playerNames[id]; }

	public int numberOfContinents() { return world.contBonus.length; }

	public int getContinentBonus(int continent) { return world.contBonus[continent]; }

	// armies the player would get at the start of a turn, without cards
	public int getPlayerIncome(int player) { return world.getPlayerIncome(player); }

	// the current round, starting at 1
	public int getTurnCount() { return world.round; }

	public Card[] getPlayerCards() { return world.getPlayerCards(seat); }

	public int getNextCardSetValue() { return world.getNextCardSetValue(); }

	// in the placing phase; the armies are added to those left to place
	public boolean cashCards(Card a, Card b, Card c) { return world.cashCards(seat, a, b, c); }

	// returns the armies placed
	public int placeArmies(int armies, int country) { return world.placeArmies(seat, armies, country); }

	// one roll, or rolls until the defender falls or the attacker has one army left (tillDead).
	// Returns 1 if the country was taken (the agent's moveArmiesIn then says how many move in), else 0.
	public int attack(int from, int to, boolean tillDead) { return world.attack(seat, from, to, tillDead); }

	// in the fortify phase; armies moved this phase cannot move again. Returns the armies moved.
	public int fortifyArmies(int armies, int from, int to) { return world.fortify(seat, armies, from, to); }
}
