/*
 * JFrame that remembers its position and size in Prefs under optional IDs and restores them on
 * show. While auto-tracking is on, it passes itself to LuxController.addMe when shown and to
 * killMe when hidden. It listens to its own move and resize events and writes each new position or
 * size straight back, so the next show reads the latest values.
 */
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URLClassLoader;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.border.Border;

public class SSFrame extends JFrame implements ComponentListener
{
//provides a static way of setting the icon for every frame
//icon is a filename relative to the class root
	static String defaultIcon = null;
	static void setDefaultIcon(String iconfile)
	{
		defaultIcon = iconfile;
	}

	private String locationID = null, resizeID = null;
	private boolean trackStatus = true;

	public SSFrame()
	{
		super();
		init();
	}

	public SSFrame(String title)
	{
		super(title);
		init();
	}

	private void init()
	{
		addComponentListener(this);
		setAutoTracking(trackStatus);

		if (defaultIcon != null)
		{
			Image icon = Toolkit.getDefaultToolkit().getImage(URLClassLoader.getSystemResource(defaultIcon));
			setIconImage(icon);
		}
	}

	public void setLocationID(String id)
	{
		locationID = id;
	}

	public void setResizeID(String id)
	{
		resizeID = id;
	}

	public void setAutoTracking(boolean tracking)
	{
		trackStatus = tracking;
	}

	public void show()
	{
		// Size is restored before placement so that the clamping below uses the restored width and
		// height; a missing key keeps the current size.
		if (resizeID != null)
		{
			int width = Prefs.getInt(resizeID + "WindowWidth", (int) getSize().getWidth());
			int height = Prefs.getInt(resizeID + "WindowHeight", (int) getSize().getHeight());
			setSize(width, height);
		}

		if (locationID != null)
		{
			// Saved coordinates are clamped to the usable screen: with 1280 usable pixels and a
			// 400-wide window, a saved x of 1100 becomes min(1100, 880) = 880. A window with no
			// saved position starts 35 pixels in.
			int inset = 35;
			Rectangle usableRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();	// This takes into account the Windows Taskbar for example
			Dimension screen = usableRect.getSize();
			Point screenOrigin = usableRect.getLocation();
			int x = Prefs.getInt(locationID + "WindowX", inset);
			x = Math.min(x, (int) screen.getWidth() - getWidth());
			x = Math.max(x, (int) screenOrigin.getX());
			int y = Prefs.getInt(locationID + "WindowY", inset);
			y = Math.min(y, (int) screen.getHeight() - getHeight());
			y = Math.max(y, (int) screenOrigin.getY());
			setLocation(x, y);
		}
		super.show();
		if (trackStatus)
			LuxController.getInstance().addMe(this);
	}

	public void hide()
	{
		super.hide();
		if (trackStatus)
			LuxController.getInstance().killMe(this);
	}

	/**
	 * Empty margin for window contents: 20 pixels per side when SS.isMacintosh is set, otherwise
	 * 10.
	 */
	public static Border getPlatformWindowBorder()
	{
		if (SS.isMacintosh)
			return BorderFactory.createEmptyBorder(20, 20, 20, 20);
		else
			return BorderFactory.createEmptyBorder(10, 10, 10, 10);
	}

	//~ ComponentListener implementation

	public void componentMoved(ComponentEvent e)
	{
		// Writes the same keys that show reads back, syncing after each event.
		if (locationID != null)
		{
			Prefs.putInt(locationID + "WindowX", getLocation().x);
			Prefs.putInt(locationID + "WindowY", getLocation().y);
			Prefs.sync();
		}
	}

	public void componentResized(ComponentEvent e)
	{
		if (resizeID != null)
		{
			Prefs.putInt(resizeID + "WindowWidth", getWidth());
			Prefs.putInt(resizeID + "WindowHeight", getHeight());
			Prefs.sync();
		}
	}

	public void componentHidden(ComponentEvent e)
	{
	}

	public void componentShown(ComponentEvent e)
	{
	}

}
