import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.UIManager;

import net.roydesign.mac.MRJAdapter;

public class Lux {
    public static final boolean tournamentMode = false;
    public static final String tournamentKey = "TOURNAMENT_KEY_PLACEHOLDER";

    /**
     * Mac hooks and system properties are set before any Swing window exists, because later
     * changes would not take effect.
     */
    public static void main(String[] args){

	// Set this property when the OS is OS X
	// Has no effect on other systems (Windows and Linux)
	if (SS.isMacintosh){
	    System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("apple.awt.showGrowBox", "false");
            MRJAdapter.addAboutListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    AboutWindow.show();
                }
            });
            MRJAdapter.addPreferencesListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    PrefsController.show();
                }
            });
            MRJAdapter.addQuitApplicationListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt){
                    LuxController.getInstance().quit();
                }
            });
	}
	
        // just for reference
        for (int i = 0; i < args.length; i++){
            System.out.println("Lux argument = " + args[i]);
        }
	
	try {
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	} catch (Exception e) {
	    e.printStackTrace();
	}

        // Require Java version 1.4+ to run   
        float javaVersion = 0;
        try {
            // This is the class file version (48 for Java 1.4)
            javaVersion = Float.parseFloat(System.getProperty("java.class.version"));
        } catch (Exception e){
            System.out.println("Error parsing the java version at startup");
        }

        // Class-file version 48 is Java 1.4; if parsing fails the value stays 0, which also ends
        // here.
        if (javaVersion < 48){
            // java version was below 1.4
            if (SS.isMacintosh){
                SSOptionPane.showMessageDialog("Lux requires a Java version 1.4 or greater to run. Go to Software Update in your System Preferences to update your versions of Java and Mac OS X.");
            } else {
                SSOptionPane.showMessageDialog("Lux requires a Java version 1.4 or greater to run. Please visit http://www.java.com to install an updated version of Java.");
            }
            System.exit(0); // stop the program
        }

	// Transfer the preferences saved in the OSX prefs store, once
	if (!Prefs.getBoolean("transferredCocoaPrefs", false)){
	    System.out.println("Copying the OSX prefs into the swing store");
	    Prefs.putBoolean("transferredCocoaPrefs", true);
	    PreferencesTransferTool.transferPreferencesForIdentifier("com.sillysoft.lux.plist");
	}
	
	// Start the main controller
        new LuxController();

    }
}
