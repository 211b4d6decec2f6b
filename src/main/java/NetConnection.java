import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

public class NetConnection extends Thread implements LuxObserver
{
	private static final float networkVersion = 1.7f;
	private Socket sock;
	private OutputStream out;
	private InputStream in;
	private NetBoss netBoss;
	private GameController control;
	private boolean server;
	private Thread listenThread;
	private boolean forcingTurnEnd = false;
	private boolean killed = false;
	private String remoteName;
	private String remoteUserKey;
	
	public NetConnection(Socket s, NetBoss netBoss, boolean server)
	{
		super("NetConnection-serverSide=" + server);
		sock = s;
		this.netBoss = netBoss;
		this.server = server;
		start();
	}
	
	public String name()
	{
		return remoteName;
	}
	
	public String ip()
	{
		return sock.getInetAddress().getHostAddress();
	}
	
	// the main listening thread for an internet connection
	public void run()
	{
		listenThread = Thread.currentThread();
		try
		{
			// SETUP
			in =  sock.getInputStream();
			out = sock.getOutputStream();
			
			// VERSION CHECK
			String input;
			if(server)
			{
				/* WE ARE THE SERVER */
				String input1 = readLine();
				if(input1 == null || input1.startsWith("LUXCONNECT-") == false)
				{
					// Special case for Lux Tracker Verify
					if(input1 != null && input1.startsWith("LUXTRACKER-"))
					{
						encodeln("LUXTRACKER-0.1:verify"); // 0.1 is the tracker version
						sock.close();
						return;
					}
					// someone else connected to our port
					sock.close();
					return;
				}
				float remoteVersion = Float.parseFloat(input1.substring(11, input1.indexOf(":")));
				if(remoteVersion < networkVersion)
				{
					encodeln("LUXCONNECT-" + remoteVersion + ":" + netBoss.name());
					encodeln("<< " + Translator.getString("oldVersion") + " >>");
					encodeln("<< " + Translator.getString("goDownload") + " >>");
					sock.close();
					return;
				}
				// we now know they are connecting with at least our network version
				encodeln("LUXCONNECT-" + networkVersion + ":" + netBoss.name());
				remoteName = input1.substring(input1.indexOf(":") + 1);
			
				// userKey info recieved from client
				String userKey = readLine();
				remoteUserKey = userKey.substring(9);
				
				netBoss.registerConnection(this, remoteUserKey);
				if(networkVersion < remoteVersion)
				{
					// Notify the server that the client has a more updated version of lux
					netBoss.print("[Warning: Client '" + remoteName + "' is using a version of Lux with a more recent network protocol]");
					netBoss.print("[To update to the latest version go to http://maplewood-games.example]");
					debug("Lux -> Warning: Client '" + remoteName + "' is using a more recent networkVersion. They have " + remoteVersion + " and we have " + networkVersion);
				}
			}
			else
			{
				/* WE ARE THE CLIENT */
				encodeln("LUXCONNECT-" + networkVersion + ":" + netBoss.name());
				input = readLine();
				if(input == null || input.startsWith("LUXCONNECT-") == false)
				{
					// Tried to connect to someone not running Lux
					netBoss.print("[" + Translator.getString("Error") + "]");
					debug("[Bad negotiation: Aborting connection]");
					sock.close();
					return;
				}
				remoteName = input.substring(input.indexOf(":") + 1);
				netBoss.registerConnection(this);
				float remoteVersion = Float.parseFloat(input.substring(11, input.indexOf(":")));
				if(remoteVersion < networkVersion)
				{
					netBoss.print("<< " + Translator.getString("badHostVersion") + " >>");
					kill();
				}
				else if(remoteVersion != networkVersion)
				{
					// The host uses a newer network protocol
					debug("Lux -> Warning: '" + remoteName + "' is using a different networkVersion. They have " + remoteVersion + " and we have " + networkVersion);
				}
				// Server will now send us the game ops (along with the map)
				// We will wait in decode();
				
				String key;
				if(LuxController.getInstance().sharewareVersion)
					key = "";
				else
						key = Prefs.get("regName","");
				encodeln("userKey: " + key);
			}

			// MAIN LOOP
			while(killed == false)
			{
				input = readLine();
				if(input == null)
				{
					kill();
				}
				else
				{
					try
					{
						decode(input);
					}
					catch(Throwable t)
					{
						debug("decode failed with input of (" + input + "): " + t);
						t.printStackTrace();
					}
				}
			}
			in.close();
			out.close();
			sock.close();
		}
		catch(Throwable e)
		{
			debug("netConnection.run caught an exception");
			e.printStackTrace();
			netBoss.print("[Connection " + Translator.getString("Error") + "]");
		}
		kill();
		try { sock.close(); } catch(Exception e) { }
		sock = null;
		listenThread = null;
		control = null;
	}
	
