/*
 * A modal dialog that lists devices or agents, lets the user pick one row, and records which
 * button closed it. Each of the three initialize overloads builds the same component tree through
 * getJPanel and then refills the shared deviceListModel from an Agent's devices, a mixed
 * Device/Agent list, or '/'-separated strings, selecting the first row. Back, Next, Cancel and the
 * window's close box set the isClosed/isForward/isBackward flags and hide the dialog. A caller
 * shows the dialog, and once setVisible(true) returns it reads those flags and then
 * getSelectedDeviceUid or getSelectedAgents.
 */
package veltevan.dialog;

import autoraidclass.Agent;
import autoraidclass.Device;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.tool.DeviceListCellRenderer;
import veltevan.tool.ToolLib;

public class ChooseDeviceDialog extends JDialog implements SetTextCall
{
	MainFrame parent;
	/**
	 * Created in getJListDevice together with the list and installed as its model; the initialize
	 * methods add rows here directly, so they must run getJPanel first.
	 */
	DefaultListModel deviceListModel = null;
	private JPanel jPanel = null;
	private JScrollPane jScrollPane = null;
	private JList jListDevice = null;
	private JPanel jTopPanel = null;
	private JToolBar jBottomPanel = null;
	private JButton jButtonPre = null;
	private JButton jButtonNext = null;
	private JPanel jPanel1 = null;
	private Agent agent = null;
	/**
	 * Outcome flags read after the modal dialog returns; setVisible(true) resets isClosed and
	 * isForward, and the button actions overwrite them.
	 */
	protected boolean isClosed = false;
	protected boolean isForward = true;
	protected boolean isBackward = false;
	private DeviceListCellRenderer deviceListCellRenderer = null;
	/**
	 * Chooses the button set in getJBottomPanel: TYPE_EDITION shows Next and Cancel only, any
	 * other value also shows Back.
	 */
	private int type = 0;
	public static final int TYPE_IN_PROCESS = 1;
	public static final int TYPE_EDITION = 2;
	private JLabel jLabel1 = null;
	private JButton jButtonCancel = null;
	
	public ChooseDeviceDialog(MainFrame parent)
	{
		this(parent,TYPE_IN_PROCESS);
	}
	
