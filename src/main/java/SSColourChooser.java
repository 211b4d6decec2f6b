/*
 * One shared color-picker window that forwards every selection change to the well that opened it
 * most recently. showWindow creates the window on first use and retargets it. Closing the window
 * only hides it, so the same instance and chooser state are reused.
 */
import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SSColourChooser extends SSFrame implements ChangeListener
{
	private static SSColourChooser singular = null;
	private SSColorWell activeWell = null;
	private JColorChooser tcc;

	public SSColourChooser()
    {
		super();
		initGUI();
	}

	private void initGUI()
    {
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		tcc = new JColorChooser();
		tcc.getSelectionModel().addChangeListener(this);
		tcc.setBorder(BorderFactory.createTitledBorder(
			Translator.getString("ChooseaColor")));
		getContentPane().add(tcc, BorderLayout.CENTER);
	}

    public void setActiveWell (SSColorWell _activeWell)
    {
        activeWell = _activeWell;
    }

	/**
	 * Needs an active well; showWindow sets it before showing the window.
	 */
	public void stateChanged(ChangeEvent e)
    {
		Color newColor = tcc.getColor();
        activeWell.setColor(newColor);
	}
	
	public static void showWindow (SSColorWell activeWell)
    {
		if (singular == null)
        {
			singular = new SSColourChooser();
        }
		singular.setActiveWell(activeWell);
		singular.pack();
		singular.show();
		return;
	}

	public static void hideWindow()
    {
		if (singular != null)
        {
            singular.hide();
        }
	}
}