	public void decode(String command)
	{
		StringTokenizer tok = new StringTokenizer(command, " ");
		int tokenCount = tok.countTokens();
		if(tokenCount == 0)
		{
			debug("Lux -> decode was called with 0 tokens");
			return;
		}
		String[] params = new String[tokenCount];
		for(int i = 0; i < params.length; i++)
		{
			params[i] = tok.nextToken();
		}
		
		if(params[0].equals("CHAT:"))
		{
			netBoss.recieveChat(command.substring(6), name());
		}
		else if(params[0].equals("EMOTE:"))
		{
			netBoss.recieveEmote(params[1], command.substring(params[0].length() + params[1].length() + 2));
		}
		else if(params[0].equals("setCountryOwner:"))
		{
			control.world.setCountryOwner(Integer.parseInt(params[1]), Integer.parseInt(params[2]));
		}
		else if(params[0].equals("setCountryArmies:"))
		{
			control.world.setCountryArmies(Integer.parseInt(params[1]), Integer.parseInt(params[2]));
		}
		else if(params[0].equals("selectCountry:"))
		{
			control.viewManager.selectCountry(Integer.parseInt(params[1]));
		}
		else if(params[0].equals("explode:"))
		{
			control.viewManager.explode(Integer.parseInt(params[1]));
		}
		else if(params[0].equals("gotoPlayer:"))
		{
			if(control.masterControl)
				control.world.validateRemotePlayerTurnEnd(remoteName);
			else
			{
				int gotoPlayer = Integer.parseInt(params[1]);
				if(gotoPlayer == control.world.currentPlayer)
				{
					// That's ok
					debug("got a go to player " + params[1] + " when currentPlayer = " + control.world.currentPlayer);
					control.world.gotoPlayer(gotoPlayer);
				}
				else if(control.ops.guiControl[control.world.currentPlayer] && 3 == control.world.gamePhase)
				{
					// oops, we need to end our turn
					debug("client thinks that master is ending his turn");
					forcingTurnEnd = true;
					control.world.endUserTurn();
					forcingTurnEnd = false;
					Thread.yield(); // give the world a chance to sync gamestate
				}
				else
					control.world.gotoPlayer(gotoPlayer);
			}
		}
		else if(params[0].equals("gameOver:"))
		{
			try
			{
				ObjectInputStream p = new ObjectInputStream(in);
				p.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*")); // the text alone
				String gameOverText = (String)p.readObject();
				debug(" got gameOver: " + gameOverText);
				control.world.gameOver();
				control.viewManager.gameOver(gameOverText);
			}
			catch(Throwable e) { e.printStackTrace(); }
		}
		else if(params[0].equals("OPS:"))
		{
			try
			{
				ObjectInputStream p = new ObjectInputStream(in);
				// only the classes that game options hold
				p.setObjectInputFilter(ObjectInputFilter.Config.createFilter("LuxOptions;BoardFile;CardSequence;java.lang.String;!*"));
				LuxOptions options = (LuxOptions)p.readObject();
				if(options.boardFile == null)
					debug("Lux -> netConnection got some ops with a null boardFile");
				if(control == null)
				{
					control = new GameController(options, false, netBoss);
				}
				else
				{
					control.takeNewOps(options);
				}
				netBoss.setControl(control);
				control.viewManager.addObserver(this);
				waitForWorldCreation();
				netBoss.showIntroInformation();
			}
			catch(Throwable e)
			{
				netBoss.print("[" + Translator.getString("Error") + " recieving game options]");
				debug("[ERROR recieving game options]");
				e.printStackTrace(System.out);
			}
		}
		else if(params[0].equals("KILL:"))
		{
			debug("recieved a KILL: message");
			kill();
		}
		else if(params[0].equals("PASSVOTE:"))
		{
			control.recieveVote("true".equals(params[1]));
		}
		else if(params[0].equals("PLAYERLIST:"))
		{
			netBoss.sendPlayerList(this);
		}
		else if(params[0].equals("ENDGAME:"))
		{
			netBoss.endGame();
			control = null;
		}
		else if(params[0].equals("wakeMaster:"))
		{
			debug("got a wakeMaster: message!");
			control.world.resumeWorldThread();
		}
		else if(params[0].equals("setGamePhase:"))
		{
			control.world.gamePhase = Integer.parseInt(params[1]);
		}
		else if(command.startsWith("<"))
		{
			/* NETWORK INFORMATIONS */
			netBoss.print(command);
			if(command.endsWith(" has joined >>") && LuxOptionsStatic.useSound) NetBoss.joinSound.play();
			if(server)
			{
				debug("forwarding along message: " + command);
				netBoss.sendToAll(command);
			}
		}
		else if(params[0].equals("takeOverPlayer:"))
		{
			// the master is letting us know that we have taken over a player
			debug(command);
			int playerIndex = Integer.parseInt(params[1]);
			// all users will tell their GUIs if they are visible (ie masterControl == true)
			control.takeOverPlayer(playerIndex);
			netBoss.print("<< " + Translator.getString("takeOver") + " " + control.ops.playerNames[playerIndex] + " >>");
		}
		else if(params[0].equals("giveUpPlayer:"))
		{
			// a player has quit
			debug(command);
			int playerIndex = Integer.parseInt(params[1]);
			control.giveUpPlayer(playerIndex);
		}
		else if(params[0].equals("incrementCardSetValue:"))
		{
			// increase card set bonus (Fake risk bonus in the client world)
			control.ops.cardSequence.incrementCardSetValue();
			if(server)
				netBoss.echoToOthers(this, command);
		}
		else if(params[0].equals("cardFromPlayerToDeck:"))
		{
			// remove the card from the player and put it back into the deck
			try
			{
				int player = Integer.parseInt(params[1]);
				int countryCode = Integer.parseInt(params[2]);
				int symbol = Integer.parseInt(params[3]);
				control.world.cardFromPlayerToDeck(player, countryCode, symbol);
			}
			catch(Exception e)
			{
				debug("Exception on token cardFromPlayerToDeck:");
			}
			if(server)
				netBoss.echoToOthers(this, command);
		}
		else if(params[0].equals("givePlayerCard:"))
		{
			if(server)
			{
				// There is no way that the server should be sent this one
				debug("The host is being sent givePlayerCard. Reject it!");
				return;
			}
			int player = Integer.parseInt(params[1]);
			int countryCode = Integer.parseInt(params[2]);
			int symbol = Integer.parseInt(params[3]);
			control.world.givePlayerCardLocalWorld(player, new Card(countryCode, symbol));
			// It isn't likely that we will recieve a givePlayerCard: from a client
			if(server) // if they are a server then send it to the others. If they are a client then this will be unnessicary
				netBoss.echoToOthers(this, command);
		}
		else if(params[0].equals("userKey:"))
		{
			// should not get here. we read this one outside the main listen loop
			debug("Lux -> oopsy daisy, this line should never get called. in NetConnection 918723447");
		}
		else if(params[0].equals("MUTE:"))
		{
			debug("server got a mute command: " + command);
			
			netBoss.toggleMute(name(), command.substring(6));
			return;
		}
		else if(params[0].equals("hostQuitOnPurpose:"))
		{
			netBoss.hostQuitOnPurpose = true;
		}
		else
		{
			debug("Lux -> Unknown network command: " + command);
		}
	}
	
