/**
 * Holds display and attack settings as static fields, which reloadStatics fills from Prefs. Until
 * it runs, they keep Java's defaults of false and 0. The perAttackClick pref maps to two flags: 0
 * sets attackOnce, 2 sets attackTillDead, and 1 leaves both false. An armyAdvancement of 1 sets
 * autoAdvance. toStaticString lists the fields one per line. boardWidth and boardHeight map the
 * names tiny, small, large and huge to pixel sizes. Any other value falls back to 750x466,
 * including null, since equals is called on the literal.
 */
public class LuxOptionsStatic {
    
    static boolean oneLessArmy;
    static boolean useSound;
    static int explosions;
    static boolean usePoofs;
    static boolean autoAdvance;
    static boolean attackTillDead;
    static boolean attackOnce;
    static int attackTillDeaths;
    static int whenShowCards;
    
    static void reloadStatics(){
        oneLessArmy = Prefs.getBoolean("oneLessArmy", true);
	useSound = Prefs.getBoolean("useSound", true);
	explosions = Prefs.getInt("explosions", 2);
        usePoofs = Prefs.getBoolean("usePoofs", false);
	autoAdvance = Prefs.getInt("armyAdvancement", 0) == 1;
	attackOnce = Prefs.getInt("perAttackClick", 0) == 0;
	attackTillDead = Prefs.getInt("perAttackClick", 0) == 2;
	attackTillDeaths = Prefs.getInt("perAttackDeaths", 5);
	whenShowCards = Prefs.getInt("whenShowCards", 0);
    }

    public static String toStaticString(){
	StringBuffer buf = new StringBuffer();
        buf.append("oneLessArmy = " + oneLessArmy + "\n");
	buf.append("useSound = " + useSound + "\n");
	buf.append("explosions = " + explosions + "\n");
        buf.append("usePoofs = " + usePoofs + "\n");
	buf.append("autoAdvance = " + autoAdvance + "\n");
	buf.append("attackOnce = " + attackOnce + "\n");
	buf.append("attackTillDead = " + attackTillDead + "\n");
	buf.append("attackTillDeaths = " + attackTillDeaths + "\n");
	buf.append("whenShowCards = " + whenShowCards + "\n");
	return buf.toString();
    }
    
    static int boardWidth(final String boardSize){
	if ("tiny".equals(boardSize)){
	    return 600;
	} else if ("small".equals(boardSize)){
	    return 675;
	} else if ("large".equals(boardSize)){
	    return 850;
	} else if ("huge".equals(boardSize)){
	    return 1000;
	} else {
	    // any other size
	    return 750;
	}
    }
    
    static int boardHeight(final String boardSize){
	if ("tiny".equals(boardSize)){
	    return 266;
	} else if ("small".equals(boardSize)){
	    return 366;
	} else if ("large".equals(boardSize)){
	    return 566;
	} else if ("huge".equals(boardSize)){
	    return 666;
	} else {
	    // any other size
	    return 466;
	}
    }
}
