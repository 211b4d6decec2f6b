// One country of the board, as the game and the agents see it. Agents only read it; the world
// changes owner and armies.
public class Country
{
	int code, owner = -1, armies, continent;
	String name;
	Country[] adjoining = new Country[0];

	Country(int code)
	{
		this.code = code;
	}

	void addAdjoining(Country c)
	{
		Country[] more = new Country[adjoining.length + 1];
		System.arraycopy(adjoining, 0, more, 0, adjoining.length);
		more[adjoining.length] = c;
		adjoining = more;
	}

	public int getCode() { return code; }

	// -1 while nobody owns it
	public int getOwner() { return owner; }

	public int getArmies() { return armies; }

	public int getContinent() { return continent; }

	public String getName() { return name; }

	// the countries this one can attack or move armies to (links may be one-way)
	public Country[] getAdjoiningList() { return adjoining; }

	public boolean canGoto(int countryCode)
	{
		for (int i = 0; i < adjoining.length; i++)
			if (adjoining[i].code == countryCode)
				return true;
		return false;
	}
}
