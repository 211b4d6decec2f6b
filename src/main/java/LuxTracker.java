/*
 * Registers this program as a host with a remote tracker from a background thread, and repeats the
 * registration every minute until stopped. Each pass builds a GET query from the version, the name
 * and a client cookie. Once the game controller exists and has finished creation, the game options
 * and player lists are added too. The reply is read for an ip tag (success, plus a network key) or
 * an error tag. The static fields regThread, registering and initialRun link that loop to
 * update(), which wakes it early, and to stop(), which ends it.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

/**
 * The LuxTracker class is responsible for
 * handling the behaviour of the LuxTracker.
 * In particular the LuxTracker will register
 * the existence of this Lux instance with
 * the LuxTracker.
 *
 */
public class LuxTracker implements Runnable {

    /**
     * Base of every tracker request built here; page names such as host.php are appended to it.
     */
    final static String trackerAddress = "http://lux-tracker.example/lux/";

    /**
     * Thread currently running the loop, set at the start of run() and cleared at its end;
     * update() and stop() interrupt it, and being static it tracks only the most recent tracker.
     */
    private static Thread regThread;
    /**
     * True until the first pass finishes; it limits the progress, success and error-reply messages
     * to that first attempt so repeats stay quiet.
     */
    private static boolean initialRun;
    /**
     * Loop condition for run(); stop() clears it, and run() sets it to true when it starts.
     */
    private static boolean registering;

    private NetBoss boss;
    private String name;

    /**
     * Starts the registration thread at once, so boss and name must be ready before construction.
     */
    public LuxTracker(NetBoss boss, String name, int numberOfPlayers) {
        this.boss = boss;
        this.name = name;

        initialRun = true;

        new Thread(this, "LuxTracker").start();
    }

    /**
     * Only triggers update(); the player count sent is read from boss each time the request is
     * built.
     */
    public void setNumberOfPlayers(int newNum) {
        update();
    }

    /**
     * Interrupting the thread cuts its one-minute sleep short, so a fresh registration with
     * current details is sent right away.
     */
    public void update() {
        if (regThread != null) {
            regThread.interrupt();
        }
    }

