/*
 * Shows a single shared, non-resizable registration window where the user types a name and a code;
 * the static show and hide methods create that instance on first use and reuse its frame
 * afterwards. Pressing Ok passes the trimmed text to the controller's registerCode, then either
 * reports success and hides the frame, shows a special dialog if the name is on NaughtyList, or
 * reports a validation error. Cancel only hides the frame, so the typed text is still there the
 * next time it is shown.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class EnterCodeWindow {
	/**
	 * Created by the first call to show and kept afterwards, so every later show and hide acts on
	 * the same frame and fields.
	 */
	private static EnterCodeWindow instance = null;
	private SSFrame theFrame;
	private SSTextField nameField = null;
	private SSTextField codeField = null;
	private SSButton okButton = null;
	private SSButton cancelButton = null;

	public EnterCodeWindow() {
		initGUI();
	}

	public void activate() {
	}

	// GUI creation methods

	ActionListener okButtonPressed = new ActionListener() {
		// Runs the whole check and its dialogs on the event thread that delivered the click.
		public void actionPerformed(ActionEvent e) {
			registerCode();
		}
	};

	ActionListener cancelButtonPressed = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Only hides the frame; the fields keep their text and the instance is kept for reuse.
			theFrame.hide();
		}
	};

	/**
	 * Builds the rows top to bottom: a full-width prompt, a label and field for the name, a label
	 * and field for the code, then a row of buttons. GridBagLayout copies the constraints on each
	 * setConstraints call, which is why the one object c can be changed between components to move
	 * to the next cell or end a row.
	 */
	public void initGUI() {
		// border: name tag text field, code tag text field
		GridBagLayout contentLayout = new GridBagLayout();
		JPanel contentPanel = new JPanel(contentLayout);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		JLabel l = new JLabel(Translator.getString("Enteryournameandcode"));
		l.setHorizontalAlignment(SwingConstants.CENTER);
		contentLayout.setConstraints(l, c);
		contentPanel.add(l);

		c.gridwidth = 1; // next-to-last in row

		// name panel
		l = new JLabel(Translator.getString("Name") + ":  ");
		l.setHorizontalAlignment(SwingConstants.CENTER);
		contentLayout.setConstraints(l, c);
		contentPanel.add(l);

		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		nameField = new SSTextField(25);
		contentLayout.setConstraints(nameField, c);
		contentPanel.add(nameField);

		// code panel
		c.gridwidth = 1; // next-to-last in row
		l = new JLabel(Translator.getString("Code") + ":  ");
		l.setHorizontalAlignment(SwingConstants.CENTER);
		contentLayout.setConstraints(l, c);
		contentPanel.add(l);

		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		codeField = new SSTextField(25);
		contentLayout.setConstraints(codeField, c);
		contentPanel.add(codeField);

		// buttons
		c.gridwidth = 2;
		// A blank label fills the first two-cell span of the button row, so the Ok and Cancel
		// panels sit further right.
		l = new JLabel(" ");
		contentLayout.setConstraints(l, c);
		contentPanel.add(l);
		
		okButton = new SSButton(Translator.getString("Ok"));
		okButton.addActionListener(okButtonPressed);
		JPanel okButtonPanel = new JPanel();
		// The left inset of 70 pushes the Ok button right, toward Cancel.
		okButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 70, 2, 0));
		okButtonPanel.add(okButton);
		contentLayout.setConstraints(okButtonPanel, c);
		contentPanel.add(okButtonPanel);
		
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		cancelButton = new SSButton(Translator.getString("Cancel"));
		cancelButton.addActionListener(cancelButtonPressed);
		JPanel cancelButtonPanel = new JPanel();
		cancelButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 2,
				0));
		cancelButtonPanel.add(cancelButton);
		contentLayout.setConstraints(cancelButtonPanel, c);
		contentPanel.add(cancelButtonPanel);

		// now create the displayer
		theFrame = new SSFrame(Translator.getString("Registration"));
		theFrame.setLocationID("EnterCode");
		theFrame.setContentPane(contentPanel);
		// Closing the window disposes the frame instead of hiding it, while instance still refers
		// to this object for the next show.
		theFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		theFrame.setResizable(false);
		// Only on Macintosh does the frame get the controller's common menu bar.
		if (SS.isMacintosh)
			theFrame.setJMenuBar(LuxController.getInstance().makeCommonMenuBar(theFrame));
	}

	public void showFrame() {
		// Packed before each showing so the frame is sized to its current content.
		theFrame.pack();
		theFrame.show();
		activate();

		// Ok is made the default button after the frame is showing, so pressing Enter can trigger
		// registerCode.
		theFrame.getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Creates the window on the first call only; later calls show the same frame again, with any
	 * text typed before.
	 */
	public static void show() {
		if (instance == null) {
			instance = new EnterCodeWindow();
		}
		instance.showFrame();
	}
	
	//////////
	// validate
	//////////
	
	private void registerCode() {
		// Both fields are trimmed first, so leading or trailing spaces around a pasted name or
		// code do not cause a rejection.
		if (LuxController.getInstance().registerCode(nameField.getText().trim(), 
											codeField.getText().trim()))
			{ // the code validated
			SSOptionPane.showMessageDialog(theFrame, 
			                               Translator.getString("ValidationSuccessMessage"),
										   Translator.getString("ValidationSuccess"),
										   JOptionPane.INFORMATION_MESSAGE);
			theFrame.hide();
			}
		else if (NaughtyList.contains(nameField.getText().trim()))
			{ // name is on the list of known pirated registrations
			// Reached only when the controller rejects the code and the trimmed name is on
			// NaughtyList; the window stays open.
			SSOptionPane.showRegistrationDialog("Registration Error", "You appear to be using a " +
			                                    "pirated registration code. It isn't going to work.\n\n" +
		                                        "What you can do is buy Lux for the low price of " +
		                                        "$20 US. Do it online and you will have a real code " +
		                                        "to play with instantly.", null, "piratebuy");
			}
		else
			{
			// Any other rejection shows a generic error and keeps the window open so the user can
			// correct the input.
			SSOptionPane.showMessageDialog(theFrame, 
										   Translator.getString("ValidationErrorMessage"),
										   Translator.getString("ValidationError"),
										   JOptionPane.ERROR_MESSAGE);
			}
	}

	
	/**
	 * Does nothing if show was never called, since no instance exists yet.
	 */
	public static void hide() {
		if (instance != null) {
			instance.hideFrame();
		}
	}

	private void hideFrame() {
		theFrame.hide();
	}

}
