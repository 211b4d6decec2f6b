import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class NetBoss implements Runnable
{
	GameController control;
	
	private Vector connections = new Vector();
	private Vector playingConnections = new Vector();//subset of connections
	
	private final static int port = 6619;
	private String hostAddress; //if this NetBoss is serving, hostAddress is null
	private String userName;
	private boolean server = false;
	private ChatArea chatArea;
		
	private boolean ignoreNextKill = false;
	
	private boolean activeSoloWindow;
	
	public boolean hostQuitOnPurpose = false;
	
	private boolean killed = false;
	private boolean internetPublic;
	private Thread serverThread = null;
	private ServerSocket sock;
	private LuxTracker luxTracker;
	public String description;
	
	private PingRankings pingRankings;
	
	private static SoundPlayer chatSound = new SoundPlayer("Bottle.aiff");
	static SoundPlayer joinSound = new SoundPlayer("Purr.aiff");
		
	public NetBoss(String address, String joinName, boolean internetPublic)
	{
		debug("new netboss client");
		server = false;
		this.internetPublic = internetPublic;
		hostAddress = address;
		userName = joinName;
		
		chatArea = new ChatArea(this);
		activeSoloWindow = false;
		goSolo();
		
		new Thread(this, "NetBoss-client").start();		
	} //end of NetBoss client constructor
	
	public NetBoss(boolean internetPublic)
	{
		//'control' is set later through setControl; run() waits for it to find the parent of the description dialog
		server = true;
		this.internetPublic = internetPublic;
		userName = LuxController.getInstance().userName();

		chatArea = new ChatArea(this);
		activeSoloWindow = false;
 
		new Thread(this, "NetBoss-server").start();
	} //end of NetBoss server constructor
	
	void setControl(GameController con){
		control = con;
	}
	
	String name() {return userName;}
	
	public void run()
	{
		if (server==false) {
			connectToServer();
		}else //SERVER
		{
			serverThread = Thread.currentThread();
			try
			{
				if (internetPublic){
					print("[" + "Validating the nickname '" + userName + "']");
					String keyCheck;
					try{
						keyCheck = LuxTracker.isNameKeyValid(userName, Prefs.get("regName", ""));
						// Only the exact reply "1" means the name is valid. Any other reply is
						// shown as the error text, and the server stops before it binds the port.
						if (!("1".equals(keyCheck))) {
							print("[ERROR: " + keyCheck + "]" );
							print("[" + Translator.getString("LuxServerShutdown") + "]" );
							serverThread = null;	
							return;
						}else{
							print("[Valid nickname found]");
						}					
					}catch (Exception e){
						e.printStackTrace();
						print("[ERROR: " + "The server could not be reached to validate your nickname for Internet Public games. Please try again later" + "]" );
						print("[" + Translator.getString("LuxServerShutdown") + "]" );
						serverThread = null;	
						return;
					}
				}
				
				print("[" + Translator.getString("StartingLuxServer") + " " +
								InetAddress.getLocalHost().getHostAddress() + 
								" " + Translator.getString("port") + " " + port + "...]");
				sock = new ServerSocket(port);				
				print("[" + Translator.getString("LuxServer") + "]");
				print("[" + Translator.getString("Type/help") + "]");
				
				if (internetPublic){
					//wait here until the game controller has finished creation
					Thread.yield();
					// This polls every 500 ms until setControl has been called and the controller
					// reports doneCreation, because the description dialog needs
					// control.boardWindow as its parent. If no controller ever arrives, this loops
					// forever.
					while (control == null || !control.doneCreation){
						try{
							Thread.sleep(500);
							Thread.yield();
						}
						 catch (Throwable e){debug("While waiting for LuxWorld to finish creation: " + e);}
					}  // waiting only to pull the parent window of the game in
		            // get server description
		    		description = SSOptionPane.showInputDialog(control.boardWindow,
							Translator.getString("Enterdescription") + ":", Prefs.get("lastDescription", ""));
					
		            // A cancelled dialog returns null; the last saved description is reused and
		            // the tracker is not updated.
		            if (description==null){
		            	description = Prefs.get("lastDescription", "no description");
		            }else{
		            	Prefs.put("lastDescription", description);
		            	//push the new description to the tracker
		            	updateTracker();
		            }
					luxTracker = new LuxTracker(this, userName, 1);
				}
				
				// accept() blocks, so the loop only wakes to check killed when a client connects
				// or when kill() closes the socket and makes accept() throw.
				while (!killed)
				{
					Socket incoming = null;
					try
					{
						incoming = sock.accept();
					}
					catch (java.net.SocketException e)
					{
						//expected when kill() closes the server socket
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
					if (incoming !=null)
					{
						// Keep-alive lets a client that vanished without closing be detected even
						// when the server goes a long time without sending anything.
						incoming.setKeepAlive(true); //check if the client is still around if we go a while without sending something
						new NetConnection(incoming, this, true);
					}
				} //end while !killed loop
			}
			catch (BindException e)
			{
				print("[" + Translator.getString("OnlyOneLuxServer") + "]");
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}

			// Every way out of the server branch ends here, so the tracker is stopped whether the
			// loop ended normally, the bind failed, or something else was thrown.
			print("[" + Translator.getString("LuxServerShutdown") + "]" );
			serverThread = null;
			if (luxTracker != null){
				LuxTracker.stop();
				luxTracker = null;
			}
		}//end if server / else
	} //end of connect run method
	
	//CLIENT ONLY
	synchronized void registerConnection(NetConnection n)
	{
		if (server) debug("the server hit the client method in NetConnection 23542354236");
		connections.add(n);
	}
	
	//SERVER ONLY
	synchronized void registerConnection(NetConnection n, String userKey)
	{
		if (server==false) debug("the client hit the server method in NetConnection 12365412384");
	
		//check for two of the same username, if found, close down the client that is duping.
		String clientName = n.name();
		boolean nameConflict = false; //duplicate of anything on the server
		boolean regConflict = false; //duplicate registration keys
		// A client may not take the host's own name. The host is not listed in connections, so it
		// is checked on its own.
		if (userName.equals(clientName)){
			nameConflict = true;
		}
		// An empty key counts as unregistered and is never matched against the host's key. Among
		// clients, though, two empty keys do compare equal in the loop below.
		if (!(userKey.equals("")) && userKey.equals(Prefs.get("regName",""))){ //an empty key is unregistered
			debug("matched against server ");
			regConflict = true;
		}
		// The loop stops once a name conflict is found. A same-name entry from the same IP is
		// handled differently: the old connection is killed and registration starts over.
		for (int i=0; !nameConflict && i< connections.size(); i++)
		{
			NetConnection next = (NetConnection)connections.get(i);
			
			//the same name from the same IP replaces the old connection
			if (next.name().equals(clientName))
			{
				// Only here is a duplicate name allowed, when it comes from the same IP. It is
				// treated as a reconnect. The recursive call runs after a pause so that the old
				// connection has time to remove itself through connectionLost; if it is still
				// listed by then, the method recurses again.
				if (n.ip().equals(next.ip())) 
				{
					debug("player has joined with the same name and the same IP as a player. kick the old connection and take the new one.");
					next.kill();
					try{
						Thread.yield();
						Thread.sleep(500);
					}catch (Throwable e){
						debug("While waiting for old connection to be killed off: " + e);
					}//must wait for the old one to die off
					registerConnection(n, userKey);
					return;
				}
				nameConflict = true;
			}
			
			if (next.userKey().equals(userKey)){
				debug("matched against client ");
				regConflict = true;
			}
		}
		if (nameConflict)
		{
			n.encodeln("<< " + Translator.getString("duplicateName") + " '" + clientName + "' >>");
			n.kill();
			return;
		}
		
		// Any key conflict closes the new connection, except for this one literal key, which is
		// allowed to be duplicated.
		if (regConflict && !(userKey.equals("Jane Example")))
		{
			n.encodeln("<< ************************************ >>");
			if ("".equals(userKey)) {
				n.encodeln("<< " + Translator.getString("duplicateUnregistered") + " >>");
			} else {
				n.encodeln("<< " + Translator.getString("duplicateRegistration") + " >>");
			}
			n.encodeln("<< ************************************ >>");
				
			n.kill();
			return;
		}

		// Validation runs after the duplicate checks and before the connection is added, so a
		// client that fails it is never counted or announced.
		if (internetPublic){
			n.encodeln("<< " + "Validating the nickname '" + clientName + "' >>");
			try{
				String keyCheck = LuxTracker.isNameKeyValid(clientName, userKey);
				if (!("1".equals(keyCheck))) {
					n.encodeln("<< " + "ERROR: " + keyCheck + " >>" );
					n.kill();
					return;
				}else{
					n.encodeln("<< " + "Valid nickname found" + " >>");
				}					
			}catch (Exception e){
				e.printStackTrace();
				n.encodeln("<< " + "ERROR: " + "The server could not be reached to validate your nickname for Internet Public games. Please try again later" + " >>");
				n.kill();
				return;
			}
		}

		
		connections.add(n);
		if (luxTracker != null){
			// The player count sent to the tracker is the clients plus one for the host.
			luxTracker.setNumberOfPlayers(connections.size() + 1);
		}
		
		joinSound.play();
		print("<< " + clientName + " " + Translator.getString("hasjoined") + " (" + n.ip() + ") >>");
		sendToAll("<< " + clientName + " " + Translator.getString("hasjoined") + " >>");
		
		debug(clientName + " has joined from IP " + n.ip());
		
		//Prepare for a midgame join
		if (control != null){
			n.startGame(control, control.ops.copyWithGuiControlFor("")); //get client ready for game
			n.sendBoardState(); //give the full game state to the connection
		
			//check to see if the newly joined player is in fact a lost player
			boolean rejoinedPlayer = false;
			// A rejoin needs both the key and the nick to match a slot recorded when the game
			// started. The loop stops at the first such match.
			for (int i=0; i<pingRankings.userKey.length && !rejoinedPlayer; i++){
				if (!pingRankings.userKey[i].equals(n.userKey())) continue; //different key, leave this spot be
				if (!pingRankings.nick[i].equals(clientName)) continue; //different name, leave this spot be
				log("Lost player " + clientName + " has rejoined" );				
				rejoinedPlayer = true;
				try{control.playerRejoined(n);}
				catch (Exception e){debug(e);}
			}	
			if (!rejoinedPlayer) {
				String guestMessage ="<< " + Translator.getString("guestStart") + " " + clientName + " " + Translator.getString("guestEnd") + " >>";					
				print(guestMessage);
				sendToAll(guestMessage);
			}
		}
	}
	
	//CLIENT ONLY
	void connectToServer()
	{
		try
		{
			print("[" + Translator.getString("Connecting") + " " + hostAddress + " " + Translator.getString("port") + " " + port + "...]" );
			InetAddress host = InetAddress.getByName(hostAddress);
			Socket outgoing = new Socket(host, port); //successful connect.
			outgoing.setKeepAlive(true);//check if the server is still around if we go a while without sending something
			new NetConnection(outgoing, this, false);//connect, and add to the list of connections
		}
		catch (ConnectException e)
		{
			print("[" + Translator.getString("Connectionrefused") + "]" );
		}
		catch (UnknownHostException e)
		{
			print("[" + Translator.getString("Unknownhost") + ": " + hostAddress + "]");
		}
		catch (Throwable t)
		{
			print("[" + Translator.getString("Error") + ": " + t + "]");
			t.printStackTrace();
		}
	}
	
	//SERVER ONLY
	//sends a command to all connections except the one that it came from
	void echoToOthers(NetConnection sender, String command)
	{
		for (int i=0; i<connections.size(); i++)
		{
			NetConnection n = (NetConnection)connections.get(i);
			if (n!=sender) n.encodeln(command);
		}
	}
	
	//command coming from the input of a keyboard
	void dealWithCommand(String command)
	{
		if (command.startsWith("/") || command.startsWith("\\")) {
			if (LuxOptionsStatic.useSound) chatSound.play();
			command = command.substring(1);
			
			if (command.startsWith("help"))
			{
				print(Translator.getString("CommandsAvailable"));
				print("  /help       -    " + Translator.getString("/help"));
				print("  /me <desciption>  - " + Translator.getString("/me"));
				print("  /cards     -    " + Translator.getString("/cards"));
				print("  /players  -    " + Translator.getString("/players"));
				print("  /users     -    " + Translator.getString("/users"));
				print("  /mute <" + Translator.getString("player") + ">     -    " + Translator.getString("/mute"));
				print("  /debug   -    " + Translator.getString("/debug"));
				print("  /log         -    " + Translator.getString("/log"));
				print(Translator.getString("hostCommands"));
				print("  /start       -    " + Translator.getString("/start"));
				print("  /transfer   -   " + Translator.getString("/transfer"));
				print("  /desc <description> - " + Translator.getString("/desc"));
			}
			else if (command.startsWith("start"))
			{
				if (server==false)
				{
					print("[" + Translator.getString("OnlyServerStart") + "]" );
					return;
				}
				startGame();
			}
			else if (command.startsWith("transfer")){
				dealWithTransferCommand(command);
			}
			else if (command.startsWith("mute")){
				dealWithMuteCommand(command);
			}
			else if (command.startsWith("users")) {
				if (server) {
					print("  " + Translator.getString("UserList") + ": ");
					print("    " + userName + " (" + Translator.getString("host") + ")");
					for (int i=0; i<connections.size(); i++){
						NetConnection n = (NetConnection)connections.get(i);
						if (playingConnections.contains(n)) {
							print("    " + n.name() + " - " + n.ip());
						} else {
							//this is a guest, note as much
							print("    " + n.name() + " - " + n.ip() + " (" + Translator.getString("guest") + ")");
						}
					}
				}else{//client
					//ask the server for its user list
					if (connections==null || connections.size()==0)	{
						print("[" + Translator.getString("NoGame") + "]");
					} else {
						// A client has only one connection, the server, so the request always goes
						// to index 0.
						NetConnection n = (NetConnection)connections.get(0);
						n.encodeln("PLAYERLIST:");
					}
				}
			}
			else if (command.startsWith("debug"))
			{
				print(" -- DEBUG INFO -- ");
				if (control == null)	print("[" + Translator.getString("NoGame") + "]");
				else {
					print(control.toString());
					print(control.luxView.toString());
					print(control.ops.toString());
					print(control.world.toString());
				}
				print(" -- END DEBUG INFO -- ");
			}
			else if (command.startsWith("log")){
				print(" -- LOG FILE -- ");
				// This assumes System.out was replaced by a LuxOutputStream; otherwise the cast
				// throws.
				print(((LuxOutputStream)System.out).getLog());
				print(" -- END LOG FILE -- ");
			}
			else if (command.startsWith("cards")){
				if (control == null) {
					print("[" + Translator.getString("NoGame") + "]");
				} else if (control.ops.useCards) {					
					StringBuffer sb = new StringBuffer();
					sb.append("  " + Translator.getString("CardsGoUp") + " ");
					sb.append(CardSequence.sequences[control.ops.cardSequenceCode]);
					sb.append(" " + Translator.getString("transferCards") + " ");
					
					if (control.ops.cardTransfer) {
						sb.append(Translator.getString("ON") + ", ");
						sb.append(Translator.getString("immediateCash") + " ");

						if (control.ops.immediateCardCash){
							sb.append(Translator.getString("ON"));
						}else{
							sb.append(Translator.getString("OFF"));
						}
					} else {						
						sb.append(Translator.getString("OFF"));
					}
						
					sb.append(", ");					
					sb.append(Translator.getString("currentCardValueIs"));
					sb.append(" ");
					sb.append(control.getNextCardSetValue());
					sb.append(".");
					print(sb.toString());
					
				} else {//not using cards
					print(Translator.getString("CardsOFF"));
				}
			}
			else if (command.startsWith("players"))
			{
				if (control == null) {
					print("[" + Translator.getString("NoGame") + "]");
				}else{
					print("  " + Translator.getString("PlayerList") + ":");
					for (int i=0; i<control.ops.playerNames.length; i++){
						print("    " + control.ops.playerNames[i] + " " + Translator.getString("beforeCardValue") + " " + 
								control.stats.getCards(i) + " " +  Translator.getString("betweenCardsAndIncome") + " " +
								control.stats.getIncome(i));
					}
				}
			}
			else if (command.startsWith("emote"))
			{
				// The substring(6) below skips "emote ", so this needs at least one character
				// after the space.
				if (command.length() < "emote ".length()+1){
					print("[You must enter something after /emote, i.e. '/emote laughs']");
				}else{
					if (server){
						recieveEmote(userName, command.substring(6));
					}else{					
						sendToAll("EMOTE: " + userName + " " + command.substring(6));
					}
				}
			}
			else if (command.startsWith("me"))
			{
				// The same rule as emote: substring(3) skips "me ", which needs at least one
				// character after it.
				if (command.length() < "me ".length()+1){
					print("[" + Translator.getString("/menoinput") + "]");
				}else{
					if (server) {
						recieveEmote(userName, command.substring(3));
					} else {
						sendToAll("EMOTE: " + userName + " " + command.substring(3));
					}
				}
				
			}else if (command.startsWith("desc")) {
				if (!server) {
					print("[" + Translator.getString("OnlyServerStart") + "]" );
				} else if (command.length() < "desc ".length() + 1) {
					print("[" + Translator.getString("/descnoinput") + "]" );
				} else {
					// The new description is saved so that it becomes the default shown in the
					// dialog next time, and it is pushed to the tracker.
					description = command.substring("desc ".length());
					Prefs.put("lastDescription", description);
					updateTracker();
					print("[Description has been updated]");
				}
			}
			else
			{
				print("[" + Translator.getString("UnknownCommand") + ": " + command + "]" );
			}
		} else //if the command doesn't start with a /,  it is a regular chat message!
		{
			if (server) {
				recieveChat(userName + ": " + command, name()); //through server, this is the same as an outgoing chat
			} else {
				sendToAll("CHAT: " + userName + ": " + command);
			}
		}
	}//end dealWithCommand
	
	//SERVER ONLY
	private void dealWithTransferCommand(String command) {
		if (!server){
			print("[" + Translator.getString("OnlyServerStart") + "]" );
			return;
		}
		//search out a lost player, i.e. one whose control was taken over by the host,
		//then transfer that players control to a guest
		int playerIndex = -1;
		// If several lost players exist, the last matching index wins. A lost player is a
		// GUI-controlled slot that is recorded as taken over by the host's name.
		for (int i=0; control != null && i<control.ops.playerNames.length; i++){
			if (control.ops.guiControl[i] && name().equals(control.takenOverPlayerNames[i])){
				playerIndex = i;
			}
		}
		if (playerIndex == -1){
			print("[There are no lost players]");
			return;
		}

		//search for a guest, if none, print a message saying no guests are present
		if (!areThereGuests()){
			print("[There are no guests]");
			return;
		}
		log("/transfer for playerIndex: " + playerIndex);
		print("[Tranfering control of player " + control.ops.playerNames[playerIndex] + "]");			
		control.giveGuestPlayer(control.ops.playerNames[playerIndex]);
	}
	
	private Vector mutedPlayers = new Vector(); //not used
	
	private void dealWithMuteCommand(String command) {
		// A bare "mute" or "mute " is rejected. The check needs at least one character after the
		// space; the substring below then takes the rest as the name.
		if (command.length() < "mute".length() + 2) {
			print("[You must enter the name of a player to mute. i.e. '/mute corky']");
			return;
		}
		// Each call flips the mute for the pair sender+target, so the same command run twice turns
		// the mute off again.
		String mutePlayer = command.substring("mute ".length()); //toggle, turn on if off, turns off if on
		if (mutePlayer.equals(this.name())){
			print("[You cannot mute yourself]");
			return;
		}
		//mutePlayer now holds the name of the player to mute/unmute
		if (server){
			toggleMute(name(), mutePlayer);
		}else{
			sendToAll("MUTE: " + mutePlayer);
		}
	}
	
	private Object muteOnKey = new Object();
	private Hashtable muteTable = new Hashtable(); //SERVER ONLY
	//key user+target, content: the muteOnKey they are on, or another object if they are not on mute
						
	
	//SERVER ONLY
	void toggleMute (String fromPlayer, String toPlayer) {
		if (!server) {
			debug ("toggleMute hit in a client. bad");
			return;
		}
		
		//make sure toPlayer exists as a human or a bot
		NetConnection mutedConnection = connectionFromName(toPlayer);
		if (mutedConnection == null) {
			boolean muteBot = false;
			for (int i=0; control != null && i<control.ops.playerNames.length; i++){
				// Bots are matched by their player type, and the key gets " (AI)" appended so that
				// it matches the from name used in dealWithAgentChat.
				if (control.ops.playerTypes[i].equals(toPlayer)) {
					debug("mute a bot");
					muteBot = true;
					toPlayer += " (AI)";
				}
			}
			//no such human or bot
			if (!muteBot) {
				//send a message to the sender and return
				NetConnection sender = connectionFromName(fromPlayer);
				if (sender == null ) {
					//the host has no connection of its own
					if (fromPlayer.equals(name()))
						print("<< " + "There is no player named " + toPlayer + " to mute" + " >>");
				} else {		
					sender.encodeln("<< " + "There is no player named " + toPlayer + " to mute" + " >>");
				}
				return;
			}
		}
		
		
		// The table key is the two names joined with no separator. Only the shared muteOnKey
		// object means muted, so a missing entry or any other object means not muted.
		Object key = muteTable.get(fromPlayer + toPlayer);
		if (muteOnKey.equals(key)) {
			//they were muted, toggle it off
			muteTable.put(fromPlayer + toPlayer, new Object()); //rather than trying to remove it from the table, just store a non-mute-key, a new object
			print("<< Player " + fromPlayer + " has taken " + toPlayer + " off of mute" + " >>");
			sendToAll("<< Player " + fromPlayer + " has taken " + toPlayer + " off of mute" + " >>");
		} else {
			//they weren't muted, toggle it on
			muteTable.put(fromPlayer + toPlayer, muteOnKey);
			print("<< Player " + fromPlayer + " has put " + toPlayer + " on mute" + " >>");
			sendToAll("<< Player " + fromPlayer + " has put " + toPlayer + " on mute" + " >>");
		}
	}
	
	//chat sent by an AI agent
	public void dealWithAgentChat(String message, String classname){
		message = classname + " (AI): " + message;
		recieveChat(message, classname + " (AI)");
	}
	 
	//SERVER ONLY
	void endGame()
	{
		// Setting this flag makes the controller's kill, which calls back into kill(), skip the
		// network shutdown, so the connections stay open for the next game.
		ignoreNextKill = true;
		control.kill(this);
		control = null;
		
		chatArea.goSolo(userName);
		print("[" + Translator.getString("ServerEnded") + "]" );
	}
	
	//SERVER ONLY
	void sendPlayerList(NetConnection n)
	{
		n.encodeln("CHAT:   " + Translator.getString("UserList") + ":");
		n.encodeln("CHAT:     " + userName + " (" + Translator.getString("host") + ")");
		for (int i=0; i<connections.size(); i++)
		{
			NetConnection next = (NetConnection)connections.get(i);
			if (playingConnections.contains(next)) {
				n.encodeln("CHAT:     " + next.name());
			} else {
				//this is a guest, note as much
				n.encodeln("CHAT:     " + next.name() + " (" + Translator.getString("guest") + ")");
			}
		}
	}
	
	
	//both sides call this
	void recieveChat(String text, String from)
	{//from is a player name, the key to the mutes
		if (server) {
			// The host filters with its own name as the first half of the key, and each client is
			// filtered with that client's name. A muted sender is dropped only for those who muted
			// it.
			if (!(muteOnKey.equals(muteTable.get(name() + from)))) {
				print(text);
				if (LuxOptionsStatic.useSound) chatSound.play();
			}
			for (int i=0; i < connections.size(); i++) { 
				NetConnection n = (NetConnection)connections.get(i);
				//relay unless this player has the sender on mute
				if (!(muteOnKey.equals(muteTable.get(n.name() + from)))) {
					n.encodeln("CHAT: " + text);
				} else {
					debug("Server blocked a chat command, because " + n.name() + " has " + from + " on MUTE." );
				}
			}
		} else {
			print(text);
			if (LuxOptionsStatic.useSound) chatSound.play();
		}	
	}
	//both sides call this
	void recieveEmote(String from, String emote)
	{
		if (server) {
			if (!(muteOnKey.equals(muteTable.get(name() + from)))) {
				print("\u221e " + from + " " + emote + " \u221e");
				if (LuxOptionsStatic.useSound) chatSound.play();
			}
			for (int i=0; i < connections.size(); i++) { 
				NetConnection n = (NetConnection)connections.get(i);
				//relay unless this player has the sender on mute
				if (!(muteOnKey.equals(muteTable.get(n.name() + from)))) {
					n.encodeln("EMOTE: " + from + " " + emote);
				} else {
					debug("Server blocked a emote command, because " + n.name() + " has " + from + " on MUTE." );
				}
			}
		} else {
			print("\u221e " + from + " " + emote + " \u221e");
			if (LuxOptionsStatic.useSound) chatSound.play();
		}	
	}
	
	//both sides call this
	void sendToAll(String command)
	{
		for (int i=0; i<connections.size(); i++) ((NetConnection)connections.get(i)).encodeln(command);	
	}
	
	//BOTH SIDES
	void print(String text)
	{
		chatArea.print(text);
	}
	
	public void focusChatField()
	{
		chatArea.focusChatField();
	}
	
	//SERVER ONLY
	//place the existing human players in, start up agents if there is room
	private LuxOptions getNetOps() throws Exception
	{
		//get the current controller
		LuxController lux = LuxController.getInstance();
		
		//get the current options of the controller
		LuxOptions ops = lux.currentOptions();
		
		//get the first agent, start to replace it with a new network player. if it's -1, exit loop!
		int replace = ops.getNextAIIndex();
		// i counts connections starting at 1. Each connection replaces the next AI slot until
		// there are no AI slots or no connections left, so extra connections stay guests. For
		// example, with 3 AI slots and 5 connections, the first 3 connections are placed.
		int i=1;
		while ( replace!=-1 && i<=connections.size() ) {
			ops.playerTypes[replace] = "Human";
			ops.playerNames[replace] = ((NetConnection)connections.get(i-1)).name();
			//try to get the next AI, if it's there
			replace = ops.getNextAIIndex();
			i++;
		}
		ops.ensureProperOrder(); //keep humans on top
		
		// The old board file is reused only when the board name is unchanged, which avoids a fresh
		// ensureBoardFile for the same board.
		if (control != null && 
			control.ops.boardFile != null &&
			control.ops.boardName().equals(ops.boardName())){
					ops.boardFile = control.ops.boardFile;
		}
		
		ops.ensureBoardFile();
		return ops;
	}
	
	//SERVER ONLY
	synchronized void startGame()
	{
		LuxOptions ops;
		try{
			ops = getNetOps();
			startGameWithOptions(ops);
	
			//update tracker after game start
			updateTracker();
		}catch (Throwable t){
			print("[" + Translator.getString("ErrorNetOps") + "]");
			t.printStackTrace();
			SSOptionPane.showMessageDialog(null,
					"There was an error trying to start the game. \n\n"
					+ t ,
					Translator.getString("Error") ,
					0);
			
			//abort the start of the game
			LuxController.getInstance().showNewGameWindow(this);
			try {
				kill();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	//start a new game reusing the board settings of the old one
	synchronized void startGameWithSameBoard(LuxOptions opsOld)
	{
		LuxOptions ops;
		try{
			ops = getNetOps();
		
			ops.width = opsOld.width;
			ops.height = opsOld.height;
			ops.customBoard = opsOld.customBoard;
			ops.boardSize = opsOld.boardSize;
			ops.boardNumber = opsOld.boardNumber;
			ops.boardFile = opsOld.boardFile;
			
			startGameWithOptions(ops);
		}catch (Exception t){
			SSOptionPane.showMessageDialog(null,
					"There was an error trying to start the game. \n\n"
					+ t ,
					Translator.getString("Error") ,
					0);
			
			//abort the start of the game
			LuxController.getInstance().showNewGameWindow(this);
			try {
				kill();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	synchronized void startGameWithOptions(LuxOptions ops)
	{
		if (server==false)
		{
			debug("a client netboss tried to start a game!");
			Thread.dumpStack();
			return;
		}
		
		if (control == null){ //new controller
			control = new GameController(ops, true, this);
		}else{
			//reused controller, hand it the new options
			control.takeNewOps(ops);
		}

		// A fresh vector each game means anyone who is not placed again becomes a guest.
		playingConnections = new Vector(); //reset for the new game
		
		int c = 0;
		// Connections are paired with player slots in list order. Only those that getNetOps gave
		// a player are added to playingConnections, so the others become guests.
		for (; c < connections.size() && c < ops.playerNames.length; c++)
		{
			NetConnection net = (NetConnection)connections.get(c);
			net.startGame(control, ops.copyWithGuiControlFor(net.name()));
			if (Arrays.asList(ops.playerNames).contains(net.name()))
				playingConnections.add(net);
		}		
				
		String[] nicks = new String[ops.playerNames.length];
		String[] userKeys = new String[nicks.length];
		
		for (int i=0; i<nicks.length; i++){
			// Non-human slots keep their type as the nick and get the key "666". A human slot
			// starts with the host's key (or "" in the shareware version), and that is overwritten
			// by a connection's key when a connection has the same name.
			nicks[i] = control.ops.playerTypes[i];
			if ("Human".equals(nicks[i])){
				nicks[i] = control.ops.playerNames[i];
				if (LuxController.getInstance().sharewareVersion){
					userKeys[i] = "";
				}else{
					userKeys[i] = Prefs.get("regName", "");
				}
				for (int n = 0; n<connections.size(); n++) {
					NetConnection net = (NetConnection)connections.get(n);
					if (net.name().equals(nicks[i])){
						userKeys[i] = net.userKey();
					}
				}
			} else {
				userKeys[i] = "666";
			}
		}
		pingRankings = new PingRankings(nicks, userKeys, control.ops.boardTitle());
		showIntroInformation();
	}
	
	//SERVER only, show user list, card status, 
	void showIntroInformation()
	{
		//display playerlist and cards ONLY
		try{
			dealWithCommand("/cards"); //show ops (current state)
			dealWithCommand("/users"); //show ops (current playerlist)
		}catch (Exception e){
		}
	}
	
	//CLIENT ONLY - send a pass vote to the server
	void passVote(boolean voteFor)
	{
		// The list never holds null, so an empty list throws from get(0) before the null check can
		// run.
		NetConnection net = (NetConnection)connections.get(0);
		if (net==null)
		{
			debug("oops, net is null in NetBoss.passVote");
			return;
		}
		net.encodeln("PASSVOTE: " + voteFor);//true or false
	}
	
	//called from a NetConnection when that connection gets broken
	void connectionLost(NetConnection n)
	{
		// Vector.remove returns false when n was already removed, which makes a second call for
		// the same connection a no-op.
		boolean present = connections.remove(n);
		if (!present) return; //already removed
		
		if (server)
		{
			updateTracker();
			
			String lostName = n.name();
			
			String printString = "<< " + lostName + " " + Translator.getString("hasExited") + " >>";		
			print(printString);
			sendToAll(printString);
			//tell the others when a netconnection has terminated			
			
			//if this player was actually a playing player
			if (playingConnections.remove(n)) {
				if (control != null){
					boolean freeGuests = areThereGuests();
					log(lostName + " disconnected, freeGuests=" + freeGuests);
					control.lostClient(lostName, freeGuests);
				}
			} else {
				//this was a guest, nothing more to do
				log("a guest disconnected");
			}
		} 
		// A client has only the one server connection, so an empty list means the server is gone.
		if ((server==false) && (connections.size()==0))
		{
			print("[" + Translator.getString("ConnectionTerminated") + "]"  );
			//need to go back to the home screen - exit current game in progress
			if (control != null)
				control.lostServer(n.name());
		} 
	}
	
	private boolean areThereGuests(){
		boolean freeGuests = false;
		//loop through the connections, and see if there are any that are guests:
		for (int i=0; i<connections.size(); i++){
			if (!playingConnections.contains(connections.get(i))){
				//this is a guest
				freeGuests = true;
			}
		}		
		return freeGuests;
	}
	
	//hands control of a player to the first guest found
	synchronized String giveGuestPlayer(int playerIndex) {
		log("giveGuestPlayer hit");
		for (int i=0; i<connections.size(); i++){
			// The index is checked against the current size, but connectionLost can remove entries
			// from another thread, since it is not synchronized on this object.
			NetConnection net = (NetConnection)connections.get(i); //this is not modified in the loop so always safe to access
			if (!playingConnections.contains(net)){
				//found a guest
				//reconstitute the player on one of the guests
				net.encodeln("takeOverPlayer: " + playerIndex);
				net.encodeln("setGamePhase: " + control.world.gamePhase);
				playingConnections.add(net);
				String printString = "<< " + net.name() + " " + Translator.getString("nowControlling") + " " + control.ops.playerNames[playerIndex] + " >>"; 
				print(printString);
				sendToAll(printString);
				return net.name();
			}
		}
		return null;
	}
	
	//SERVER ONLY -broadcasts giveUpPlayer playerIndex
	//and tells the party that this player has regained control of his player
	void restoreLostPlayer(NetConnection n, int playerIndex)
	{
		// Every client, including n, is told to give up the slot first, and then n takes it over
		// again. The guest that held it is dropped from playingConnections and goes back to being
		// a guest.
		sendToAll("giveUpPlayer: " + playerIndex);	
		n.encodeln("takeOverPlayer: " + playerIndex);
		n.encodeln("setGamePhase: " + control.world.gamePhase);
		playingConnections.add(n);
		playingConnections.remove(connectionFromName(control.takenOverPlayerNames[playerIndex]));
		//tell the players that a regain has occured
		sendToAll("<< " + n.name() + " " + Translator.getString("regainedControl") + " " + n.name() + " >>" );
	}
	
	//SERVER ONLY
	NetConnection connectionFromName(String connectionName)
	{
		for (int i=0; i<connections.size(); i++)
		{
			NetConnection net = (NetConnection)connections.get(i);
			if (net.name().equals(connectionName)) return net;
		}
		return null;
	}
	
	//SERVER ONLY
	String IPFromName(String name)
	{
		NetConnection n = connectionFromName(name);
		if (n==null){ 
			return "n/a";
		} else {
			return n.ip();
		}
	}
	
	//SERVER ONLY
	boolean hasPlayingConnections(){ 
		return playingConnections!=null && playingConnections.size()!=0; 
	}
	
	//SERVER ONLY
	boolean hasConnections(){
		return connections.size()!=0; 
	}
	
	//SERVER ONLY - the connections plus the host
	int getNumberOfHumans()
	{
		// The host is not in connections, so it is added here.
		return connections.size() + 1;
	}
	
	void prepForDrawer()
	{
		activeSoloWindow = false;
		chatArea.prepForDrawer();
	}
	
	//BOTH SIDES
	void goSolo()
	{
		if (activeSoloWindow == false)
		{
			activeSoloWindow = true;		
			chatArea.goSolo(userName);
		}
	}
	
	boolean activeSoloWindow(){ 
		return activeSoloWindow; 
	}
	
	void kill()
	{	
		// endGame sets this flag before calling control.kill(this), so the one kill() that follows
		// from that path is skipped and the network stays up after a game ends. The flag clears
		// itself, so only a single kill is ever swallowed.
		if (ignoreNextKill){
			debug("ignoreNextKill was on, skip this kill()");
			ignoreNextKill = false;
			return;
		}			
		
		//drop control first so that no connection calls into it while shutting down
		control = null;
		
		print("[" + Translator.getString("ShuttingNetwork") + "]");
		// Connections are copied to an array first because each NetConnection.kill() may call back
		// into connectionLost, which removes from the vector while it is being walked.
		NetConnection[] netc = (NetConnection[])connections.toArray(new NetConnection[connections.size()]);
		for (int i=0; i<netc.length; i++){
			netc[i].kill();
		}
		if (server)
		{
			// This flag is set before the socket is closed so that the accept loop in run() sees
			// it when the close makes accept() throw, and leaves the loop.
			killed = true;
			try
			{
				sock.close();
			}
			catch (Throwable t)
			{
				debug("Exception closing the ServerSocket");
			}
			if (serverThread != null) {
				serverThread.interrupt();
			}
			serverThread = null;				
		}		
		// The vectors are nulled once the network is down, so any method that iterates connections
		// or playingConnections will throw a NullPointerException after kill().
		// hasPlayingConnections guards against this, but most other methods do not.
		connections = null;
		playingConnections = null;
		if (activeSoloWindow) 
			prepForDrawer();
	} //end kill
	
	Object getChatView(){ 
		return chatArea.getView(); 
	}
	
	private String networkKey=null;
	
	/**
	 * Decodes the given string one letter at a time against keytext and stores the result as the
	 * key that addRankings needs; until this runs, networkKey stays null and no rankings are
	 * added. The loop reads keytext at each index, so an input longer than keytext throws
	 * StringIndexOutOfBoundsException.
	 */
	void setNetworkKey(String cypherstring){
		StringBuffer plaintext = new StringBuffer();
		for (int i=0; i<cypherstring.length(); i++){
			plaintext.append(decodechar(cypherstring.charAt(i), keytext.charAt(i)));	
		}
		networkKey = plaintext.toString();
	}
	
	char[] letterarray = {
			'a', 'b', 'c', 'd', 'e',
			'f', 'g', 'h', 'i', 'j',
			'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y',
			'z' 
	};
	
	String keytext = "NETWORK_KEYTEXT_PLACEHOLDER";
	
	//simple Vigenere decoding of one letter
	char decodechar(char cyphered, char key){
		// The added 26 keeps the difference non-negative before the modulo, so the result is
		// always 0..25. For example, 'c' (2) decoded with key 'e' (4) gives (26 + 2 - 4) % 26 =
		// 24, which is 'y'.
		return getchar( (26 + getint(cyphered) - getint(key)) %26 );
	}
	
	char getchar(int pos){
		return letterarray[pos];
	}
	
	int getint(char achar){
		// Only lowercase a-z are matched; uppercase letters, digits and punctuation fall through
		// to 0.
		for (int i=0; i<26; i++) if (letterarray[i] == achar) return i;
		//characters outside the alphabet count as 'a'
		return 0;
	}
	
	void invalidateRankings(String lostUser){
		pingRankings.invalidate(lostUser);
	}

	void addRankings(int[] finalPosition, int[] finalRounds){
		// Rankings are only sent after setNetworkKey has been called.
		if (networkKey == null) return; //no network key, no rankings
		pingRankings.addRankings(finalPosition, finalRounds, networkKey, this);
	}
	
	void debug(Object o)
	{
		System.out.println(this + " server="+server+": " + o);
		System.out.flush();
	}
	
	void log(String text){
		if (pingRankings != null ) pingRankings.log(text);
		debug(text);
	}

	List getGuestNameList(){
		List result = new Vector();
		for (int i=0; i<connections.size(); i++){
			NetConnection n = (NetConnection)connections.get(i);
			if (!playingConnections.contains(n)) {
				result.add(n.name());
			}
		}	
		return result;
	}
	
	public void updateTracker(){
		if (luxTracker == null) return;
		luxTracker.update();
	}
	
} //end of NetBoss class
