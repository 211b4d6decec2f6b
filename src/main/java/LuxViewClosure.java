/**
 * Builds the cards-mode background image at low priority so it does not compete with startup work.
 */
class LuxViewClosure extends Thread {

	private final LuxView view;

	LuxViewClosure(LuxView view) {
		this.view = view;
	}
	
	public void run() {
		try {
			// first sleep for 15 seconds, to let everything else finish building and happening.
			setPriority(Thread.MIN_PRIORITY);
			Thread.sleep(15*1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		view.debug("creating the cardsmode composite in the background");
		// Skipped if the image was already built by the time the delay ends.
		if (view.mapBackgroundCards == null)
			 view.mapBackgroundCards = view.createBackgroundImage(null, true); // "true" means, just do cards mode
		view.debug("finished creating the cardsmode composite in the background");
	}
}
