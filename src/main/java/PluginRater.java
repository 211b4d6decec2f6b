/**
 * Stores each plugin's rating in Prefs under "pluginRating_" plus its id, and uploads them all at
 * once: sendRatings syncs Prefs, then, on a new thread, builds a query of userKey and id=rate
 * pairs and fetches the URL.
 */
public class PluginRater 
{
	public static int getRate(String id)
	{
		return Prefs.getInt("pluginRating_"+id, 0);
	}
	
	public static void rateChange(String id, int newRate)
	{
		 if (newRate<0 || newRate>5)
		 	newRate = 0;
		 	
		Prefs.putInt("pluginRating_"+id, newRate);
	}
	
	public static void sendRatings()
	{
		Prefs.sync();
		new Thread()
		{
			public void run()
			{
				StringBuffer sb = new StringBuffer();
				sb.append("userKey="+StringTool.encodeSpaces(Prefs.get("regName", "")));

				String[] keys = Prefs.keys();

				for (int i=0; i < keys.length; i++) 
				{
					if (keys[i].startsWith("pluginRating_"))
					{
						// 13 is the length of "pluginRating_", so the substring is the plugin id.
						sb.append("&"+StringTool.encodeSpaces(keys[i].substring(13))+"="+Prefs.getInt(keys[i]));
					}
				}
				
				try
				{
					System.out.println("Sending plugin ratings to the server...");
					System.out.println(UrlFetcher.getURL("http://ratings.example/lux/add_plugin_ranking.php?"+sb.toString()));
				}
				catch (Exception e)
				{
					System.out.println("Error sending the plugin rankings: "+e);
				}			
			}
		}.start();
	}
}
