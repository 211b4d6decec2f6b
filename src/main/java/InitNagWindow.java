/*
 * Builds and shows a fixed-size window as soon as it is constructed. The window holds an HTML page
 * loaded from a resource, a label stating the shareware game count, and two buttons. "Register
 * online" starts the buy flow and then hides the frame, while "Let me play" only hides it. The
 * listeners are fields that read theFrame when clicked, and initGUI assigns theFrame before the
 * frame is shown. The static show method simply constructs an instance.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class InitNagWindow {
    
    /**
     * Assigned near the end of initGUI. The listeners read it only on a click, after construction
     * has finished.
     */
    private SSFrame theFrame;

    public InitNagWindow(int sharewareCount){
	initGUI(sharewareCount);
    }
    
    ActionListener registerOnlineListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e){
                // Here `this` is the anonymous listener, not the window.
                UpdateController.gotoBuy(this, "initwindow");                
		theFrame.hide();
	    }
	};
    
    ActionListener enterCodeListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e){
		EnterCodeWindow.show();
	    }
	};
    
    ActionListener letMePlayListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e){
		// Hides the frame rather than disposing it. Disposal happens only through the window's
		// close operation.
		theFrame.hide();
	    }
	};
    
    private void initGUI(int sharewareCount){
	JPanel contentPanel = new JPanel(new BorderLayout());
	
	JPanel middlePanel = new JPanel();
	
	// Example: a count of 5 gives the GameCountStart text, then " 5 ", then the GameCountEnd text.
	JLabel notificationLabel = new JLabel(Translator.getString("GameCountStart") + " " + sharewareCount + " " + Translator.getString("GameCountEnd"));
	middlePanel.add(notificationLabel);
	
	// The one-row, two-column grid gives each button an equal cell. Each button sits in its own
	// panel with a 5-pixel top and bottom gap, so it keeps its 150 preferred width instead of
	// stretching to fill the cell.
	JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
	
	SSButton registerOnlineButton = new SSButton(Translator.getString("RegisterOnline"));
	registerOnlineButton.setPreferredWidth(150);
	registerOnlineButton.addActionListener(registerOnlineListener);
	JPanel registerOnlineButtonPanel = new JPanel();
	registerOnlineButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
	registerOnlineButtonPanel.add(registerOnlineButton);
	buttonPanel.add(registerOnlineButtonPanel);
	
	SSButton letMePlayButton = new SSButton(Translator.getString("LetMePlay"));
	letMePlayButton.setPreferredWidth(150);
	letMePlayButton.addActionListener(letMePlayListener);
	JPanel letMePlayButtonPanel = new JPanel();
	letMePlayButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
	letMePlayButtonPanel.add(letMePlayButton);
	
	buttonPanel.add(letMePlayButtonPanel);
	
	// The page goes north, the count label in the center and the buttons south.
	contentPanel.add(createEditorPane(), BorderLayout.NORTH);
	contentPanel.add(middlePanel, BorderLayout.CENTER);
	contentPanel.add(buttonPanel, BorderLayout.SOUTH);
	
	theFrame = new SSFrame(Translator.getString("EnjoyYourLuxing"));
	theFrame.setLocationID("InitNag");
	theFrame.setContentPane(contentPanel);
	theFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	theFrame.setResizable(false);
	// On Macintosh the frame also gets the shared menu bar built by LuxController.
	if (SS.isMacintosh){
	    theFrame.setJMenuBar(LuxController.getInstance().makeCommonMenuBar(theFrame));
	}
	// Packing before showing sizes the frame from its children's preferred sizes, including the
	// 500x200 editor pane.
	theFrame.pack();
	theFrame.show();
	
	// Selects which button answers Enter. A count of 9 makes "Let me play" the default, while 10
	// or more makes "Register online" the default.
	if (sharewareCount < 10){
	    theFrame.getRootPane().setDefaultButton(letMePlayButton);
	} else {
	    theFrame.getRootPane().setDefaultButton(registerOnlineButton);
	}
    }
    
    private JEditorPane createEditorPane(){
	JEditorPane editorPane = new JEditorPane();
	editorPane.setEditable(false);
	editorPane.setFocusable(false);
	// Only ACTIVATED events (clicks) open the link in the browser. Any failure is printed, and the
	// window stays open.
	editorPane.addHyperlinkListener(new HyperlinkListener() {
		public void hyperlinkUpdate (HyperlinkEvent e) {
		    if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
			JEditorPane pane = (JEditorPane) e.getSource();
			try {
			    // Open clicked links in the system browser
			    BrowserLauncher.openURL(e.getURL().toString());
			} catch (Exception ex){
			    ex.printStackTrace();
			}
		    }
		}
	    });
	editorPane.setPreferredSize(new Dimension(500, 200));
	
	// The resource name itself comes from the translator, so each language can point to its own
	// page. It is resolved relative to AboutWindow's class. If it is missing or unreadable, an
	// error is printed and the pane is left empty, but the window is still shown.
	URL helpURL = AboutWindow.class.getResource(Translator.getString("nag_init.html"));
	if (helpURL != null) {
	    try {
		editorPane.setPage(helpURL);
	    } catch (IOException e) {
		System.err.println("Attempted to read a bad URL: " + helpURL);
	    }
	} else {
	    System.err.println("Couldn't find file: nag_init.html");
	}
	
	return editorPane;
    }
    
    public static void show(int sharewareCount){
	new InitNagWindow(sharewareCount);
    }
}
