/*
 * Holds a fixed list of names filled once in a static block and answers membership checks.
 */
import java.util.List;
import java.util.Vector;

public class NaughtyList {
    
    private static List list = new Vector();
    static {
        list.add("Sample Player");
        list.add("Demo/user");
	}
	
    public static boolean contains(String key) {
        return list.contains(key);
    }
    
}