	void endGame()
	{
		encodeln("ENDGAME:");
		control = null;
	}
	
	public synchronized void sendBoardState()
	{
		Country[] countries = control.world.countries;
		for(int i = 0; i < countries.length; i++)
		{
			encodeln("setCountryOwner: " + i + " " + countries[i].getOwner());
			encodeln("setCountryArmies: " + i + " " + countries[i].getArmies());
		}
		for(int p = 0; p < control.ops.playerNames.length; p++)
		{
			Card[] cards = control.world.getPlayerCards(p);
			for(int c = 0; c < cards.length; c++)
				encodeln("givePlayerCard: " + p + " " + cards[c].getCode() + " " + cards[c].getSymbol());
		}
		if(control.world.setup)
			encodeln("setGamePhase: " + control.world.gamePhase); // so the copy's gotoPlayer keeps it in setup
		encodeln("gotoPlayer: " + control.world.currentPlayer);
		encodeln("setGamePhase: " + control.world.gamePhase);
	}
	
	private void waitForWorldCreation()
	{
		while(true)
		{
			if(control.doneCreation)
				break;
			try { Thread.sleep(500); } catch(Throwable e) { debug("While waiting for LuxWorld to finish creation: " + e); }
		}
	}
	
	/* LuxObserver */
	public void setCountryOwner(int countryCode, int ownerCode)
	{
		if(Thread.currentThread() != listenThread)
			encodeln("setCountryOwner: " + countryCode + " " + ownerCode);
	}
	public void setCountryArmies(int countryCode, int armies)
	{
		// send out remote information on any change of countries (this includes forward encoding of any message we get)
		if(forcingTurnEnd || Thread.currentThread() != listenThread)
		{
			encodeln("setCountryArmies: " + countryCode + " " + armies);
		}
	}
	public void selectCountry(int code)
	{
		if(Thread.currentThread() != listenThread)
			encodeln("selectCountry: " + code);
	}
	public void gotoPlayer(int player)
	{
		if(Thread.currentThread() != listenThread)
		{
			if(player != control.world.currentPlayer)
				debug("Caught an oops. player != control.world.currentPlayer in gotoPlayer");
			encodeln("gotoPlayer: " + player);
		}
	}
	public synchronized void gameOver(String endText)
	{
		if(Thread.currentThread() != listenThread)
		{
			debug("send gameOver: " + endText);
			encodeln("gameOver:");
			try
			{
				ObjectOutputStream p = new ObjectOutputStream(out);
				p.writeObject(endText);
				p.flush();
			}
			catch(Throwable e) { e.printStackTrace(); }
		}
	}
	public void explode(int code)
	{
		if(Thread.currentThread() != listenThread)
			encodeln("explode: " + code);
	}
	public void reset()
	{
	}
	/* END LuxObserver */

