/*
 * Builds and shows the application's about window: a header row with a bold "Lux" label beside the
 * version text, above a read-only HTML pane loaded from a localized resource. Clicking a link in
 * the pane opens its URL in the external browser. The static show() creates one instance on first
 * use and keeps it, so later calls pack and show the same frame again.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * The Lux about box.
 */
public class AboutWindow {
    /**
     * Created lazily by show() and kept afterwards, even when the frame is closed.
     */
    private static AboutWindow instance = null;

    private SSFrame theFrame;
    private JEditorPane pane = null;

    public AboutWindow() {
        initGUI();
    }

    private void initGUI() {
        JPanel contentPanel = new JPanel(new BorderLayout());

        pane = createEditorPane();
        contentPanel.add(pane, "Center");

        // The one-row, two-column grid gives both labels equal width, so the right-aligned "Lux"
        // and the left-aligned version text meet at the centre.
        JPanel upperPanel = new JPanel(new GridLayout(1, 2));
        JLabel luxLabel = new JLabel("Lux");
        luxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        luxLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        luxLabel.setBackground(Color.WHITE);
        luxLabel.setFont(new Font("Arial", Font.BOLD, 40));
        // A JLabel is not opaque by default, so without this its white background would not be
        // painted.
        luxLabel.setOpaque(true);
        upperPanel.add(luxLabel);
        // The version float concatenates as "4.4"; the leading spaces push the text away from the
        // "Lux" label in the next grid cell.
        String versionString = "      " + Translator.getString("Version") + ": " + UpdateController.version;
        JLabel verLabel = new JLabel(versionString);
        verLabel.setHorizontalAlignment(SwingConstants.LEFT);
        verLabel.setBackground(Color.WHITE);
        verLabel.setOpaque(true);
        // Keeps the label's default font size but switches the family to Arial.
        verLabel.setFont(new Font("Arial", Font.PLAIN, verLabel.getFont().getSize()));
        upperPanel.add(verLabel);
        contentPanel.add(upperPanel, "North");

        theFrame = new SSFrame(Translator.getString("AboutLux"));
        theFrame.setLocationID("About");
        theFrame.setContentPane(contentPanel);
        theFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // On Macintosh the frame gets the shared menu bar built by the controller.
        if (SS.isMacintosh)
            theFrame.setJMenuBar(LuxController.getInstance().makeCommonMenuBar(theFrame));
    }

    private JEditorPane createEditorPane() {
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setFocusable(false);
        editorPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks count; hover enter and exit events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    JEditorPane pane = (JEditorPane) e.getSource();
                    try {
                        BrowserLauncher.openURL(e.getURL().toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        editorPane.setPreferredSize(new Dimension(410, 415));

        // The resource name goes through the translator, so each language can supply its own page.
        // If the lookup finds nothing or loading fails, the pane stays empty and the window still
        // opens.
        java.net.URL helpURL = AboutWindow.class.getResource(Translator.getString("about_html"));
        if (helpURL != null) {
            try {
                editorPane.setPage(helpURL);
            } catch (Exception e) {
                System.err.println("Attempted to read a bad URL: " + helpURL);
            }
        } else {
            System.err.println("Couldn't find file: about.html");
        }
        return editorPane;
    }

    public void showFrame() {
        // Sizes the frame from its components' preferred sizes, including the pane's 410x415, each
        // time it is shown.
        theFrame.pack();
        theFrame.show();
    }

    public static void show() {
        if (instance == null)
            instance = new AboutWindow();
        instance.showFrame();
    }
}
