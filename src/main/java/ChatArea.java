/*
 * A chat panel: a read-only, word-wrapping log in a scroll pane above a one-line input field.
 * Pressing Enter in the field runs takeChat, which hands the trimmed text to the NetBoss as a
 * command. print appends lines to the log and scrolls to the bottom. goSolo places the panel in
 * its own frame, created once and reused; this object listens to that frame, so closing it either
 * goes to the game controller or shuts down the NetBoss and returns to the new-game window.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

//*******************************************************************************************
//*******************************************************************************************
//*******************************************************************************************
public class ChatArea extends JPanel implements WindowListener {
	SSFrame chatWindow;
	SSTextField chatField;
	private JTextArea textField;
	private JScrollPane scroller;
	
	private NetBoss netBoss;
	/**
	 * True only while prepForDrawer hides the frame, so code running during that hide can tell it
	 * apart from a user closing the window.
	 */
	boolean closingForDrawer = false;
	
	//***************************************************************************************************
	void focusChatField() {
		// Does nothing when the field already has focus, and turns request-focus back on first if
		// it was off.
		if(!chatField.hasFocus()) {
			if(!chatField.isRequestFocusEnabled()) chatField.setRequestFocusEnabled(true);
			chatField.requestFocus();
		}
	}
	//***************************************************************************************************
	ChatArea(NetBoss netBoss) {
		this.netBoss = netBoss;
		setLayout(new BorderLayout());
		textField = new JTextArea("");
		textField.setLineWrap(true);
		textField.setWrapStyleWord(true);
		textField.setEditable(false);
		scroller = new JScrollPane(textField);
		scroller.setPreferredSize(new Dimension(350,100));
		    
		add(scroller, BorderLayout.CENTER);
		
		chatField = new SSTextField("", 50);
		chatField.setDrawGrowBox(SS.isMacintosh);
		chatField.setMaximumSize(new Dimension( (int)chatField.getMaximumSize().getWidth(), 25));
		chatField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event){
				takeChat();
			} 
		});
	    add(chatField, BorderLayout.SOUTH);
	}
	//***************************************************************************************************
	public void takeChat() {
 		String chat = chatField.getText().trim(); // get chat
		// The field is cleared even when the text is blank; blank or all-space input stops here
		// without reaching netBoss.
		chatField.setText(""); 
		if("".equals(chat)) return;
		netBoss.dealWithCommand(chat);
	}
	//***************************************************************************************************
	Object getView() {
		return this;
	}
	//***************************************************************************************************
	void goSolo(final String userName) {
		System.out.println("ChatArea.goSolo");
		// The frame is built only on the first call; later calls refresh its menu bar, content and
		// title and show it again.
		if(chatWindow == null) {
			chatWindow = new SSFrame();
			chatWindow.setResizeID("chatWindowResize");
			// Closing does nothing by itself, so windowClosing decides what happens.
			chatWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			chatWindow.setLocationID("Chat");
			chatWindow.addWindowListener(this);
		}
		if(SS.isMacintosh) {
			// On Mac the frame gets the common menu bar when there is no game controller, and the
			// controller's menu bar otherwise.
			if(netBoss.control == null) {
				chatWindow.setJMenuBar( LuxController.getInstance().makeCommonMenuBar(chatWindow) );
			} else {
				chatWindow.setJMenuBar( netBoss.control.makeJMenuBar(null) );
			}
		}
	 	chatWindow.setContentPane(this);
	 	chatWindow.setTitle(Translator.getString("Chatterbox")+": "+userName);
        chatWindow.pack();
        chatWindow.show();
	}
	//***************************************************************************************************
	void prepForDrawer() {
		closingForDrawer = true;        // set while the external window is hidden.
		if(chatWindow!=null) chatWindow.hide();
		closingForDrawer = false;
	}
	
	//***************************************************************************************************
	void print(String alert) {
		textField.append(alert +"\n");
		
  		// Scrolling is deferred with invokeLater so it runs after the appended text is laid out
  		// and the scrollbar maximum has grown; it is skipped while the user is dragging the bar.
  		Runnable scrollDownRunnable = new Runnable() {
  			public void run() {
				JScrollBar sb = scroller.getVerticalScrollBar();
				int max = sb.getMaximum();
				if (!sb.getValueIsAdjusting()) {
			      sb.setValue(max);
			    }
  			}
  		};
  		try {
			SwingUtilities.invokeLater(scrollDownRunnable);
		} catch (Exception e) {
			System.out.println("scrollDownRunnable caught an exception: "+e);
		}
	}
	//***************************************************************************************************
	public void windowClosing(WindowEvent e) {
		// With a game controller present it handles the close; otherwise the window is disposed
		// and netBoss is shut down and cleared, and the new-game window comes back.
		if(netBoss != null && netBoss.control != null) netBoss.control.windowClosing(e);
		else {
			chatWindow.dispose();
			netBoss.kill();
			netBoss = null;
			LuxController.getInstance().showNewGameWindow(this);
		}
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
}
//*******************************************************************************************
//*******************************************************************************************
//*******************************************************************************************
