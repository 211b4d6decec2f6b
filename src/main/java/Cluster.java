import java.util.Random;
import java.util.Vector;

// A computer player of medium strength. It works on one goal continent at a time, starting with
// the one that has the fewest borders: it claims there, gathers its armies on the goal's borders,
// takes the goal whole and then moves on to the next.
public class Cluster implements LuxAgent
{
	public int ID;
	public int goalCont = -1;
	public Board board;
	public Country[] countries;
	public Random rand = new Random();

	public void setPrefs(int ID, Board board)
	{
		this.ID = ID;
		this.board = board;
		countries = board.getCountries();
	}

	public String name() { return "Cluster"; }

	public float version() { return 1.0f; }

	public String description()
	{
		return "Cluster takes the continents one at a time, the easiest to hold first, and keeps its armies on the borders. A medium-strength opponent.";
	}

	public int pickCountry()
	{
		if (goalCont == -1 || !BoardHelper.playerOwnsContinentCountry(-1, goalCont, countries))
			setGoalToLeastBordersCont();
		// next to what we already hold there, when we can
		for (int i = 0; i < countries.length; i++)
			if (countries[i].getOwner() == -1 && countries[i].getContinent() == goalCont && touches(countries[i], ID))
				return i;
		return pickCountryInContinent(goalCont);
	}

	// the continent with the fewest borders among those we can still take: while countries are
	// being claimed one with an unowned country, later one we can attack into, if there is one
	public void setGoalToLeastBordersCont()
	{
		boolean claiming = unowned() > 0;
		int best = Integer.MAX_VALUE;
		for (int k = 0; k < board.numberOfContinents(); k++)
		{
			if (BoardHelper.playerOwnsContinent(ID, k, countries))
				continue;
			int score = BoardHelper.countContinentBorders(k, countries);
			if (claiming ? !BoardHelper.playerOwnsContinentCountry(-1, k, countries) : !reaches(k))
				score += 1000;
			if (score < best)
			{
				best = score;
				goalCont = k;
			}
		}
	}

	// an unowned country in the continent (any unowned one when it has none), or -1
	public int pickCountryInContinent(int cont)
	{
		Vector v = new Vector();
		for (int pass = 0; pass < 2 && v.isEmpty(); pass++)
			for (int i = 0; i < countries.length; i++)
				if (countries[i].getOwner() == -1 && (pass == 1 || countries[i].getContinent() == cont))
					v.add(countries[i]);
		return v.isEmpty() ? -1 : ((Country) v.get(rand.nextInt(v.size()))).getCode();
	}

	public void placeInitialArmies(int armies)
	{
		placeArmies(armies);
	}

	public void cardsPhase(Card[] cards)
	{
		Card[] set = Card.getSet(cards);
		if (set != null)
			board.cashCards(set[0], set[1], set[2]);
	}

	// everything on our strongest country facing the goal; else the strongest facing any enemy
	public void placeArmies(int armies)
	{
		if (goalCont == -1 || BoardHelper.playerOwnsContinent(ID, goalCont, countries) || !reaches(goalCont))
			setGoalToLeastBordersCont();
		Country best = null;
		int bestScore = Integer.MIN_VALUE;
		for (int i = 0; i < countries.length; i++)
		{
			Country c = countries[i];
			if (c.getOwner() != ID)
				continue;
			int score = c.getArmies() + (facesGoal(c) ? 10000 : 0) + (touches(c, -2) ? 5000 : 0);
			if (score > bestScore)
			{
				bestScore = score;
				best = c;
			}
		}
		if (best != null)
			board.placeArmies(armies, best.getCode());
	}

	// into the goal while we outnumber the defender; elsewhere only when far stronger
	public void attackPhase()
	{
		while (true)
		{
			if (goalCont == -1 || BoardHelper.playerOwnsContinent(ID, goalCont, countries) || !reaches(goalCont))
				setGoalToLeastBordersCont();
			Country from = null, to = null;
			int best = Integer.MIN_VALUE;
			for (int i = 0; i < countries.length; i++)
			{
				Country f = countries[i];
				if (f.getOwner() != ID || f.getArmies() < 2)
					continue;
				Country[] adj = f.getAdjoiningList();
				for (int a = 0; a < adj.length; a++)
				{
					Country t = adj[a];
					boolean goal = t.getContinent() == goalCont;
					if (t.getOwner() == ID || f.getArmies() <= t.getArmies() + (goal ? 1 : t.getArmies() + 2))
						continue;
					int score = (goal ? 10000 : 0) + f.getArmies() - t.getArmies();
					if (score > best)
					{
						best = score;
						from = f;
						to = t;
					}
				}
			}
			if (from == null || board.attack(from.getCode(), to.getCode(), true) < 0)
				return;
		}
	}

	public int moveArmiesIn(int countryCodeAttacker, int countryCodeDefender)
	{
		return countries[countryCodeAttacker].getArmies() - 1;
	}

	// armies with no enemy next to them step towards the nearest border
	public void fortifyPhase()
	{
		int[] dist = new int[countries.length];
		for (int i = 0; i < countries.length; i++)
			dist[i] = countries[i].getOwner() == ID && touches(countries[i], -2) ? 0 : 1 << 20;
		for (int r = 0; r < countries.length; r++)
			for (int i = 0; i < countries.length; i++)
				if (countries[i].getOwner() == ID)
				{
					Country[] adj = countries[i].getAdjoiningList();
					for (int a = 0; a < adj.length; a++)
						if (adj[a].getOwner() == ID)
							dist[i] = Math.min(dist[i], dist[adj[a].getCode()] + 1);
				}
		for (int i = 0; i < countries.length; i++)
		{
			Country c = countries[i];
			if (c.getOwner() != ID || c.getArmies() < 2 || dist[i] == 0)
				continue;
			Country[] adj = c.getAdjoiningList();
			for (int a = 0; a < adj.length; a++)
				if (adj[a].getOwner() == ID && dist[adj[a].getCode()] < dist[i])
				{
					board.fortifyArmies(c.getArmies() - 1, i, adj[a].getCode());
					break;
				}
		}
	}

	public int howManyDefenceDice(int countryCodeAttacker, int countryCodeDefender)
	{
		return Math.min(2, countries[countryCodeDefender].getArmies());
	}

	public String youWon()
	{
		String[] answers = {"One continent at a time.", "Cluster rules them all", "Borders first, world second"};
		return answers[rand.nextInt(answers.length)];
	}

	public String message(String message, Object data)
	{
		return null;
	}

	// true if a neighbour belongs to owner (-2: to an enemy)
	boolean touches(Country c, int owner)
	{
		Country[] adj = c.getAdjoiningList();
		for (int a = 0; a < adj.length; a++)
			if (owner == -2 ? adj[a].getOwner() != ID && adj[a].getOwner() != -1 : adj[a].getOwner() == owner)
				return true;
		return false;
	}

	boolean facesGoal(Country c)
	{
		Country[] adj = c.getAdjoiningList();
		for (int a = 0; a < adj.length; a++)
			if (adj[a].getContinent() == goalCont && adj[a].getOwner() != ID)
				return true;
		return false;
	}

	// an enemy country of the continent is next to one of ours, so we can attack into it
	boolean reaches(int cont)
	{
		for (int i = 0; i < countries.length; i++)
			if (countries[i].getContinent() == cont && countries[i].getOwner() != ID && touches(countries[i], ID))
				return true;
		return false;
	}

	int unowned()
	{
		int n = 0;
		for (int i = 0; i < countries.length; i++)
			if (countries[i].getOwner() == -1)
				n++;
		return n;
	}
}
