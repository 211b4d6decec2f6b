/*
 * Shows a single non-resizable closing window holding a localized HTML page and two buttons, and
 * ends the application whichever way the user leaves it. The static show creates the one instance
 * on first use, then packs and shows its frame; hide only hides an instance that already exists.
 * The bye button terminates at once, while the register button first opens the purchase page.
 * Closing the frame also terminates through the window listener, and links in the page open in the
 * system browser.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//******************************************************************************************************************
//******************************************************************************************************************
//******************************************************************************************************************
public class ClosingNagWindow implements WindowListener {
	/**
	 * Created lazily by show and kept for the rest of the run; hide does nothing before then.
	 */
	private static ClosingNagWindow instance = null;
	private SSFrame theFrame;
	private JButton byeByeButton = null;
	/**
	 * Kept as a field so showFrame can make it the root pane's default button, the one Enter
	 * triggers.
	 */
	private JButton registerButton = null;
	
	ActionListener byeByeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			System.out.println("Lux -> Bye Bye");
			LuxController.getInstance().terminate(this); 
		}
	};
	//-------------------------------------------------------
	ActionListener registerListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The purchase page is requested, with the string "closing", before the application
			// terminates.
			UpdateController.gotoBuy(this, "closing");
			System.out.println("Lux -> Opening the register webpage");
			LuxController.getInstance().terminate(this);
		}
	};

	//--------------------------------------------------------
	/**
	 * Construct the window
	 */
	public ClosingNagWindow() {
		initGUI();
	}
	//**************************************************************************************************************
	/** Setup the window **/
	private void initGUI() {

		JPanel contentPanel = new JPanel(new BorderLayout());

		JPanel buttonPanel = new JPanel(new GridLayout(1,2));
		byeByeButton = new JButton(Translator.getString("ByeBye"));
		byeByeButton.addActionListener(byeByeListener);
		JPanel byeByeButtonPanel = new JPanel();
		// The uneven empty borders, 70 pixels left of the bye button and 40 right of register,
		// pull the two buttons toward the middle of their two equal grid cells.
		byeByeButtonPanel.setBorder(BorderFactory.createEmptyBorder(5,70,5,0));
		byeByeButtonPanel.add(byeByeButton);
		buttonPanel.add(byeByeButtonPanel);

		registerButton = new JButton(Translator.getString("RegisterLuxNow"));
		registerButton.addActionListener(registerListener);
		JPanel registerButtonPanel = new JPanel();
		registerButtonPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,40));
		registerButtonPanel.add(registerButton);
		buttonPanel.add(registerButtonPanel);


		// The page sits above the buttons; its preferred size of 415 by 465 largely sets the size
		// of the packed frame.
		contentPanel.add(createEditorPane(), BorderLayout.NORTH);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);


		// Construct the main window
		theFrame = new SSFrame(Translator.getString("UnlimitedFunAwaitsYou"));
		theFrame.setLocationID("CloseNag");
		theFrame.setAutoTracking(false);
		theFrame.setContentPane(contentPanel);
		// Because the frame is disposed on close, windowClosed follows windowClosing, so terminate
		// can be reached from both.
		theFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		theFrame.setResizable(false);
		theFrame.addWindowListener(this);

		// On Mac the frame gets the common menu bar.
		if(SS.isMacintosh) theFrame.setJMenuBar(LuxController.getInstance().makeCommonMenuBar(theFrame));
	}
	//**************************************************************************************************************
	//**************************************************************************************************************
	private JEditorPane createEditorPane() {
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setFocusable(false); // no tabbing. This keeps the register button the default button so that it responds to the user pressing enter.
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only activation, a click, opens the link; hover enter and exit events are
				// ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					JEditorPane pane = (JEditorPane) e.getSource();
						try {
							BrowserLauncher.openURL(e.getURL().toString());
						} catch (Exception ex) {ex.printStackTrace();}
				}
			}
		});
		editorPane.setPreferredSize(new Dimension(415,465));
		// The resource name goes through Translator, so each language can point to its own page,
		// resolved relative to AboutWindow's class.
		URL helpURL = AboutWindow.class.getResource(Translator.getString("nag_closing.html"));
		// A missing page or a read failure only logs a message and leaves the pane empty.
		if (helpURL != null) {
			try { editorPane.setPage(helpURL); } 
			catch (IOException e) { System.err.println("Attempted to read a bad URL: " + helpURL);}
		} 
		else System.err.println("Couldn't find file: nag_closing.html");

		return editorPane;
	}
	//*******************************************************************************
	public void showFrame() {
		theFrame.pack();
		theFrame.show();
		// The default button is set after show, so pressing Enter activates the register button.
		theFrame.getRootPane().setDefaultButton(registerButton);
	}
	//*******************************************************************************
	public static void show() {
		if(instance == null) {
			instance = new ClosingNagWindow();
		}
		instance.showFrame();
	}
	//*******************************************************************************
	/** Static method to hide the notification window for external classes. */
	public static void hide() {
		if(instance != null)
		instance.hideFrame();	
	}
	//*******************************************************************************
	/** Hide the window. **/
	private void hideFrame() {
		theFrame.hide();
	}
	//*******************************************************************************
	//------------------------------------------------------------------
	//Methods implementation of WindowListener
	//------------------------------------------------------------------
	public void windowClosing(WindowEvent e){
		LuxController.getInstance().terminate(this);
	}
	public void windowClosed(WindowEvent e){
		LuxController.getInstance().terminate(this);
	}
	public void windowDeactivated(WindowEvent e){    }
	public void windowDeiconified(WindowEvent e){    }
	public void windowIconified(WindowEvent e){    }
	public void windowOpened(WindowEvent e){    }
	public void windowActivated(WindowEvent e){    }
	//*******************************************************************************
	//*******************************************************************************
	//*******************************************************************************
}
//******************************************************************************************************************
//******************************************************************************************************************
//******************************************************************************************************************
