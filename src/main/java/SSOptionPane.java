import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Static dialog helpers over JOptionPane. A null parent is allowed everywhere.
 */
public class SSOptionPane
{
	static void showMessageDialog(Object message)
	{
		JOptionPane.showMessageDialog(null, message);
	}

	static void showMessageDialog(Component parent, Object message)
	{
		JOptionPane.showMessageDialog(parent, message);
	}

	static void showMessageDialog(Component parent, Object message, String title, int messageType)
	{
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	/** The entered text, or null on cancel. */
	static String showInputDialog(Component parent, Object message, String initialValue)
	{
		return JOptionPane.showInputDialog(parent, message, initialValue);
	}

	/** The entered or chosen value, or null on cancel. */
	static Object showInputDialog(Component parent, Object message, String title, int messageType, Icon icon, Object[] values, Object initial)
	{
		return JOptionPane.showInputDialog(parent, message, title, messageType, icon, values, initial);
	}

	static int showConfirmDialog(Component parent, Object message, String title, int optionType)
	{
		return JOptionPane.showConfirmDialog(parent, message, title, optionType);
	}

	/** 0 means yes. */
	static int showYesNoDialog(String title, String message)
	{
		return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
	}

	/**
	 * Shows the message with a button that opens the buy page (statsKey tells it where the user
	 * came from) and a button that closes the dialog. It registers nothing.
	 */
	static void showRegistrationDialog(String title, String message, Component parent, String statsKey)
	{
		Object[] options = { Translator.getString("OrderNow"), Translator.getString("Close") };
		int choice = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		if (choice == 0)
			UpdateController.gotoBuy(SSOptionPane.class, statsKey);
	}
}
