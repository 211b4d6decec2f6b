/*
 * Timer task that calls flash on its LuxView each time it runs.
 */
import java.util.TimerTask;

public class FlashTask extends TimerTask
{
	private LuxView luxView;
	public FlashTask(LuxView aLuxView)
	{
		luxView = aLuxView;
	}
	public void run()
	{
		luxView.flash("foo");
	}
}
