import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

/**
 * Writes data to a log file and echoes println output to stdout.
 */
public class LuxOutputStream extends PrintStream {
    private PrintStream stdout;
    private String logFile;

    /**
     * The log file is opened and truncated here, so a missing directory or unwritable path fails
     * the constructor with FileNotFoundException.
     */
    public LuxOutputStream(PrintStream stdout, String logFile) throws FileNotFoundException {
        // Autoflush is on, so each println reaches the file at once and getLog sees it without an
        // explicit flush.
        super(new BufferedOutputStream(new FileOutputStream(logFile)), true);
        this.logFile = logFile;
        this.stdout = stdout; // used to print to stdout also...
    }

    /**
     * Only println calls are echoed to stdout; print and write go to the log file alone.
     */
    public void println(String x) { super.println(x); stdout.println(x); }

    // note that each println sends the output to the printstream directly, instead of print()
    public void println(Object x) { super.println(x); stdout.println(x); }

    public String getLog() {
        return fileToString(logFile);
    }

	/**
	 * Any failure is printed and swallowed, returning whatever was read so far, or an empty string
	 * if the file could not be opened.
	 */
	public static String fileToString(String filename) {
		StringBuffer result = new StringBuffer();
		char buf[] = new char[512];
		try (FileReader in = new FileReader(filename)) {
			// The loop stops when read returns -1 at end of file.
			for (int numRead = in.read(buf); numRead > 0; numRead = in.read(buf))
        		result.append(String.valueOf(buf, 0, numRead));
      	} catch (Throwable e) {
      		System.out.println("Error in fileToString(" + filename + "): " + e);
      	}
      	return result.toString();
	}

}
