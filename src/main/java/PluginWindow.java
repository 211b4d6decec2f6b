/*
 * Shows the PluginManager's plugins in a sortable table and, for the selected one, its
 * description, remote image, a 0 to 5 rating and an Install or Remove button. One lazily built
 * instance serves show, getInstance and the static dialog helpers. Callbacks that may come from
 * other threads only pass their work by method name to EventThread.callMethod, and the matching
 * ...Main methods touch the widgets. The table works in view rows, which getSelectedRow and
 * selectRow turn into model rows through the sorter. Closing the window disposes it, and the
 * closed event uploads the ratings.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PluginWindow implements PluginListener, WindowListener
{
	/**
	 * Created on first use and kept after the window closes, so later calls redisplay the same
	 * frame.
	 */
	private static PluginWindow instance = null;

	private SSFrame pluginWindow;
	private JPanel rootPane;
	private SSTable pluginTable;
	private JLabel pluginImage;
	private JTextArea pluginDescription;
	private JLabel lblRate;
	private SSComboBox buttonRate;
	private SSButton buttonInstall;
	private TableSorter sorter;
	private boolean installing; // from an Install click until doneInstalling
	
	private static final String Frame_Title = Translator.getString("PluginManager");
	private static final String Rate_This_Plugin = Translator.getString("Ratethisplugin");
	private static final String InstallString = Translator.getString("Install");
	
	/**
	 * Serves as the table model behind the sorter and answers value, rating and install calls, all
	 * by model row.
	 */
	private PluginManager manager = PluginManager.getInstance();

	public PluginWindow()
	{
		initGUI();
	}
	
	private void initGUI()
	{
		pluginWindow = new SSFrame(Frame_Title);
		pluginWindow.setLocationID("pluginWindow");
		pluginWindow.setResizeID("pluginWindow");
		
		rootPane = new JPanel(new BorderLayout());
		rootPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 15, 20));
		pluginWindow.setContentPane(rootPane);

		// The sorter wraps the manager, so table indices are view rows that differ from model rows
		// once the table is sorted.
		sorter = new TableSorter("PluginWindowSortOrder",manager);
		pluginTable = new SSTable(sorter);
		sorter.setTableHeader(pluginTable.getTableHeader());
		
	    pluginTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pluginTable.setColumnWidth(0,175);
		pluginTable.setColumnWidth(1,175);
		pluginTable.setColumnWidth(2,47);
		pluginTable.setColumnWidth(3,71);
		pluginTable.setColumnWidth(4,91);
				
		//Ask to be notified of selection changes.
		ListSelectionModel rowSM = pluginTable.getSelectionModel();
		rowSM.addListSelectionListener
		(	new ListSelectionListener() 
			{
			    public void valueChanged(ListSelectionEvent e) 
			    {
			        //Ignore extra messages.
			        if (e.getValueIsAdjusting()) return;

			        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
			        if (lsm.isSelectionEmpty()) 
			        {
			        	selectRow(-1);
			        } 
			        else 
			        {
			            // With single selection the minimum index is the one selected row; it is
			            // still a view row here.
			            int selectedRow = lsm.getMinSelectionIndex();
				        selectRow(selectedRow);
			        }
			    }
			}
		);

		JScrollPane tablePane = new JScrollPane(pluginTable);
		tablePane.setPreferredSize(new Dimension(550, 140));
		rootPane.add(tablePane, BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lblRate = new JLabel(Rate_This_Plugin);
		
		// Index 0 is the unrated entry, so the selected index is the rating itself, 0 to 5, the
		// range PluginRater keeps.
		buttonRate = new SSComboBox(new String[] { "--",
										   Translator.getString("rate1"),
										   Translator.getString("rate2"),
										   Translator.getString("rate3"),
										   Translator.getString("rate4"),
										   Translator.getString("rate5") });
		
		buttonRate.addActionListener
		(	new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Stores the combo index as the rating of the selected model row.
					manager.rateChange(getSelectedRow(), buttonRate.getSelectedIndex());
				}
			}
		);
		
		buttonInstall = new SSButton(InstallString);
		buttonInstall.setPreferredWidth(150);
		
		buttonInstall.addActionListener
		(	new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The shareware build shows a marketing screen instead, leaving the button and
					// the installing flag unchanged.
					if (LuxController.getInstance().sharewareVersion)
					{
						MarketingScreen.show("plugins", "pluginManagerInstall", true);
						return;
					}
	
					// Set before the call so validateInstallButton keeps the button disabled, even
					// across selection changes, until doneInstallingMain clears it.
					installing = true;
					buttonInstall.setEnabled(false);
					
					int row = getSelectedRow();
					manager.installPlugin(row);
				}			
			}
		);
	
		buttonRate.setEnabled(false);
		buttonInstall.setEnabled(false);
			
		bottomPanel.add(lblRate);
		bottomPanel.add(buttonRate);
		bottomPanel.add(buttonInstall);

		JPanel controlsPanel = new JPanel(new BorderLayout());
		controlsPanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		pluginDescription = new JTextArea("Loading the plugin data...");
		pluginDescription.setColumns(35);
		pluginDescription.setRows(8);
		pluginDescription.setLineWrap(true);
		pluginDescription.setWrapStyleWord(true);

		JPanel controlsCenterPanel = new JPanel();
		controlsCenterPanel.setLayout(new BoxLayout(controlsCenterPanel, BoxLayout.Y_AXIS));
		controlsCenterPanel.add (new JScrollPane(pluginDescription));
		controlsCenterPanel.add(bottomPanel);
		
		controlsPanel.add(controlsCenterPanel, BorderLayout.CENTER);
		
		pluginImage = new JLabel();
		pluginImage.setVerticalAlignment(SwingConstants.TOP);
		pluginImage.setHorizontalAlignment(SwingConstants.CENTER);
		pluginImage.setMaximumSize(new Dimension(190, 160));
		pluginImage.setMinimumSize(new Dimension(190, 160));
		pluginImage.setPreferredSize(new Dimension(190, 160));
		pluginImage.setBorder(BorderFactory.createEmptyBorder(5,0,10,10));
		
		controlsPanel.add(pluginImage, BorderLayout.WEST);
		rootPane.add(controlsPanel, BorderLayout.SOUTH);
		
		// Listen for closing  
		pluginWindow.addWindowListener(this);

		pluginWindow.setJMenuBar(LuxController.getInstance().makeCommonMenuBar(pluginWindow));
	}
	
	public void showFrame()
	{
		pluginWindow.pack();
		pluginWindow.show();
		
		// Fetch the plugin listings once the window is shown
		manager.getPluginList(this);
		
		// If rows are present by now the first one is selected; dataReadyMain repeats this check
		// when the manager reports its data.
		if (getSelectedRow() == -1 && pluginTable.getRowCount() > 0) 
		{
			pluginTable.setRowSelectionInterval( 0, 0 );
		}
	}
	
	public static void show()
	{
		if (instance == null) instance = new PluginWindow();
		
		instance.showFrame();
	}
	
	public static PluginWindow getInstance()
	{
		if (instance == null) instance = new PluginWindow();
		
		return instance;
	}
	
	public void informUser(String info)
	{
		// selectRow passes null when the selection clears, so the old text stays.
		if (info == null) return;
		
		// Hand the update over to the SS event thread
		EventThread.callMethod(this, "informUserMain", info);
	}
	
	public void informUserMain(Object message)
	{
		if (pluginWindow != null && pluginWindow.isVisible())
		{
			pluginDescription.setText(message.toString());
		}
	}
	
	public static void askUserToInstallTheme(String themeName)
	{
		System.out.println("askUserToInstallTheme: "+themeName+" - "+Thread.currentThread());
		EventThread.callMethod(getInstance(), "askUserToInstallThemeMain", themeName, 5000);
	}
	
	public void askUserToInstallThemeMain(Object themeName)
	{
		int result = SSOptionPane.showYesNoDialog(Translator.getString("NewThemeFound"), Translator.getString("newthemestart")+" '"+themeName+"' "+Translator.getString("newthemeend"));
	
		// 0 = yes
		if (result == 0)
		{	
			if (LuxController.getInstance().sharewareVersion)
				MarketingScreen.show("plugins", "pluginManagerInstall", true);
			else
				PluginManager.getInstance().installThemeInBackground((String)themeName);
		}
	}
	
	/**
	 * Boxes the count because the ...Main method receives it as an Object; a yes answer opens the
	 * window and focuses the table.
	 */
	public static void newPluginsAvailable(int numberOfNewPlugins)
	{
		// Hand the dialog over to the SS event thread
		EventThread.callMethod(getInstance(), "newPluginsAvailableMain", new Integer(numberOfNewPlugins));
	}
	
	public void newPluginsAvailableMain(Object count)
	{
		int result = SSOptionPane.showYesNoDialog(Translator.getString("NewPluginsAvailable"), Translator.getString("newpluginstart")+" "+count+" "+Translator.getString("newpluginend"));
		
		// 0 = yes
		if (result == 0)
		{
			show();
			pluginTable.grabFocus();
		}
	}

	public void doneInstalling()
	{
		EventThread.callMethod(this, "doneInstallingMain");
	}

	public void doneInstallingMain()
	{
		installing = false;
		// Keeps the model row, because fireTableDataChanged clears the selection and the sorter may
		// reorder rows. That plugin's new view row is selected again afterwards.
		int row = getSelectedRow();
		
		System.out.println(Thread.currentThread()+": doneInstalling(): "+row);
		
		manager.fireTableDataChanged();

		System.out.println(Thread.currentThread()+": after fire selection: "+getSelectedRow());
		
		// Example: the installed plugin is model row 4, shown at view row 2; after the refresh the
		// loop finds the view row with model index 4 and selects it, which also re-runs selectRow.
		for (int viewRow = 0; viewRow < pluginTable.getRowCount(); viewRow++)
			if (sorter.modelIndex(viewRow) == row)
				pluginTable.setRowSelectionInterval(viewRow, viewRow);
		
		// Run after the reselection so the label matches the plugin's new status and the button is
		// enabled again.
		validateInstallButton();
	}
	
	public void dataReady()
	{
		System.out.println("Plugin Window dataReady() - "+Thread.currentThread());

		EventThread.callMethod(this, "dataReadyMain");
	}
	
	public void dataReadyMain()
	{
		if (manager != null)
		{
			// Refreshes the table from the new data; selecting the first row then replaces the
			// loading text in the description area.
			manager.fireTableDataChanged();
			
			if (getSelectedRow() == -1 && pluginTable.getRowCount() > 0) 
			{
				pluginTable.setRowSelectionInterval( 0, 0 );
			}
		}
	}
	
	public void selectRow(int row)
	{
		if (row == -1)
		{
			informUser(null);
			buttonRate.setSelectedIndex(0);
			buttonRate.setEnabled(false);
			buttonInstall.setEnabled(false);
			return;
		}
			
		// From here on row is a model row, as the manager's columns 6 and 8 and getRate expect.
		row = sorter.modelIndex(row);

		pluginDescription.setText((String)manager.getValueAt(row, 6));

		// Clears the old picture at once; the fetcher later calls imageReady with this model row.
		pluginImage.setIcon(null);
		SSRemoteImageFetcher.getImage((String)manager.getValueAt(row, 8), row, this);

		validateInstallButton();			
		
		buttonRate.setSelectedIndex(manager.getRate(row));
		
		pluginDescription.setCaretPosition(0);
	} 
	
	/**
	 * The button reads Remove when model column 3 equals PluginManager.INSTALLED and Install
	 * otherwise, and stays disabled while an install runs.
	 */
	private void validateInstallButton()
	{
		int row = getSelectedRow();
					
		if (row == -1)
		{
			buttonInstall.setEnabled(false);
			buttonRate.setEnabled(false);
		}
		else
		{
			if (manager.getValueAt(row, 3).equals(PluginManager.INSTALLED))
			{
				buttonInstall.setText(Translator.getString("Remove"));
			}
			else
			{
				buttonInstall.setText(InstallString);
			}
			
			buttonInstall.setEnabled(!installing);
			buttonRate.setEnabled(true);
		}		
	}
	
	/**
	 * Images arriving after the selection moved to another plugin are dropped, since row is the
	 * model row the request was made for.
	 */
	public void imageReady(int row, Object image)
	{
		if (row == getSelectedRow()) EventThread.callMethod(this, "imageReadyMain", image);
	}
	
	/**
	 * A value that is not an Icon fails the cast, and the catch logs the selected plugin's column
	 * 8 value instead.
	 */
	public void imageReadyMain(Object image)
	{
		try
		{
			pluginImage.setIcon((Icon) image);
		}
		catch (Exception e)
		{
			System.out.println("Exception displaying plugin image: "+manager.getValueAt(getSelectedRow(), 8));
		}
	}
	
	/**
	 * Returns the selected model row, or -1 when nothing is selected.
	 */
	private int getSelectedRow()
	{
		int viewRow = pluginTable.getSelectedRow();
		if (viewRow == -1) return viewRow;
		else return sorter.modelIndex(viewRow);
	}
	
	public void windowClosing(WindowEvent e)
	{
		pluginWindow.dispose();
	}	
	
	public void windowClosed(WindowEvent e)
	{
		// Uploads every stored rating each time the window closes.
		PluginRater.sendRatings();	
	}
	
	public void windowOpened(WindowEvent e){}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e){}
	public void windowIconified (WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
}
