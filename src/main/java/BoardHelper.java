// Static questions about a board, for the game's computer players and plug-in agents.
public class BoardHelper
{
	// true if player owns at least one country in the continent; player -1 asks for an unowned one
	public static boolean playerOwnsContinentCountry(int player, int continent, Country[] countries)
	{
		for (int i = 0; i < countries.length; i++)
			if (countries[i].getContinent() == continent && countries[i].getOwner() == player)
				return true;
		return false;
	}

	// true if player owns every country of the continent
	public static boolean playerOwnsContinent(int player, int continent, Country[] countries)
	{
		for (int i = 0; i < countries.length; i++)
			if (countries[i].getContinent() == continent && countries[i].getOwner() != player)
				return false;
		return true;
	}

	// how many countries of the continent touch a country outside it
	public static int countContinentBorders(int continent, Country[] countries)
	{
		int borders = 0;
		for (int i = 0; i < countries.length; i++)
		{
			if (countries[i].getContinent() != continent)
				continue;
			Country[] adj = countries[i].getAdjoiningList();
			for (int a = 0; a < adj.length; a++)
				if (adj[a].getContinent() != continent)
				{
					borders++;
					break;
				}
		}
		return borders;
	}
}
