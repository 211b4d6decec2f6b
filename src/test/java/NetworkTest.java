import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A real host on port 6619 (needs a display), driven over loopback by raw-socket clients. */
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

	@Test
	void startedGameReachesClientAndMovesCrossOver() throws Exception
	{
		LuxController lux = LuxController.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			lux.mapSelector.setSelectedItem("Twin Islands");
			lux.initialCountries.setSelectedIndex(1);	// selected
			lux.initialArmies.setSelectedIndex(1);	// placed
			for (int i = 0; i < lux.playerTypes.length; i++) lux.playerTypes[i].setSelectedItem("Cluster");
		});
		LuxWorld.setDelay(10);
		try (Socket alice = connect("127.0.0.1")) {
			InputStream in = alice.getInputStream();
			send(alice, "LUXCONNECT-1.7:alice");
			assertEquals("LUXCONNECT-1.7:" + host.name(), readLine(in));
			send(alice, "userKey: ");
			assertTrue(readLine(in).startsWith("<< alice "));

			// the host gives the first computer seat to alice and sends her the options
			SwingUtilities.invokeLater(host::startGame);
			String line;
			while (!"OPS:".equals(line = readLine(in))) assertNotNull(line);
			LuxOptions ops = (LuxOptions) new ObjectInputStream(in).readObject();
			int seat = java.util.Arrays.asList(ops.playerNames).indexOf("alice");
			assertTrue(seat >= 0 && ops.guiControl[seat] && "Human".equals(ops.playerTypes[seat]));
			assertNotNull(ops.boardFile);

			// mirror the host's claims and placements until alice's turn
			int[] owners = new int[100], armies = new int[100];
			long end = System.currentTimeMillis() + 30000;
			while (!(line = readLine(in)).equals("gotoPlayer: " + seat)) {
				assertTrue(System.currentTimeMillis() < end, "no turn for alice");
				String[] p = line.split(" ");
				if (p[0].equals("setCountryOwner:")) owners[Integer.parseInt(p[1])] = Integer.parseInt(p[2]);
				if (p[0].equals("setCountryArmies:")) armies[Integer.parseInt(p[1])] = Integer.parseInt(p[2]);
			}
			LuxWorld world = host.control.world;
			int mine = -1;
			for (int c = 0; c < world.countries.length; c++) {
				assertEquals(world.countries[c].getOwner(), owners[c]);
				assertEquals(world.countries[c].getArmies(), armies[c]);
				if (owners[c] == seat) mine = c;
			}
			assertTrue(mine >= 0);

			// alice's move shows on the host; her turn end gives the turn to the next seat
			int want = armies[mine] + 5;
			send(alice, "setCountryArmies: " + mine + " " + want);
			for (int i = 0; i < 100 && world.countries[mine].getArmies() != want; i++) Thread.sleep(100);
			assertEquals(want, world.countries[mine].getArmies());
			send(alice, "gotoPlayer: " + (seat + 1) % ops.playerNames.length);
			while (!(line = readLine(in)).startsWith("gotoPlayer: ")) assertTrue(System.currentTimeMillis() < end + 30000);
			assertTrue(world.currentPlayer != seat);

			SwingUtilities.invokeAndWait(host::endGame);
			send(alice, "KILL:");
		}
	}
}
