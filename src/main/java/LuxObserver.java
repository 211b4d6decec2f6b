/** An agent class supporting this interface can see into the game board */
public interface LuxObserver {
    /**
     * Notified of each board change the game makes, so an observer can mirror the board.
     */
    void setCountryOwner(int countryCode, int playerID);

    void setCountryArmies(int countryCode, int armies);

    void gotoPlayer(int playerID);

    void gameOver(String message);

    void selectCountry(int countryCode);

    void explode(int countryCode);

/** Lets the class know the game has been completely reset.
 * This is called for when the game completely restarts
 */
 void reset();
}
