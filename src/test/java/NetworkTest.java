import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** A real host on port 6619 (needs a display), driven over loopback by raw-socket clients and joined copies. */
class NetworkTest
{
	static NetBoss host;

	@BeforeAll
	static void startHost() throws Exception
	{
		if (LuxController.getInstance() == null) TestGame.newController();
		host = new NetBoss(false);
	}

	@AfterAll
	static void stopHost()
	{
		host.kill();
	}

	// connects from the given local address, waiting for the host to bind
	static Socket connect(String from) throws Exception
	{
		for (int i = 0; ; i++) {
			try {
				Socket s = new Socket(InetAddress.getByName("127.0.0.1"), 6619, InetAddress.getByName(from), 0);
				s.setSoTimeout(10000);
				return s;
			} catch (java.net.ConnectException e) {
				if (i > 100) throw e;
				Thread.sleep(100);
			}
		}
	}

	static void send(Socket s, String line) throws Exception
	{
		OutputStream out = s.getOutputStream();
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	static BufferedReader reader(Socket s) throws Exception
	{
		return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
	}

	// the first line containing text, or null if the host closes first
	static String waitFor(BufferedReader in, String text) throws Exception
	{
		String line;
		while ((line = in.readLine()) != null && !line.contains(text)) ;
		return line;
	}

	@Test
	void trackerProbeIsAnswered() throws Exception
	{
		try (Socket s = connect("127.0.0.1")) {
			send(s, "LUXTRACKER-0.1");
			assertEquals("LUXTRACKER-0.1:verify", reader(s).readLine());
		}
	}

	@Test
	void chatIsRelayedAndDuplicateNameRefused() throws Exception
	{
		try (Socket alice = connect("127.0.0.1"); Socket other = connect("127.0.0.2")) {
			BufferedReader in = reader(alice);
			send(alice, "LUXCONNECT-1.7:alice");
			assertEquals("LUXCONNECT-1.7:" + host.name(), in.readLine());
			send(alice, "userKey: ");
			assertNotNull(waitFor(in, "<< alice "));
			send(alice, "CHAT: alice: hello");
			assertNotNull(waitFor(in, "CHAT: alice: hello"));

			// the same name from another address is refused
			BufferedReader in2 = reader(other);
			send(other, "LUXCONNECT-1.7:alice");
			in2.readLine();
			send(other, "userKey: other");
			assertNotNull(waitFor(in2, "'alice'"));
			assertNotNull(waitFor(in2, "KILL:"));
			send(alice, "KILL:");
		}
	}

	// one line read byte by byte, so serialized objects after it stay in the stream
	static String readLine(InputStream in) throws Exception
	{
		java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n'; ) {
			if (b == -1) return null;
			line.write(b);
		}
		return line.toString("UTF-8");
	}

