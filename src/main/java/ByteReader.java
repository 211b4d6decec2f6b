/*
 * Prints a file's length in bytes, then its first 30 bytes as signed numbers separated by commas;
 * with no argument it does nothing.
 */
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class ByteReader {
  // Prints the length of the given file, then its first bytes.

  public static void main(String[] args) {
  	int howMany = 30;
    if ( args.length > 0 ) {
      try {
          File file = new File(args[0]);
          System.out.println(file.length());
          try (BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file))) {
            byte i;
            for(int count = 0; count < howMany; count++) {
            	// Past the end of the file read returns -1, so a short file prints -1 for each
            	// remaining slot.
            	i = (byte)fis.read();
            	System.out.print(i); System.out.print(", ");
            }
          }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
