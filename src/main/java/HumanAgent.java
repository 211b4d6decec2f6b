/*
 * Implements LuxAgent for a human seat. It keeps the player ID and board handed to setPrefs,
 * returns fixed answers for the decision methods and leaves the phase methods empty. Its only real
 * logic is youWon, which picks a random victory line either from custom texts stored in Prefs or
 * from the built-in answers table.
 */
import java.util.Random;

public class HumanAgent implements LuxAgent {
    Board board;
    int ID;

    public HumanAgent(){
    }

    public String name() { return "Human"; }

    public float version() { return 1.0f; }

    public String description() {
	return "Human is the Lux's interface with human players.";
    }
    
    /**
     * Both values are read later by youWon. The board is touched only when a non-blank winning
     * nick is set, so a youWon call before setPrefs fails only in that case.
     */
    public void setPrefs(int newID, Board theboard) {
	ID = newID;
	board = theboard;
    }
    

    /**
     * Always asks for two defence dice, whatever the two countries are.
     */
    public int howManyDefenceDice(int countryCodeAttacker, int countryCodeDefender) { return 2; }


    public int pickCountry() {
	return -1;
    }


    public int placeInitialArmy() {
	return -1;
    }



    // ===================================
    // Blank overrides
    // ===================================
    
    public void placeInitialArmies(int numberOfArmies) { }

    public void cardsPhase(Card[] heldCards) { }

    public void placeArmies(int numberOfArmies) { }

    public void attackPhase() { }

    /**
     * Returns a fixed, very large count whatever the two countries are.
     */
    public int moveArmiesIn(int countryCodeAttacker, int countryCodeDefender) { return 1000000; }

    public void fortifyPhase() { }

    /**
     * Per LuxAgent, null means this player does not understand the message type.
     */
    public String message(String message, Object data) { return null; }

    
    /**
     * Fallback pool for youWon. The index is drawn with answers.length, so entries can be added or
     * removed without other changes.
     */
    static String[] answers =
	{
	    "I am Human, hear me roar",
	    "Congrats Human",
	    "You're a credit to humanity",
	    "Way to go, champ",
	    "You win! Now take off your pants",
	    "Look outside, you're king of the world",
	    "You risk-ed it all and took it...all",
	    "Win 10 more times and I'll tell you a secret!",
	    "You win! Now go to gamesite.example",
	    "Way to go, chump...I mean...chimp.",
	    "You sunk my battle-Lux",
	    "MORTAL KOMBAT!",
	    "I'll bet you a sapling you can't win again",
	    "You take a lickin' and keep on...Luxin'",
	    "You get a degree in Luxology!",
	    "Like a virgin, Luxed for the very first time",
	    "The Lux-addict is in my mind",
	    "I Lux you were here",
	    "Welcome to the Luxchine",
	    "I have become,\n comfortably Luxed",
	    "It's too late to Lux the weight you used to need",
	    "You're like Win-nie, but where's your...poo",
	    "You're like that guy from American History Lux",
	    "You're like that guy, you know, Malcom Lux?",
	    "Speaking words of wisdom, Lux it be",
	    "This week, on the Lux-Philes...you win",
	    "Lux like an Egyptian",
	    "Blinded by the Lux",
	    "You're high-class in borrowed Lux",
	    "The cow says...Lux",
	    "Now it's time to fortify your SOUL!",
	    "Is this the real life?\nIs this just Luxtasy?",
	    "Caught in a Luxslide,\nNo escape from reality",
	    "Oh the humanity!!!",
	};

    public String youWon() {
        Random rand = new Random();
        int number = Prefs.getInt("winMessageNumber", 0);

        if (number > 0) {
            String winningNick = Prefs.get("winningMessagesNick", "");

            // If no nick is set or it matches the current name, use the custom text
            if ("".equals(winningNick.trim()) || winningNick.trim().equals(board.getPlayerName(ID))) {
                return Prefs.get("winMessage" + rand.nextInt(number), "I win!");
            }
        }
        
        return answers[rand.nextInt(answers.length)];
    }
}
