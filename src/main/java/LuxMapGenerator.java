import java.io.PrintWriter;
import java.util.List;

public interface LuxMapGenerator {
    public String name();
    public float version();
    public String description();
    public List getChoices();
    
    /**
     * Writes the map to output and returns whether generation succeeded; the seed fixes which map
     * comes out.
     */
    public boolean generate(PrintWriter output, String mapName, int seed, MapLoader owner);
 // Return if it is OK to cache my results
    public boolean canCache();
 public String message(String message, Object data);

}
