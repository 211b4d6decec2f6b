import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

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
		if (LuxController.getInstance() == null) new LuxController();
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
}
