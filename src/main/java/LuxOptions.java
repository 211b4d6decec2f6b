/*
 * Serializable record of how a game is set up: players, board choice, card rules and the turn
 * timer. The public constructor fills it from Prefs and LuxController through loadInfo, then
 * builds the CardSequence from the code that loadInfo read and stamps the start time. The board is
 * resolved lazily: ensureSeed replaces a boardNumber of -1 with a cached seed for random boards,
 * and boardName, ensureBoardFile and deleteRandomBoardFile all build on that.
 * copyWithGuiControlFor makes a per-player variant that differs only in which seats are
 * GUI-controlled.
 */
import java.io.File;
import java.io.Serializable;
import java.util.Random;

// A class used to observe how the player has set up the game
public class LuxOptions implements Serializable {
    /**
     * A fixed UID keeps streams written by earlier compiles readable, as long as the fields stay
     * compatible.
     */
    static final long serialVersionUID = 490322856031570379L;
    
    // Who's playing & the setup
    String[] playerTypes;
    /**
     * playerTypes, playerNames, colorPassString and guiControl are parallel arrays indexed by
     * seat. randomizePlayers swaps all four together so a seat's entries stay aligned.
     */
    String[] playerNames;
    boolean[] guiControl;
    
    int width, height;
    boolean customBoard;
    
    private String boardName;
    String boardSize;
    int boardNumber;
    BoardFile boardFile;
    boolean allowNetworkPlayers;
    boolean internetPublic;
    
    boolean initialCountries;
    int initialArmies;
    
    boolean useCards;
    boolean cardTransfer;
    int cardSequenceCode;
    boolean immediateCardCash;
    
    CardSequence cardSequence;
    
    boolean useTurnTimer;
    float turnTimerLength;
    
    /**
     * Transient, so it is not written out and reads back as 0 after deserialization. The private
     * copy constructor does not set it either.
     */
    transient long gameStarted;
    
    String[] colorPassString;
    transient String boardTitle;
    
    public LuxOptions(String[] playerTypes, String[] playerNames, String[] colorPass, boolean[] guiControl){
	this.guiControl = guiControl;
	this.playerTypes = playerTypes;
	this.playerNames = playerNames;
	this.colorPassString = colorPass;
	// Must run before the CardSequence is built, since loadInfo is what sets cardSequenceCode.
	loadInfo();
	cardSequence = new CardSequence(cardSequenceCode);
	gameStarted = System.currentTimeMillis();
    }
    
    private void loadInfo(){
	useCards = Prefs.getBoolean("useCards", true);
	cardSequenceCode = Prefs.getInt("cardSequence", 0);
	cardTransfer = Prefs.getBoolean("cardTransfer", true);
	immediateCardCash = Prefs.getBoolean("immediateCardCash", false);
	
	useTurnTimer = Prefs.getBoolean("turnTimer", false);
	// Scales the stored pref by 60, so the default of 3 gives 180.
	turnTimerLength = 60F * Prefs.getFloat("turnTimerLength", 3);
	
	LuxController lux = LuxController.getInstance();
	initialArmies = lux.initialArmies();
	initialCountries = lux.initialCountries();
	boardNumber = lux.boardNumber();
	customBoard = lux.isCustomBoard();
	// For custom boards, boardSize becomes "custom" and the name is recorded. For random boards,
	// boardName stays null.
	if (customBoard){
	    boardSize = "custom";
	    boardName = lux.customBoardName();
	} else {
	    boardSize = lux.boardSize();
	}
	allowNetworkPlayers = lux.allowNetworkPlayers();
	// Can only be true when network players are allowed.
	internetPublic = allowNetworkPlayers && lux.internetPublic();
    }
    
    String[] colorPass(){
        return colorPassString;
    }
    
    void ensureSeed(){
	// A value of -1 means no seed has been chosen yet. Custom boards keep whatever number they
	// have.
	if (boardNumber == -1 && !customBoard){
	    boardNumber = BoardCache.pickCachedSeed(boardSize);
	}
    }
    
    /**
     * Marks true every seat whose name equals guiName, so duplicate names are all marked and no
     * match leaves all seats false. A null guiName throws a NullPointerException.
     */
    LuxOptions copyWithGuiControlFor(final String guiName){
	boolean[] newGuiControl = new boolean[guiControl.length];
	for (int i = 0; i < guiControl.length; i++){
	    if (guiName.equals(playerNames[i])){
		newGuiControl[i] = true;
	    } else {
		newGuiControl[i] = false;
	    }
	}
	
	return new LuxOptions(this, newGuiControl);
    }
    
