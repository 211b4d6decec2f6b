/**
 * Callbacks from PluginManager and SSRemoteImageFetcher. They may come from any thread.
 */
public interface PluginListener
{
	/** A message for the user; null is ignored. */
	void informUser(String info);

	/** The plug-in list has been (re)read. */
	void dataReady();

	/** An install or remove has finished, failed or not. */
	void doneInstalling();

	/** The picture (an Icon) for that model row. */
	void imageReady(int modelRow, Object image);
}
