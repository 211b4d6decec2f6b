import java.net.URLEncoder;

/**
 * The seats of one network game, as they were when it started, and the submission of its
 * results to the rankings service once it ends. Only the host makes one.
 */
public class PingRankings
{
	final static String rankingsAddress = "http://lux-tracker.example/lux/rankings_submit.php";

	// per seat: the player name (or agent type) and its key ("666" for an agent)
	String[] nick;
	String[] userKey;
	private boolean[] invalid;
	private String boardTitle;
	private StringBuffer log = new StringBuffer();

	public PingRankings(String[] nicks, String[] userKeys, String boardTitle)
	{
		nick = nicks;
		userKey = userKeys;
		invalid = new boolean[nicks.length];
		this.boardTitle = boardTitle;
	}

	/** The seats of this user are left out of the results. */
	void invalidate(String lostUser)
	{
		for (int i=0; i<nick.length; i++)
			if (nick[i].equals(lostUser)) invalid[i] = true;
		log("Rankings invalidated for " + lostUser);
	}

	/** Sends the place and rounds of every seat still counted, in the background. */
	void addRankings(int[] finalPosition, int[] finalRounds, String networkKey, final NetBoss boss)
	{
		StringBuffer request = new StringBuffer(rankingsAddress);
		request.append("?key=").append(URLEncoder.encode(networkKey));
		request.append("&board=").append(URLEncoder.encode(boardTitle == null ? "" : boardTitle));
		for (int i=0; i<nick.length; i++) {
			if (invalid[i]) continue;
			request.append("&").append(URLEncoder.encode("nick[]")).append("=").append(URLEncoder.encode(nick[i]));
			request.append("&").append(URLEncoder.encode("userKey[]")).append("=").append(URLEncoder.encode(userKey[i]));
			request.append("&").append(URLEncoder.encode("place[]")).append("=").append(finalPosition[i]);
			request.append("&").append(URLEncoder.encode("rounds[]")).append("=").append(finalRounds[i]);
		}
		final String address = request.toString();
		new Thread("PingRankings") {
			public void run() {
				try {
					String reply = UrlFetcher.getURL(address);
					boss.log("Rankings sent: " + XML.extract("result", reply));
				} catch (Exception e) {
					boss.log("Rankings could not be sent: " + e);
				}
			}
		}.start();
	}

	/** Appends a line to this game's log. */
	void log(String text)
	{
		log.append(text).append('\n');
	}
}