	static void waitUntil(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	// a game of computer seats with "selected" countries and "placed" armies; joined players take seats
	static void netGame() throws Exception
	{
		TestGame.choose(LuxController.getInstance(), "Twin Islands", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster");
		Prefs.putBoolean("randomStartingPlayer", false);
		Prefs.putBoolean("turnTimer", false);
		LuxWorld.setDelay(10);
		SwingUtilities.invokeLater(host::startGame);
	}

	// bob joins as Join does, then the host starts the game
	static NetBoss joinedGame() throws Exception
	{
		NetBoss bob = new NetBoss("127.0.0.1", "bob", false);
		waitUntil(host::hasConnections);
		netGame();
		waitUntil(() -> bob.control != null && bob.control.doneCreation && host.control != null);
		return bob;
	}

	// the seat ends setup with its starting armies, the same on the host and its copy
	static void assertSetUp(LuxWorld mine, LuxWorld world, int seat)
	{
		assertEquals(50 - 5 * world.out.length, world.countArmies(seat));
		for (int c = 0; c < world.countries.length; c++) {
			assertEquals(world.countries[c].getOwner(), mine.countries[c].getOwner());
			assertEquals(world.countries[c].getArmies(), mine.countries[c].getArmies());
		}
	}

	@Test
	void aJoinedSeatSetsUpAndPlaysByClicksOnItsOwnCopy() throws Exception
	{
		NetBoss bob = joinedGame();
		GameController copy = bob.control;
		LuxWorld mine = copy.world, world = host.control.world;
		int seat = Arrays.asList(copy.ops.playerNames).indexOf("bob");
		assertTrue(copy.ops.guiControl[seat] && !host.control.ops.guiControl[seat]);

		// bob claims and places when his copy asks him; bob plays first
		int[] clicks = TestGame.clickWhenAsked(copy, world, seat, () -> mine.localTurn);
		assertEquals(world.countOwned(seat), clicks[1]);
		assertEquals(1, clicks[2]);	// a shift-click places them all
		assertSetUp(mine, world, seat);

		// his turn's armies show on the host; his turn end gives the turn to the next seat
		int code = ((Country) mine.owned(seat).get(0)).code, want = mine.countries[code].getArmies() + mine.toPlace;
		SwingUtilities.invokeAndWait(() -> copy.countryClicked(code, true, false, -1));
		waitUntil(() -> world.countries[code].getArmies() == want);
		SwingUtilities.invokeAndWait(() -> copy.clickEndTurn(this));
		waitUntil(() -> world.currentPlayer != seat);

		SwingUtilities.invokeAndWait(host::endGame);
		SwingUtilities.invokeAndWait(bob::kill);
		waitUntil(() -> !host.hasConnections());
	}

	@Test
	void aSeatLeftAndRejoinedDuringSetupFinishesItOnItsNewCopy() throws Exception
	{
		NetBoss bob = joinedGame();
		GameController copy = bob.control;
		LuxWorld world = host.control.world;
		int seat = Arrays.asList(copy.ops.playerNames).indexOf("bob");

		// bob claims once, closes his game at his next claim, and the host takes his seat over
		TestGame.clickWhenAsked(copy, world, seat, () -> world.countOwned(seat) == 1);
		waitUntil(() -> copy.world.waitingForUser);
		SwingUtilities.invokeAndWait(() -> copy.windowClosing(null));
		waitUntil(() -> host.control.ops.guiControl[seat]);

		// he joins again, is handed his seat back, and claims and places the rest on his new copy
		NetBoss again = new NetBoss("127.0.0.1", "bob", false);
		waitUntil(() -> again.control != null && again.control.doneCreation && !host.control.ops.guiControl[seat]);
		GameController back = again.control;
		int[] clicks = TestGame.clickWhenAsked(back, world, seat, () -> back.world.localTurn);
		assertEquals(world.countOwned(seat) - 1, clicks[1]);
		assertEquals(1, clicks[2]);
		assertSetUp(back.world, world, seat);
		assertFalse(world.setup);
		assertEquals(seat, world.currentPlayer);

		SwingUtilities.invokeAndWait(host::endGame);
		SwingUtilities.invokeAndWait(again::kill);
		waitUntil(() -> !host.hasConnections());
	}

	@Test
	void aClientPastTheFreeSeatsStaysAGuest() throws Exception
	{
		// the host's own seat leaves five seats for six clients
		Socket[] clients = new Socket[6];
		BufferedReader in = null;
		try {
			for (int i = 0; i < 6; i++) {
				clients[i] = connect("127.0.0." + (i + 1));
				in = reader(clients[i]);
				send(clients[i], "LUXCONNECT-1.7:c" + i);
				send(clients[i], "userKey: k" + i);
				assertNotNull(waitFor(in, "<< c" + i + " "));
			}
			TestGame.choose(LuxController.getInstance(), "Twin Islands", "Human", "Cluster", "Cluster", "Cluster", "Cluster", "Cluster");
			SwingUtilities.invokeLater(host::startGame);
			assertNotNull(waitFor(in, "OPS:"));
			send(clients[5], "PLAYERLIST:");
			String players = "", line;
			while (!(line = in.readLine()).startsWith("CHAT:     c5"))
				if (line.startsWith("CHAT:     c")) players += line.substring(10) + " ";
			assertEquals("c0 c1 c2 c3 c4 ", players);
			assertEquals("CHAT:     c5 (" + Translator.getString("guest") + ")", line);
		} finally {
			SwingUtilities.invokeAndWait(host::endGame);
			for (Socket s : clients) if (s != null) s.close();
		}
		waitUntil(() -> !host.hasConnections());
	}

	@Test
	void aRefusedJoinBringsTheNewGameWindowBack() throws Exception
	{
		LuxController lux = LuxController.getInstance();
		SwingUtilities.invokeAndWait(() -> lux.actionPerformed(new ActionEvent(this, 0, "showJoinWindow")));
		assertFalse(lux.newGameWindow.isVisible());
		new NetBoss("127.0.0.1", host.name(), false);	// the host's own name is refused
		String refused = Translator.getString("duplicateName");
		Frame[] chat = new Frame[1];	// the window that says so
		waitUntil(() -> (chat[0] = Arrays.stream(Frame.getFrames()).filter(f -> f.isVisible() && TestGame.find(f, JTextArea.class, new Vector())
				.stream().anyMatch(t -> ((JTextArea) t).getText().contains(refused))).findFirst().orElse(null)) != null);
		SwingUtilities.invokeAndWait(() -> chat[0].dispatchEvent(new WindowEvent(chat[0], WindowEvent.WINDOW_CLOSING)));
		assertTrue(lux.newGameWindow.isVisible());
	}

	@Test
	void aPlayerWhoLeavesIsLeftOutOfTheRankings() throws Exception
	{
		// the rankings service, as the HTTP proxy
		HttpServer rankings = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		Vector asked = new Vector();
		rankings.createContext("/", e -> { asked.add(e.getRequestURI().toString()); e.sendResponseHeaders(200, -1); e.close(); });
		rankings.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + rankings.getAddress().getPort());
		try (Socket alice = connect("127.0.0.1")) {
			InputStream in = alice.getInputStream();
			send(alice, "LUXCONNECT-1.7:alice");
			readLine(in);
			send(alice, "userKey: ");
			waitUntil(host::hasConnections);
			netGame();
			while (!"OPS:".equals(readLine(in))) ;
			new ObjectInputStream(in).readObject();
			while (!readLine(in).startsWith("set")) ;	// the game has begun, with alice in a seat
		}
		waitUntil(() -> "alice".equals(host.control.lostClientName));
		host.setNetworkKey("abc");
		host.control.gameOver();
		waitUntil(() -> asked.size() > 0);
		String request = (String) asked.get(0);
		assertTrue(request.contains("rankings_submit") && request.contains("Cluster"), request);
		assertFalse(request.contains("alice"), request);
		SwingUtilities.invokeAndWait(host::endGame);
		rankings.stop(0);
	}
}
