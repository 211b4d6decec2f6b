/*
 * Shows a frame with an HTML page on top and two buttons below: one goes to the buy page and then
 * hides the frame, the other only hides it. The static show methods pick the page and size from a
 * message key. A flag decides whether the buy button is the default button and how both are
 * labelled; without the flag it is true once the shareware count exceeds 9. The constructor builds
 * and shows the frame itself, so creating the object is the whole effect.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** This class displays a dialog that offers to register Lux and lets users
 *  jump to the web page for buying.
 */ 

public class MarketingScreen {
    
    /**
     * Built at the end of the constructor; both button listeners use it to hide the window, which
     * works because clicks happen only after it is shown.
     */
    private SSFrame theFrame;

    /** figure out the button names from the number of times we've seen the
     * expired dialog already */
    public static void show(String messageKey, String statsKey) {
        // Example: a shareware count of 10 makes buying the default, a count of 9 does not.
        show(messageKey, statsKey, ( LuxController.getInstance().getSharewareCount() > 9 ));
    }
    

    /**
     * Only the keys "plugins" and "online" are handled; any other key shows nothing. The object is
     * not kept because the constructor already displays it.
     */
    public static void show(String messageKey, String statsKey, boolean defaultIsBuy) {
        if ("plugins".equals(messageKey)) {
            MarketingScreen marketing = new MarketingScreen("marketing_plugins", 505, 400, statsKey, defaultIsBuy);
        } else if ("online".equals(messageKey)) {
            MarketingScreen marketing = new MarketingScreen("marketing_online", 700, 305, statsKey, defaultIsBuy);
        }
    }

    /**
     * Made the root pane's default button after showing, so pressing Enter activates it.
     */
    private SSButton defaultButton = null;
    
    // this is passed in as the name of an HTML page to show in the top panel
    private MarketingScreen(String htmlMessage, int width, int height, String statsKey, boolean defaultIsBuy) {
        
        JPanel contentPanel = new JPanel(new BorderLayout());
        
        JPanel buttonPanel = new JPanel(new GridLayout(1,2));

        
        
        SSButton secondButton;
        SSButton registerButton;
        SSButton ignoreButton;
        
        // The two branches swap roles: with buying as default, the default button registers and
        // the other is "no thanks"; otherwise the default lets the user play and the other
        // registers.
        if (defaultIsBuy) {
            defaultButton = new SSButton(Translator.getString("RegisterLuxNow"));
            secondButton = new SSButton(Translator.getString("NoThanks"));
            registerButton = defaultButton;
            ignoreButton = secondButton;
        } else {
            defaultButton = new SSButton(Translator.getString("LetMePlay"));
            secondButton = new SSButton(Translator.getString("RegisterLuxNow"));
            registerButton = secondButton;
            ignoreButton = defaultButton;
        }
        
        
        

        ignoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent s) {
                theFrame.hide();
            }
        });

        JPanel secondPanel = new JPanel();
        // In the one-row grid the second button is added first, so it sits on the left with a
        // 40-pixel left inset; the default button follows on the right with a 30-pixel right
        // inset.
        secondPanel.setBorder(BorderFactory.createEmptyBorder(5, 40, 5, 0));
        secondPanel.add(secondButton);
        buttonPanel.add(secondPanel);


        // Stats key combines page and caller, e.g. "marketing_online_" followed by the given key.
        final String finalStatsKey = htmlMessage + "_" + statsKey;

        registerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent s) {
                // Here "this" is the anonymous listener, not the screen.
                UpdateController.gotoBuy(this, finalStatsKey);
                theFrame.hide();
            }
        });
        
        JPanel defaultPanel = new JPanel();
        defaultPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 30));
        defaultPanel.add(defaultButton);
        buttonPanel.add(defaultPanel);

        
        
        
        
        contentPanel.setBorder(null);
        buttonPanel.setBorder(null);
        
        contentPanel.add( createEditorPane(htmlMessage, width, height), BorderLayout.NORTH);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        theFrame = ( new SSFrame( Translator.getString("UnlimitedFunAwaitsYou")));
        theFrame.setLocationID(htmlMessage);
        theFrame.setContentPane(contentPanel);
        theFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        theFrame.setResizable(true);
        // On Macintosh the frame gets the shared menu bar.
        if(SS.isMacintosh) theFrame.setJMenuBar(LuxController.getInstance().makeCommonMenuBar( theFrame ));
        theFrame.pack();

        theFrame.show();

        theFrame.getRootPane().setDefaultButton(defaultButton);
    }
    

    private JEditorPane createEditorPane(String htmlMessage, int width, int height) {
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setFocusable(false);
        editorPane.setBorder(null);
        editorPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only activated links open the browser; hover events are ignored and failures are
                // printed.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    JEditorPane pane = (JEditorPane) e.getSource();

                    try {
                        BrowserLauncher.openURL( e.getURL().toString() );
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        editorPane.setPreferredSize(new Dimension(width, height));

        // Jump over to the AboutWindow class to get the HTML dynamcally
        URL helpURL = AboutWindow.class.getResource( Translator.getString(htmlMessage + ".html") );
        // The page name plus ".html" is passed through the translator and resolved relative to
        // AboutWindow; if it is missing or unreadable the pane stays empty but is still returned.
        if (helpURL != null) {
            try {
                editorPane.setPage(helpURL);
            } catch (IOException e) {
                System.err.println("Attempted to read a bad URL: " + helpURL);
            }
        } else {
            System.err.println("Couldn't find file: " + htmlMessage + ".html");
        }
        
        return editorPane;
    }
}
