/*
 * Builds a window that shows a map's metadata, read from a MapEditor through its getters, and lets
 * the user edit it. The constructor fills the fields and opens the window. Save copies the field
 * texts back through the editor's setters and then parses width and height. A parse failure shows
 * a message and keeps the window open. Cancel closes the window without writing anything.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class EditorInfoPanel
{
	/**
	 * Assigned near the end of the constructor; the button listeners read it only after they fire,
	 * by which time it is set.
	 */
	private SSFrame window;
	
	private SSTextField titleField;
	private SSTextField versionField;
	private SSTextField widthField;
	private SSTextField heightField;
	private SSTextField authorField;
	private SSTextField emailField;
	private SSTextField webpageField;
	private JTextArea desc;

	/**
	 * The left-aligned FlowLayout keeps the label at its preferred size instead of letting a
	 * BorderLayout or GridLayout cell stretch it.
	 */
	public static JPanel getJPanelAround(String text)
	{
		JPanel jpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jpanel.add(new JLabel(text, SwingConstants.LEFT));
		return jpanel;
	}

	/**
	 * The new 7-column field is reachable only as a child of the returned panel, since no
	 * reference to it is kept.
	 */
	public static JPanel getJPanelAroundTextField()
	{
		JPanel jpanel = new JPanel();
		jpanel.add( new SSTextField(7) );
		return jpanel;
	}

	public static JPanel getJPanelAroundTextField(String startingText)
	{
		JPanel jpanel = new JPanel();
		jpanel.add( new SSTextField(startingText, 7) );
		return jpanel;
	}
	
	/**
	 * Same wrapping for any component, so it keeps its preferred size inside a stretching layout
	 * cell.
	 */
	public static JPanel getJPanelAround(Component c)
	{
		JPanel jpanel = new JPanel();
		jpanel.add(c);
		return jpanel;
	}

	public EditorInfoPanel( MapEditor editor )
	{
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder( BorderFactory.createEmptyBorder(15, 15, 15, 15) );
		JPanel panel = new JPanel(new BorderLayout());
		panel.add( EditorInfoPanel.getJPanelAround("Title:"), BorderLayout.WEST );
		panel.add( EditorInfoPanel.getJPanelAround( titleField = new SSTextField(editor.getTitle(), 20) ), BorderLayout.CENTER );
		contentPanel.add(panel);
		
		// Cells fill row by row across 16 slots, with spacer labels padding the unused ones.
		// Version sits in row one, Width and Height share row two, Theme is in row three and row
		// four is blank. Adding or removing one cell shifts every later cell.
		JPanel topPanel = new JPanel(new GridLayout(4,4));
		topPanel.add(EditorInfoPanel.getJPanelAround("Version:"));
		topPanel.add(EditorInfoPanel.getJPanelAround( versionField = new SSTextField(editor.getVersion(), 7)) );
		topPanel.add(new JLabel(" "));
		topPanel.add(new JLabel(" "));
		topPanel.add(EditorInfoPanel.getJPanelAround("Width:"));
		topPanel.add(EditorInfoPanel.getJPanelAround( widthField = new SSTextField(editor.getBoardWidth(), 7)) );
		topPanel.add(EditorInfoPanel.getJPanelAround("Height:"));
		topPanel.add(EditorInfoPanel.getJPanelAround( heightField = new SSTextField(editor.getBoardHeight(), 7)) );
		topPanel.add(EditorInfoPanel.getJPanelAround("Theme:"));
		topPanel.add(EditorInfoPanel.getJPanelAround( new SSComboBox(new Object[]  { "<none>" } )));
		topPanel.add(new JLabel(" "));
		topPanel.add(new JLabel(" "));
		topPanel.add(new JLabel(" "));
		topPanel.add(new JLabel(" "));
		topPanel.add(new JLabel(" "));
		topPanel.add(new JLabel(" "));
		contentPanel.add(topPanel);
		
		panel = new JPanel(new BorderLayout());
		panel.add( EditorInfoPanel.getJPanelAround("Author:   "), BorderLayout.WEST );
		panel.add( EditorInfoPanel.getJPanelAround( authorField = new SSTextField(editor.getAuthor(), 20) ), BorderLayout.CENTER );
		contentPanel.add(panel);
		
		panel = new JPanel(new BorderLayout());
		panel.add( EditorInfoPanel.getJPanelAround( "Email:     "), BorderLayout.WEST );
		panel.add( EditorInfoPanel.getJPanelAround( emailField = new SSTextField(editor.getEmail(), 20) ), BorderLayout.CENTER );
		contentPanel.add(panel);
		
		panel = new JPanel(new BorderLayout());
		panel.add( EditorInfoPanel.getJPanelAround("Webpage:"), BorderLayout.WEST );
		panel.add( EditorInfoPanel.getJPanelAround( webpageField = new SSTextField(editor.getWebpage(), 20) ), BorderLayout.CENTER );
		contentPanel.add(panel);

		contentPanel.add(EditorInfoPanel.getJPanelAround("Description:"));
		// Opens at 8 rows by 35 columns and wraps at word boundaries; the scroll pane handles text
		// longer than that.
		desc = new JTextArea(editor.getDescription(), 8, 35);
		desc.setLineWrap(true);
		desc.setWrapStyleWord(true);
	    contentPanel.add( new JScrollPane( desc ) );
		
		// The controls on the bottom
		SSButton cancelButton = new SSButton("Cancel");
	    cancelButton.setPreferredWidth(100);
		// Disposes the window without calling any editor setter.
		cancelButton.addActionListener(  new ActionListener() { public void actionPerformed(ActionEvent e) { window.dispose(); }} );
		JPanel buttonPanel = new JPanel( new FlowLayout() );
		buttonPanel.add(EditorInfoPanel.getJPanelAround( cancelButton ));
		SSButton saveButton = new SSButton("Save");
		saveButton.setPreferredWidth(100);
		saveButton.addActionListener(  new ActionListener() { public void actionPerformed(ActionEvent e) { save(editor); }} );
		buttonPanel.add(EditorInfoPanel.getJPanelAround( saveButton ));
		contentPanel.add( buttonPanel );
		
		// Set up the frame
	    window = new SSFrame("Save Map");
	    window.setLocationID("editorSave");
	    window.setContentPane( contentPanel );
	    window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    // Gives the frame the shared application menu bar on Macintosh only.
	    if(SS.isMacintosh) window.setJMenuBar( LuxController.getInstance().makeCommonMenuBar(window) );
		// Packing before show sizes the frame to its components' preferred sizes.
		window.pack();
		window.show();
		
		// Pressing Enter anywhere in the window triggers Save.
		window.getRootPane().setDefaultButton(saveButton);
	}

	

	/**
	 * The text fields are written before the size is parsed. With width "abc", the title, version,
	 * author, email, webpage and description are already applied when the error dialog appears.
	 */
	private void save( MapEditor editor )
	{
		// Save all the info:
		editor.setBoardName( titleField.getText() );
		editor.setVersion( versionField.getText() );
		editor.setAuthor( authorField.getText() );
		editor.setEmail( emailField.getText() );
		editor.setWebpage( webpageField.getText() );
		editor.setDescription( desc.getText() );
		try
		{
			// Both numbers are parsed before setBoardSize runs. Any exception it throws is
			// reported with the same integer message.
			editor.setBoardSize( Integer.parseInt(widthField.getText()), Integer.parseInt(heightField.getText()) );
		}
		catch (Exception e)
		{
			SSOptionPane.showMessageDialog(window, "The width and height must be integers." );
			return;
		}
		
		// Reached only when the size was accepted, so a bad size leaves the window open for
		// correction.
		window.dispose();
	}
	
}