    /**
     * Shares the player, name and color arrays and the boardFile with the source. It gets its own
     * guiControl array and a copied card sequence, while gameStarted stays 0 and boardTitle stays
     * null.
     */
    private LuxOptions(LuxOptions other, boolean[] guiControl){
	this.guiControl = guiControl;
	playerTypes = other.playerTypes;
	playerNames = other.playerNames;
	boardSize = other.boardSize;
	initialCountries = other.initialCountries;
	initialArmies = other.initialArmies;
	boardNumber = other.boardNumber;
	colorPassString = other.colorPassString;
	useCards = other.useCards;
	cardSequenceCode = other.cardSequenceCode;
	cardTransfer = other.cardTransfer;
	immediateCardCash = other.immediateCardCash;
	allowNetworkPlayers = other.allowNetworkPlayers;
	internetPublic = other.internetPublic;
	width = other.width;
	height = other.height;
	customBoard = other.customBoard;
	boardName = other.boardName;
	boardFile = other.boardFile;
	useTurnTimer = other.useTurnTimer;
	turnTimerLength = other.turnTimerLength;
	cardSequence = other.cardSequence.copy();
    }

    /**
     * Shuffles seats only when randomStartingPlayer is set (the default is true), and returns this
     * so the call can be chained.
     */
    LuxOptions ensureProperOrder(){
        if (Prefs.getBoolean("randomStartingPlayer", true)){
	    randomizePlayers();
	}
	return this;
    }
    
    private void randomizePlayers(){
        // Performs 3n swaps of a random seat with seat 0. For example, 4 players give 12 swaps,
        // and with no players the loop does not run.
        int times = 3 * playerTypes.length;
	Random rand = new Random();
	for (int i = 0; i < times; i++){
	    int nextAdd = rand.nextInt(playerTypes.length);
            String temp = playerTypes[nextAdd];
            playerTypes[nextAdd] = playerTypes[0];
            playerTypes[0] = temp;
            temp = playerNames[nextAdd];
            playerNames[nextAdd] = playerNames[0];
            playerNames[0] = temp;
            temp = colorPassString[nextAdd];
            colorPassString[nextAdd] = colorPassString[0];
            colorPassString[0] = temp;
            boolean tempBool = guiControl[nextAdd];
            guiControl[nextAdd] = guiControl[0];
            guiControl[0] = tempBool;
	}
    }

    /**
     * Returns the first seat whose type is not "Human". The loop bound uses playerNames, which has
     * the same length as playerTypes.
     */
    int getNextAIIndex(){
	for (int i = 0; i < playerNames.length; i++){
	    if (! playerTypes[i].equals("Human")){
		return i;
	    }
	}
	return -1; // no AIs in game.
    }

    String boardName(){
        if (customBoard){
            return boardName;
        }
	// May assign boardNumber as a side effect. For example, size "small" with seed 42 gives "small
	// ID#42".
	ensureSeed();
        return boardSize + " ID#" + boardNumber;
    }
    
    String boardTitle(){
	// A title set through setBoardTitle takes precedence. It is transient, so after
	// deserialization the generated name is used again.
	if (boardTitle == null){
	    return boardName();
	} else {
	    return boardTitle;
	}
    }
    
    void setBoardTitle(String title){
	boardTitle = title;
    }
    
    void ensureBoardFile() throws Exception {
	// Does nothing once a board file exists. Otherwise, random boards get their seed settled
	// before the file is built from size and number.
	if (boardFile != null){
	    return;
	}
	ensureSeed();
	if (customBoard){
	    boardFile = new BoardFile(boardName, true);
	} else {
	    boardFile = new BoardFile(boardSize, boardNumber);
	}
    }

    void deleteRandomBoardFile(){
	if (! customBoard){
	    try {
		// Uses the same Random-folder name that LoadBoard builds, such as "large7.luxb".
		// File.delete reports a missing file by returning false rather than throwing.
		new File(LuxController.supportFolderPath() + "Boards" + File.separator + "Random" + File.separator + boardSize + boardNumber + ".luxb").delete();
	    } catch (Throwable e){
		System.out.println("Lux -> Error deleting the boardFile: " + e);
	    }
	}
    }

    public String toString(){
	// Arrays are concatenated directly, so they print as type-and-hash identifiers, not their
	// contents.
	return super.toString() + ": " + 
	    "\n\t width=" + width + 
	    ",\n\t height=" + height + 
	    ",\n\t allowNetworkPlayers=" + allowNetworkPlayers +
	    ",\n\t internetPublic=" + internetPublic +
	    ",\n\t playerTypes=" + playerTypes +
	    ",\n\t playerNames=" + playerNames +
	    ",\n\t guiControl=" + guiControl +
	    ",\n\t customBoard=" + customBoard +
	    ",\n\t boardName=" + boardName +
	    ",\n\t boardSize=" + boardSize +
	    ",\n\t boardNumber=" + boardNumber +
	    ",\n\t initialCountries=" + initialCountries +
	    ",\n\t initialArmies=" + initialArmies +
	    ",\n\t colorPassString=" + colorPassString +
	    ",\n\t useCards=" + useCards +
	    ",\n\t cardTransfer=" + cardTransfer +
	    ",\n\t cardSequenceCode=" + cardSequenceCode +
	    ",\n\t immediateCardCash=" + immediateCardCash +
	    ",\n\t boardFile=" + boardFile +
	    ",\n\t useTurnTimer=" + useTurnTimer +
	    ",\n\t turnTimerLength=" + turnTimerLength;
    }
}
