// A card: the country it shows (-1 for a wildcard) and its symbol (0, 1, 2, or 3 for a wildcard).
public class Card
{
	int code, symbol;

	public Card(int countryCode, int symbol)
	{
		this.code = countryCode;
		this.symbol = symbol;
	}

	public int getCode() { return code; }

	public int getSymbol() { return symbol; }

	// three of one symbol or one of each; a wildcard stands for any symbol
	public static boolean isASet(Card a, Card b, Card c)
	{
		if (a.symbol == 3 || b.symbol == 3 || c.symbol == 3)
			return true;
		return (a.symbol == b.symbol && b.symbol == c.symbol)
			|| (a.symbol != b.symbol && b.symbol != c.symbol && a.symbol != c.symbol);
	}

	// the first set found in the hand, or null
	public static Card[] getSet(Card[] hand)
	{
		for (int i = 0; i < hand.length; i++)
			for (int j = i + 1; j < hand.length; j++)
				for (int k = j + 1; k < hand.length; k++)
					if (isASet(hand[i], hand[j], hand[k]))
						return new Card[] {hand[i], hand[j], hand[k]};
		return null;
	}

	public static boolean containsASet(Card[] hand)
	{
		return getSet(hand) != null;
	}
}