    public void run() {
        String contents = "";

        regThread = Thread.currentThread();
        registering = true;

        while (registering) {
	        try {
                if (initialRun) boss.print("[Registering with the LuxTracker...]");

                // The request is rebuilt on every pass so option and player changes reach the
                // tracker.
                StringBuffer request = new StringBuffer(trackerAddress);
                request.append("host.php?version=");
                request.append(UpdateController.version);
                request.append("&name=");
                request.append(URLEncoder.encode( name ) );
                request.append("&");
                request.append(cookie());

                // With no controller yet, wait ten seconds first to give one a chance to appear;
                // the check below then decides whether game details get added.
                if (boss.control == null) {
                    try {
                        Thread.sleep(10*1000);
                    } catch (Throwable t) {
                        debug(t);
                    }
                }

                try {
                    if (boss.control != null) {
                        // Polls every half second until the world is built, because the options
                        // and stats read next are not complete before then.
                        while (!boss.control.doneCreation) {
                            try {
                                Thread.sleep(500);
                            } catch (Throwable e) {
                                debug("While waiting for LuxWorld to finish creation: " + e);
                            }
                        }

                        // A custom board is sent by its encoded board name instead of the size
                        // value.
                        if ("custom".equals(boss.control.ops.boardSize)) {
                            request.append("&boardSize=");
                            request.append(URLEncoder.encode(boss.control.ops.boardName()));
                        } else {
                            request.append("&boardSize=");
                            request.append(boss.control.ops.boardSize);
                        }
                        request.append("&initialCountries=");
                        request.append(boss.control.ops.initialCountries);
                        request.append("&initialArmies=");
                        request.append(boss.control.ops.initialArmies);
                        if (boss.control.ops.useTurnTimer) {
                            request.append("&turnTimerLength=");
                            // Dividing by 60 turns the stored length into minutes as a float, e.g.
                            // 90 becomes 1.5, followed by " min" URL-encoded as "+min".
                            request.append(boss.control.ops.turnTimerLength/60f);
                            request.append(URLEncoder.encode(" min"));

                        } else {
                            request.append("&turnTimerLength=--");
                        }
                        if (boss.control.ops.useCards) {
                            request.append("&cardSequence=");
                            // The stored code is an index into CardSequence.sequences.
                            request.append(URLEncoder.encode(CardSequence.sequences[boss.control.ops.cardSequenceCode]));
                        } else {
                            request.append("&cardSequence=off");
                        }
                        int playersLeft = 0;
                        int computerPlayers = 0;
                        // Each slot is a human (sent as a playerNames[] entry) or counted as a
                        // robot; a slot still owning something counts as left. Example: 6 slots, 2
                        // humans, 3 owning → robotCount=4&playersLeft=3%2F6.
                        for (int i=0; i<boss.control.ops.playerTypes.length; i++) {
                            if ("Human".equals(boss.control.ops.playerTypes[i])) {
                                request.append("&");
                                request.append(URLEncoder.encode("playerNames[]"));
                                request.append("=");
                                request.append(URLEncoder.encode(boss.control.ops.playerNames[i]));
                            } else {
                                computerPlayers++;
                            }
                            if (boss.control.stats != null  && boss.control.stats.getOwned(i) != 0) {
                                playersLeft++;
                            }
                        }
                        request.append("&robotCount=");
                        request.append(computerPlayers);
                        request.append("&playersLeft=");
                        request.append(playersLeft);
                        // The slash is encoded as %2F so playersLeft reads as left/total.
                        request.append(URLEncoder.encode(  "/"  ));
                        request.append(boss.control.ops.playerNames.length);
                        request.append("&gameStarted=");
                        request.append(boss.control.ops.gameStarted);
                        request.append("&numberOfPlayers=");
                        request.append(boss.getNumberOfHumans());

                        // Guest names.
                        List guests = boss.getGuestNameList();
                        // Each guest name is sent as a separate guestNames[] parameter.
                        for (int i=0; i<guests.size(); i++) {
                            request.append("&");
                            request.append(URLEncoder.encode("guestNames[]"));
                            request.append("=");
                            request.append(URLEncoder.encode((String) guests.get(i)));
                        }

                        request.append("&description=");
                        // A null description is sent as an empty value.
                        request.append(URLEncoder.encode(boss.description == null? "" : boss.description));

                    }

                } catch (Throwable t) {t.printStackTrace();}

                // Any failure while adding game details is only printed, and the request is still
                // sent with what was appended; stop() may have cleared the flag during the waits,
                // in which case nothing is sent.
                if (registering) {
                    URL url = new URL(request.toString());
                    URLConnection conn = url.openConnection();
                    conn.setRequestProperty("User-agent", LuxController.userAgent);

                    conn.connect();

                    BufferedReader in = new BufferedReader(new InputStreamReader( conn.getInputStream() ));

                    String input;
                    // Reply lines are joined without separators before the tags are extracted.
                    contents = "";
                    try {
                        while ((input = in.readLine()) != null) {
                            contents += input;
                        }
                    } finally {
                        in.close();
                    }

                    // An ip tag in the reply marks a successful registration.
                    input = XML.extract("ip", contents);

                    if (input != null) {
                        if (initialRun) {
                            boss.print("[" + Translator.getString("RegisteredsuccessfullywithLuxTrackerfromaddress") + " " + input + "]");
                        }
                        boss.setNetworkKey( XML.extract("networkKey", contents) );
                    } else {
                        input = XML.extract("error", contents);
                        // Fallback message when the reply has neither an ip nor an error tag.
                        if (input == null) input = "Unknown error"; // Just in case
                        if (initialRun) {
                            boss.print("[ERROR connecting to the LuxTracker: " + input + "]");
                            LuxController.beep();
                        }
                        debug("Lux -> Error connecting to the LuxTracker: " + input);
                    }
                }
	        } catch (Throwable e) {
		         // Any exception in the pass, such as a failed connection, is reported to the user
		         // on every pass, not only the first, and also logged.
		         boss.print("[Error connecting to the LuxTracker: Either you are not connected to the internet or the LuxTracker is currently offline]");
                   debug("Lux -> Couldn't connect to the LuxTracker: " + e);
                   boss.log("Couldn't connect to the LuxTracker: " + e);
	        }

            initialRun = false;

            try {
                // An interrupt from update() or stop() ends this sleep early; it is swallowed and
                // the loop condition is checked again.
                Thread.sleep(60*1000); // only every minute please
            } catch (Throwable e) {}
		}

        // Clears the shared state so a later tracker starts fresh, and drops the reference to
        // boss.
        registering = false;
        regThread = null;

        boss = null;
 }

  /**
   * Clears the flag first so the loop exits when woken, then asks the tracker to remove this host;
   * the tracker is contacted only if a registration thread is set.
   */
  public static void stop() {
        registering = false;

        if (regThread != null) {
            try {
                debug("Lux -> Stopping the LuxTracker");
                UrlFetcher.getURL(trackerAddress + "host_remove.php");
            } catch (Exception e) {
                debug("Lux -> Error stopping the LuxTracker: " + e);
            }

            // Checked again because the loop may have ended and nulled the thread during the
            // remove request.
            if (regThread != null) {
                regThread.interrupt();
            }
        }
    }


    /**
     * Builds the regCode and id query parameters; the id is kept in Prefs, 0 meaning unset, and a
     * new one is drawn from 1 to 1000000 so it is never 0.
     */
    private static String cookie() {
        int clientID = Prefs.getInt("clientID", 0);
        if (clientID == 0) {
            Random random = new Random();
            clientID = random.nextInt(1000000) + 1;
            Prefs.putInt("clientID", clientID);
        }
        return "regCode=" + URLEncoder.encode(Prefs.get("regCode", "trial")) + "&id=" + clientID;
    }


    // fetches the host list from the LuxTracker
    public static String getHostList() throws MalformedURLException, IOException {
                // Returns the tracker's raw reply, sent with the same cookie used for
                // registration.
                String address = LuxTracker.trackerAddress+"list.php?" + cookie();
                return UrlFetcher.getURL(address);
    }

    /** Returns the tracker's result for the given name and key */
    public static String isNameKeyValid(String name, String key) throws MalformedURLException, IOException {
        // Both values are URL-encoded so spaces or ampersands cannot break the query.
        String nickCheck = UrlFetcher.getURL(LuxTracker.trackerAddress+"nickname_check.php?name="
                                       + URLEncoder.encode(name) + "&key=" + URLEncoder.encode(key));

        return XML.extract("result", nickCheck);
    }

    /**
     * Flushes so messages from the background thread appear immediately.
     */
    static void debug(Object foo) {
        System.out.println(foo);
        System.out.flush();
    }

}