	public synchronized void startGame(GameController control, LuxOptions ops)
	{
		if(server == false)
		{
			debug("Lux -> A client tried to start a game!");
			Thread.dumpStack();
			return;
		}
		try
		{
			if(ops.boardFile == null)
			{
				debug("tried to send ops with a null boardfile");
				return;
			}
			encodeln("OPS:");
			ObjectOutputStream p = new ObjectOutputStream(out);
			p.writeObject(ops);
			p.flush();
		}
		catch(Throwable e) { e.printStackTrace(); }
		this.control = control;
		control.viewManager.addObserver(this);
	}
	
	public synchronized void kill()
	{
		if(killed)
			return;
		killed = true;
		if(control != null && control.viewManager != null)
			control.viewManager.removeObserver(this);
		encodeln("KILL:");
		if(netBoss != null)
		{
			netBoss.connectionLost(this);
			netBoss = null;
		}
		try { sock.close(); } catch(Exception e) { }
		listenThread = null; // we no longer have a listenThread!		
	}
	
	synchronized void encodeln(String message)
	{
		try
		{
			out.write((message + "\n").getBytes("UTF-8"));
			out.flush();
		}
		catch(Throwable e)
		{
			debug("Lux -> caught (" + e + ") in encodeln()");
			if("KILL:".equals(message) == false) // avoid loops when our KILL causes a disconnect exception
				kill();
		}
	}
	
	// Reads bytes up to a line break and decodes them as UTF-8
	private String readLine()
	{
		try
		{
			int next;
			boolean done = false;
			
			while(done == false)
			{
				next = in.read();
				if(next == -1)
				{
					debug("Lux -> read() got a -1 (EOS) buf=" + getStringFromByteBuffer());
					return null;
				}
				char n = (char)next;
				if((n == '\r') || (n == '\n'))
					done = true;
				else
					addByteToBuffer((byte)next);
			}
			return getStringFromByteBuffer();
		}
		catch(Throwable t){ }
		return null;
	}
	
	// readLine() keep adding to a buffer of bytes until it gets a \r or \n
	// When we get to one of those endline characters we shove it in a String and update
	private byte[] byteBuffer = new byte[20]; // grows as needed
	private int byteBufferCount = 0;
	
	// Byte buffer stuff follows
	private void clearByteBuffer()
	{
		byteBufferCount = 0;
	}
	
	private void addByteToBuffer(byte b)
	{
		if(byteBufferCount == byteBuffer.length)
		{
			// increase the size of the byte buffer
			byte[] newBuffer = new byte[byteBuffer.length * 2];
			for(int i = 0; i < byteBuffer.length; i++)
				newBuffer[i] = byteBuffer[i];
			byteBuffer = newBuffer;
		}
		byteBuffer[byteBufferCount] = b;
		byteBufferCount++;
	}
	
	private String getStringFromByteBuffer()
	{
		String result;
		try
		{
			result = new String(byteBuffer, 0, byteBufferCount, "UTF-8");
		}
		catch(Exception e) { result = ""; } // Shouldn't happen
		clearByteBuffer();
		return result;
	}
	// End byte buffer stuff
	
	public String toString()
	{
		if(server)
			return "<NetCon - Server-side of " + remoteName + ">";
		else try
		{
			return "<NetCon - Client-side of " + netBoss.name() + ">";
		}
		catch(Exception e)
		{
			return "<NetCon - Client-side infant>";
		}
	}
	
	String userKey()
	{
		return remoteUserKey;
	}
	
	void debug(Object o)
	{
		System.out.println(this + " " + o);
		System.out.flush();
	}
}
