/*
 * Observers live in a CopyOnWriteArrayList, so each loop below walks a snapshot. An observer may
 * therefore add or remove itself during a broadcast without disturbing that broadcast. addIfAbsent
 * means repeated adds never deliver an event twice, and kill drops all listeners at once.
 */
import java.util.concurrent.CopyOnWriteArrayList;

// Passes every board change to its observers (views, network connections, observing agents),
// synchronously on the caller's thread.
public class ViewManager implements LuxObserver
{
	private CopyOnWriteArrayList<LuxObserver> observers = new CopyOnWriteArrayList<LuxObserver>();

	public void addObserver(LuxObserver o)
	{
		// Adding the same observer a second time does nothing.
		observers.addIfAbsent(o);
	}

	public void removeObserver(LuxObserver o)
	{
		observers.remove(o);
	}

	public void setCountryOwner(int countryCode, int playerID)
	{
		// If one observer throws, the observers after it in the list do not receive this event.
		for (LuxObserver o : observers) o.setCountryOwner(countryCode, playerID);
	}

	public void setCountryArmies(int countryCode, int armies)
	{
		for (LuxObserver o : observers) o.setCountryArmies(countryCode, armies);
	}

	public void gotoPlayer(int playerID)
	{
		for (LuxObserver o : observers) o.gotoPlayer(playerID);
	}

	public void gameOver(String message)
	{
		for (LuxObserver o : observers) o.gameOver(message);
	}

	public void selectCountry(int countryCode)
	{
		for (LuxObserver o : observers) o.selectCountry(countryCode);
	}

	public void explode(int countryCode)
	{
		for (LuxObserver o : observers) o.explode(countryCode);
	}

	public void reset()
	{
		for (LuxObserver o : observers) o.reset();
	}

	public void kill()
	{
		observers.clear();
	}
}
