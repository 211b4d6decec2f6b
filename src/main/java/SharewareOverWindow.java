/*
 * Builds one trial-over frame the first time show is called and shows that same frame again on
 * later calls. Each call to showFrame refreshes the game count from LuxController.sharewareCount
 * and repacks the frame. Of the three buttons, one opens the buy page with the key
 * "sharewareover", one opens EnterCodeWindow, and one asks LuxController to terminate. Closing the
 * frame hides it and does not dispose it, so the static instance stays usable.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Shown when the trial has run out. Offers to register online, to enter a code, or to quit.
 * It unlocks nothing itself: only a valid code (LuxController.registerCode) ends the trial.
 */
public class SharewareOverWindow
{
	/**
	 * Stays null until the first show, which is why hide must check it.
	 */
	private static SharewareOverWindow instance = null;
	private SSFrame theFrame;
	private JLabel countLabel;
	private SSButton registerButton;

	/**
	 * Inside the anonymous listener, this is the listener object itself, so that object is what
	 * gotoBuy receives as its sender.
	 */
	ActionListener registerListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			UpdateController.gotoBuy(this, "sharewareover");
		}
	};

	ActionListener enterCodeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			EnterCodeWindow.show();
		}
	};

	ActionListener quitListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			LuxController.getInstance().terminate(this);
		}
	};

	public SharewareOverWindow()
	{
		initGUI();
	}

	private void initGUI()
	{
		JPanel contentPanel = new JPanel(new BorderLayout(0, 10));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));

		JLabel titleLabel = new JLabel(Translator.getString("UnlimitedFunAwaitsYou"), SwingConstants.CENTER);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 16f));
		contentPanel.add(titleLabel, BorderLayout.NORTH);

		// Starts empty and gets its text in showFrame, so the count shown is the value at display
		// time, not at construction.
		countLabel = new JLabel("", SwingConstants.CENTER);
		contentPanel.add(countLabel, BorderLayout.CENTER);

		// One row and three columns give the three buttons equal widths, with 10 pixels between
		// them.
		JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 10, 0));
		registerButton = new SSButton(Translator.getString("RegisterOnline"));
		registerButton.addActionListener(registerListener);
		buttonPanel.add(registerButton);
		SSButton enterCodeButton = new SSButton(Translator.getString("EnterCodeShort"));
		enterCodeButton.addActionListener(enterCodeListener);
		buttonPanel.add(enterCodeButton);
		SSButton quitButton = new SSButton(Translator.getString("ByeBye"));
		quitButton.addActionListener(quitListener);
		buttonPanel.add(quitButton);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		theFrame = new SSFrame(Translator.getString("UnlimitedFunAwaitsYou"));
		theFrame.setLocationID("SharewareOver");
		theFrame.setContentPane(contentPanel);
		// Hiding instead of disposing keeps the frame alive, so the cached instance can be shown
		// again without rebuilding.
		theFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		theFrame.setResizable(false);

		// The shared menu bar is attached only on Macintosh.
		if (SS.isMacintosh) theFrame.setJMenuBar(LuxController.getInstance().makeCommonMenuBar(theFrame));
	}

	private void showFrame()
	{
		// With a sharewareCount of 20, the label reads the GameCountStart text, then " 20 ", then
		// the GameCountEnd text.
		countLabel.setText(Translator.getString("GameCountStart") + " " + LuxController.getInstance().sharewareCount + " " + Translator.getString("GameCountEnd"));
		theFrame.pack();
		theFrame.show();
		theFrame.toFront();
		// This is set after the frame is shown, so pressing Enter in the frame triggers the
		// register button.
		theFrame.getRootPane().setDefaultButton(registerButton);
	}

	public static void show()
	{
		// Built lazily on first use; later calls show the same frame again.
		if (instance == null)
			instance = new SharewareOverWindow();
		instance.showFrame();
	}

	/** Hides the window; does nothing if it was never shown. */
	public static void hide()
	{
		// Before the first show there is no frame to hide.
		if (instance != null)
			instance.theFrame.hide();
	}
}
