/*
 * Single shared window for joining a network game. show builds the window on first use, then
 * repacks it, shows it, makes Join the default button and refetches the tracker's list on every
 * call. Selecting a row copies that game's address into the host field, and a double-click joins
 * directly. The list is fetched on a background thread that fills new vectors and hands them to
 * the event thread in one Runnable, so the row texts and gameAddresses stay aligned by index.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The window for joining a network game: a host address, the player's name, and the public
 * games the tracker lists. The tracker's list.php answers, for each game,
 * <game><ip>..</ip><name>..</name><board>..</board><players>..</players><description>..</description></game>
 * with &lt; &gt; and &amp; escaped inside the values.
 */
public class JoinGame implements ActionListener
{
	private static JoinGame instance = null;
	private SSFrame theFrame;
	private SSTextField addressField, nameField;
	private SSButton joinButton, refreshButton;
	private JList gameList = new JList();
	private JLabel status = new JLabel(" ");
	/**
	 * Row i of gameList holds the game whose address is element i. The vector is replaced whole
	 * after each fetch and never changed in place.
	 */
	private Vector gameAddresses = new Vector();

	private JoinGame()
	{
		// Both fields start with the values saved by the last join.
		addressField = new SSTextField(Prefs.get("joinAddress", ""), 20);
		nameField = new SSTextField(Prefs.get("joinName", LuxController.getInstance().userName()), 20);

		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel(Translator.getString("host") + ":"));
		fields.add(addressField);
		fields.add(new JLabel(Translator.getString("Name") + ":"));
		fields.add(nameField);

		gameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		gameList.setVisibleRowCount(8);
		gameList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int i = gameList.getSelectedIndex();
				// The bounds check covers an empty selection (-1) and a list swapped while an
				// event is still pending.
				if (i >= 0 && i < gameAddresses.size()) addressField.setText((String) gameAddresses.get(i));
			}
		});
		gameList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && gameList.getSelectedIndex() >= 0) join();
			}
		});
		JPanel listPanel = new JPanel(new BorderLayout(5, 5));
		listPanel.add(status, BorderLayout.NORTH);
		listPanel.add(new JScrollPane(gameList), BorderLayout.CENTER);

		refreshButton = new SSButton(Translator.getString("ShowNetworkGames"));
		refreshButton.addActionListener(this);
		joinButton = new SSButton(Translator.getString("JoinNetworkGame"));
		joinButton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(refreshButton);
		buttons.add(joinButton);

		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(SSFrame.getPlatformWindowBorder());
		content.add(fields, BorderLayout.NORTH);
		content.add(listPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);

		theFrame = new SSFrame(Translator.getString("JoinNetworkGame"));
		theFrame.setLocationID("JoinGame");
		theFrame.setContentPane(content);
		theFrame.setJMenuBar(LuxController.getInstance().makeCommonMenuBar(theFrame));
	}

	public static void show()
	{
		if (instance == null) instance = new JoinGame();
		instance.theFrame.pack();
		instance.theFrame.show();
		instance.theFrame.getRootPane().setDefaultButton(instance.joinButton);
		instance.fetchGames();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only the refresh and join buttons use this listener, so any source other than refresh
		// means join.
		if (e.getSource() == refreshButton) fetchGames();
		else join();
	}

	/**
	 * The address and name are saved before connecting. The frame is hidden rather than disposed,
	 * so the same instance can be shown again.
	 */
	private void join()
	{
		String address = addressField.getText().trim();
		String name = nameField.getText().trim();
		Prefs.put("joinAddress", address);
		Prefs.put("joinName", name);
		theFrame.hide();
		new NetBoss(address, name, false);
	}

	/** Asks the tracker for its games in the background and shows them. */
	private void fetchGames()
	{
		// Refresh stays disabled until the background fetch posts its result, which prevents
		// overlapping fetches started from the button.
		refreshButton.setEnabled(false);
		status.setText(Translator.getString("Connecting") + " " + LuxTracker.trackerAddress);
		new Thread("JoinGame-list") {
			public void run() {
				final Vector lines = new Vector(), addresses = new Vector();
				String message = " ";
				try {
					String list = LuxTracker.getHostList();
					// XML.count is evaluated again on every pass over the same list string.
					for (int i=0; i<XML.count("game", list); i++) {
						String game = XML.extract("game", list, i);
						addresses.add(XML.extract("ip", game));
						lines.add(text("name", game) + "  -  " + text("board", game) + "  -  "
								+ text("players", game) + "  -  " + text("description", game));
					}
					message = LuxTracker.trackerAddress;
				} catch (Exception ex) {
					debug(ex);
					message = Translator.getString("Error") + ": " + ex;
				}
				final String shown = message;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						gameAddresses = addresses;
						gameList.setListData(lines);
						status.setText(shown);
						refreshButton.setEnabled(true);
					}
				});
			}
		}.start();
	}

	/**
	 * Returns "" for a missing tag. &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not
	 * "<".
	 */
	private static String text(String tag, String game)
	{
		String s = XML.extract(tag, game);
		if (s == null) return "";
		return s.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
	}

	static void debug(Object o)
	{
		System.out.println(o);
		System.out.flush();
	}
}
