import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Plays a short sound from the root of the classpath. Nothing here throws: a missing file or a
 * machine without sound output just stays silent.
 */
public class SoundPlayer
{
	private String name;
	private byte[] data;

	public SoundPlayer(String resourceName)
	{
		name = resourceName;
		try {
			InputStream in = SoundPlayer.class.getResourceAsStream(resourceName);
			if (in != null) {
				data = in.readAllBytes();
				in.close();
			} else
				debug("SoundPlayer could not find " + resourceName);
		} catch (Throwable t) {
			debug("SoundPlayer could not read " + resourceName + ": " + t);
		}
	}

	/** Starts the sound on its own thread and returns at once. */
	public void play()
	{
		if (data == null)
			return;
		Thread player = new Thread() {
			public void run() {
				try {
					AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
					final Clip clip = AudioSystem.getClip();
					clip.addLineListener(new LineListener() {
						public void update(LineEvent e) {
							if (e.getType() == LineEvent.Type.STOP)
								clip.close();
						}
					});
					clip.open(audio);
					clip.start();
				} catch (Throwable t) {
					debug("SoundPlayer could not play " + name + ": " + t);
				}
			}
		};
		player.setDaemon(true);
		player.start();
	}

	private static void debug(Object text)
	{
		System.out.println(text);
		System.out.flush();
	}
}
