/**
 * Contract each player or AI follows; the game calls these methods at the matching turn phases.
 */
public interface LuxAgent {
    void setPrefs(int ID, Board board);

    int pickCountry();
    void placeInitialArmies(int armies);
    void cardsPhase(Card[] myCards);
    void placeArmies(int armies);
    void attackPhase();
    /**
     * Returns how many armies to move into a conquered country; the game limits the count to the
     * legal range.
     */
    int moveArmiesIn(int country1, int country2);
    void fortifyPhase();

    String name();
    float version();
    String description();

    int howManyDefenceDice(int attackingCountry, int defendingCountry);

    String youWon();

    /** general communication mechanism, returns null if
     * this message type is not understood for this player */
    String message(String message, Object data);
}