	/**
	 * This method initializes
	 * 
	 */
	public ChooseDeviceDialog(MainFrame parent,int type)
	{
		// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
		// one of the actions hides it.
		super(parent.desk,parent.getProperty("dialog_title_SpecifyDevice"),true);
		this.parent = parent;
		
		// The close box sets only isClosed; isForward keeps the true value that setVisible(true)
		// gave it, so callers must test isClosed before isForward.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				isClosed = true;
			}
		});
		// type must be stored before initialize runs, because initialize builds the bottom toolbar
		// and reads type at that point.
		this.type = type;
		// Passing null builds the whole UI and returns before touching the list; this also creates
		// jLabel1, which initialize(String[],String) uses before it calls getJPanel.
		initialize((Agent)null);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	public void initialize(Agent agent)
	{
		this.agent = agent;
		this.setSize(new Dimension(392, 293));
		this.setContentPane(getJPanel());
		this.setLocationRelativeTo(null);
		// A null agent leaves any rows from an earlier fill in place.
		if(this.agent == null)
			return;
		((DefaultListModel)jListDevice.getModel()).removeAllElements();
		
		for(Device d : (ArrayList<Device>)this.agent.devices)
		{
			deviceListModel.addElement(new String(d.uid+"/"+d.getAgent().ip));
		}
		// The first row is preselected so the selection getters have a value even if the user
		// clicks nothing.
		if(deviceListModel.getSize()>0)
			jListDevice.setSelectedIndex(0);
	}
	
	public void initialize(ArrayList devices)
	{
		this.setSize(new Dimension(392, 293));
		this.setContentPane(getJPanel());
		this.setLocationRelativeTo(null);
		// An empty list returns before clearing, so rows from an earlier fill stay visible.
		if(devices.size() == 0)
			return;
		((DefaultListModel)jListDevice.getModel()).removeAllElements();
		
		// Device elements show as "uid/ip" and Agent elements as their ip alone; elements of any
		// other type are skipped.
		for(Object obj : devices)
		{
			if(obj instanceof Device)
			{
				Device d = (Device)obj;
				deviceListModel.addElement(new String(d.uid+"/"+d.getAgent().ip));
			}
			else if(obj instanceof Agent)
			{
				Agent a = (Agent)obj;
				deviceListModel.addElement(new String(a.ip));
			}
		}
		if(deviceListModel.getSize()>0)
			jListDevice.setSelectedIndex(0);
	}
	
	/**
	 * 
	 * @param devices encoded device strings separated by '/': field 0 is the IP, field 2 the device uid, field 6 the model
	 * @param text label text shown above the list; hidden when empty
	 */
	public void initialize(String[] devices,String text)
	{
		// The label is hidden for null or empty text, and the dialog keeps its fixed size either
		// way.
		if((text==null)||(text.equals(""))||(text.length()==0))
			jLabel1.setVisible(false);
		else
			jLabel1.setVisible(true);
		jLabel1.setText(text);
		this.setSize(new Dimension(392, 293));
		this.setContentPane(getJPanel());
		this.setLocationRelativeTo(null);
		// A null or empty array keeps the previous rows, the same as in the other overloads.
		if((devices==null)||(devices.length==0))
			return;
		((DefaultListModel)jListDevice.getModel()).removeAllElements();
		
		for(String deviceString : devices)
		{
			// Each string needs at least seven '/' fields and a numeric field 2; otherwise this
			// loop throws ArrayIndexOutOfBoundsException or NumberFormatException.
			String[] split = deviceString.split("[/]");
			if(Integer.valueOf(split[2]) != parent.getCurrentDevice().realDevice.uid)
				deviceListModel.addElement("Model:"+split[6].toString().replaceAll("_", " ")+", ID:"+split[2]+", IP:"+split[0]);
		}
		if(deviceListModel.getSize()>0)
			jListDevice.setSelectedIndex(0);
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel()
	{
		// Built once and reused, so each initialize call swaps in the same content pane rather
		// than a new one.
		if (jPanel == null)
		{
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.setBackground(MainFrame.mainBackground);
			jPanel.add(getJTopPanel(), java.awt.BorderLayout.CENTER);
			jPanel.add(getJBottomPanel(),BorderLayout.SOUTH);
		}
		return jPanel;
	}

	public boolean isClosed()
	{
		return isClosed;
	}

	public boolean isForward()
	{
		return isForward;
	}

	public boolean isBackward()
	{
		return isBackward;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane()
	{
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setBackground(MainFrame.mainBackground);
			jScrollPane.setViewportView(getJListDevice());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jListDevice	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getJListDevice()
	{
		if (jListDevice == null)
		{
			jListDevice = new JList();
			deviceListModel = new DefaultListModel();
			// Single selection means getSelectedValues returns zero or one element.
			jListDevice.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jListDevice.setModel(deviceListModel);
			jListDevice.setCellRenderer(getDeviceListCellRenderer());
		}
		return jListDevice;
	}

	public DeviceListCellRenderer getDeviceListCellRenderer()
	{
		if(deviceListCellRenderer == null)
			deviceListCellRenderer = new DeviceListCellRenderer(parent);
		return deviceListCellRenderer;
	}

	/**
	 * This method initializes jTopPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJTopPanel()
	{
		if (jTopPanel == null)
		{
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.insets = new Insets(5, 8, 0, 0);
			gridBagConstraints1.gridy = 0;
			// The label is created here, in row 0 of the grid; the titled list panel goes in row 1
			// and takes all the spare space through its weights.
			jLabel1 = new JLabel();
			jLabel1.setText("JLabel");
			jLabel1.setFont(new Font("SansSerif", Font.BOLD, 13));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(10, 15, 10, 15);
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridy = 1;
			jTopPanel = new JPanel();
			jTopPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			jTopPanel.setLayout(new GridBagLayout());
			jTopPanel.setBackground(MainFrame.mainBackground);
			jTopPanel.add(jLabel1, gridBagConstraints1);
			jTopPanel.add(getJPanel1(), gridBagConstraints);
		}
		return jTopPanel;
	}

	/**
	 * This method initializes jBottomPanel	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getJBottomPanel()
	{
		if (jBottomPanel == null)
		{
			FlowLayout flowLayout5 = new FlowLayout();
			flowLayout5.setAlignment(FlowLayout.RIGHT);
			flowLayout5.setVgap(6);
			flowLayout5.setHgap(15);
			jBottomPanel = new JToolBar();
			jBottomPanel.setLayout(flowLayout5);
			jBottomPanel.setFloatable(false);
		}
		// The buttons are added outside the null check, so they are added each time this method
		// runs; getJPanel calls it only once, while building the panel.
		if(type==TYPE_EDITION)
		{
			jBottomPanel.add(getJButtonNext(), null);
			jBottomPanel.add(getJButtonCancel(), null);
		}
		else
		{
			jBottomPanel.add(getJButtonPre(), null);
			jBottomPanel.add(getJButtonNext(), null);
			jBottomPanel.add(getJButtonCancel(), null);
		}
		return jBottomPanel;
	}

	/**
	 * This method initializes jButtonPre	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPre()
	{
		if (jButtonPre == null)
		{
			jButtonPre = new JButton();
			jButtonPre.setAction(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Back clears isForward and sets isBackward, then hides the dialog, which ends
					// the caller's blocking setVisible(true).
					isForward = false;
					isBackward = true;
					setVisible(false);
				}
			});
			jButtonPre.setText("< "+parent.getProperty("ButBack"));
			jButtonPre.setHorizontalAlignment(SwingConstants.CENTER);
			jButtonPre.setPreferredSize(new Dimension(80, 22));
		}
		// The colour is applied on every call, outside the one-time setup, so each call picks up
		// the current MainFrame.buttonColor.
		jButtonPre.setBackground(MainFrame.buttonColor);
		return jButtonPre;
	}

	/**
	 * This method initializes jButtonNext	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonNext()
	{
		if (jButtonNext == null)
		{
			jButtonNext = new JButton();
			jButtonNext.setAction(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					isForward = true;
					isBackward = false;
					setVisible(false);
				}
			});
			jButtonNext.setText(parent.getProperty("ButNext")+" >");
			jButtonNext.setHorizontalAlignment(SwingConstants.CENTER);
			jButtonNext.setPreferredSize(new Dimension(80, 22));
		}
		jButtonNext.setBackground(MainFrame.buttonColor);
		return jButtonNext;
	}
	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel()
	{
		if (jButtonCancel == null)
		{
			jButtonCancel = new JButton();
			jButtonCancel.setAction(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Cancel sets isClosed and clears both direction flags, so a caller cannot
					// read it as a move forward or back.
					isClosed = true;
					isForward = false;
					isBackward = false;
					setVisible(false);
				}
			});
			jButtonCancel.setText(parent.getProperty("ButCancel"));
			jButtonCancel.setHorizontalAlignment(SwingConstants.CENTER);
			jButtonCancel.setPreferredSize(new Dimension(80, 22));
		}
		jButtonCancel.setBackground(MainFrame.buttonColor);
		return jButtonCancel;
	}

	public void setText()
	{
		// Re-reads the three captions from parent.getProperty, building the same text as the
		// getters do.
		jButtonPre.setText("< "+parent.getProperty("ButBack"));
		jButtonNext.setText(parent.getProperty("ButNext")+" >");
		jButtonCancel.setText(parent.getProperty("ButCancel"));
	}
	
	public int getSelectedDeviceUid()
	{
		Object[] objs = jListDevice.getSelectedValues();
		// Returns -1 when nothing is selected; otherwise the loop returns on the first selected
		// row.
		if (objs.length > 0)
		{
			for(int i = 0;i < objs.length;i++)
			{
				String displayLine = (String)objs[i];
				return Integer.valueOf(displayLine.split(",")[1].split("[:]")[1]);
			}
		}
		else
			return -1;
		return 0;
	}
	
	public ArrayList<Agent> getSelectedAgents()
	{
		ArrayList<Agent> list = new ArrayList<Agent>();
		Object[] objs = jListDevice.getSelectedValues();
		for(int i = 0;i<objs.length;i++)
		{
			Object result = null;
			// Each selected row's text is resolved through ToolLib.getAgent, and rows that resolve
			// to null are dropped, so the result may be empty but is never null.
			Agent agent = ToolLib.getAgent(parent, objs[i].toString());
			if(agent != null)
				list.add(agent);
		}
		return list;
	}
	
	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridheight = 1;
			gridBagConstraints2.gridwidth = 1;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
			jPanel1 = new JPanel();
			jPanel1.setBackground(MainFrame.mainBackground);
			jPanel1.setLayout(new GridBagLayout());
			// The group title comes from the parent's properties; only the button captions are
			// refreshed by setText.
			jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(BevelBorder.LOWERED),
					parent.getProperty("dialog_groupLabel_SpecDevice"),
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), SystemColor.textHighlight));
			jPanel1.setPreferredSize(new Dimension(331, 199));
			jPanel1.add(getJScrollPane(), gridBagConstraints2);
		}
		return jPanel1;
	}

	public void setVisible(boolean isVisible)
	{
		// Showing the dialog resets isClosed and isForward, so the outcome from a previous showing
		// does not carry over. isBackward is not reset, because each button action sets it
		// explicitly.
		if(isVisible)
		{
			isClosed = false;
			isForward = true;
		}
		// For this modal dialog, super.setVisible(true) returns only after an action or the close
		// box hides it.
		super.setVisible(isVisible);
	}
}
