/*
 * Shows an undecorated, non-modal splash dialog with the logo icon above a progress bar while the
 * application starts or connects. Each showIt variant makes the dialog visible and starts a
 * SwingWorker that steps the bar every 200 ms, wrapping it to 0 after 99. The loop runs until stop
 * or exit sets abort or, for showIt, until the LoginDialog's initShow flag is cleared; the worker
 * then hides the dialog. setProgress writes a status text on the bar and maps it to a state, and a
 * click on the logo offers to quit once that state is not 0. exit closes the splash and the login
 * dialog and creates a new LoginDialog.
 */
package veltevan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import tool.SwingWorker;
import tool.Tool;

public class InitScreenPanel extends JDialog
{
  /**
   * Polled by every progress loop; setting it true ends the loop, which then hides the dialog.
   */
  public boolean abort = false;

  JPanel contentPane;
  JLabel jLabel1 = new JLabel();
  LoginDialog dialog;
  DesktopFrame parent;
  ImageIcon imageicon;
  JPanel statusBar = new JPanel();
  public JProgressBar prgBar = new JProgressBar();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout1 = new BorderLayout();

  private Color defaultColor = new Color(0xFF, 0xFF, 0xFF);
  private Color mainBackground = defaultColor;
  private Color secondBackground = defaultColor;
  private Color mainForeground = defaultColor;
  private Color buttonColor = defaultColor;
  /**
   * While true, clicks on the logo are ignored.
   */
  public boolean connectCtlr = false;
  /**
   * The worker doing the connection; showIt supplies it and exit interrupts it.
   */
  private SwingWorker connectWorker;

  /**
   * Set by setProgress: 0 for search or unknown text, 1 for connect, 2 for initialize, 3 for
   * loading.
   */
  private int state = 0; 
  

  public InitScreenPanel(LoginDialog dialog, DesktopFrame parent)
  {
    // Non-modal, so setVisible does not block the caller while the splash is shown.
    super(dialog, false);
    try
    {
      connectCtlr = false;
      this.dialog = dialog;
      this.parent = parent;
      // The icon must be loaded before jbInit, which sizes the content pane from it.
      imageicon = parent.getImageIcon("logoGif");
      jbInit();
      pack();
  
      //Center the window
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = this.getSize();
      // The size is clamped to the screen before centering; e.g. a 500x450 dialog on a 1920x1080
      // screen is placed at 710, 315.
      if (frameSize.height > screenSize.height)
      {
        frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width)
      {
        frameSize.width = screenSize.width;
      }

      this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }
    catch (Exception e)
    {
        Tool.printDebugMsg(e);
    	e.printStackTrace();
    }
  }

  public InitScreenPanel(DesktopFrame parent)
  {
      // This constructor leaves dialog null, but showIt and exit use it, so those calls need the
      // LoginDialog constructor.
      super(parent, false);
      try
      {
        connectCtlr = false;
        this.parent = parent;
        imageicon = parent.getImageIcon("logoGif");
        jbInit();
        pack();
    
        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height)
        {
          frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width)
        {
          frameSize.width = screenSize.width;
        }

        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
      }
      catch (Exception e)
      {
          Tool.printDebugMsg(e);
        e.printStackTrace();
      }
  }
  
  public void showIt2()
  {
      abort = false;
      prgBar.setValue(0);
      this.setVisible(true);
     

      // Advances the bar by 1 every 200 ms, so one cycle from 0 to 99 takes about 20 seconds.
      SwingWorker myWorker = new SwingWorker()  
      {
        public Object construct()
        {
          try
          {
            while (!abort)
            {
              Thread.sleep(200);
              prgBar.setValue(prgBar.getValue() + 1);
              if (prgBar.getValue() > 99)
              {
                prgBar.setValue(0);
              }

            }
            setVisible(false);
          }
          catch (Exception e)
          { }
          return this;
        }
      };
      System.out.println("connectWorker start");
      myWorker.start();
  }
  
  public void showIt3()
  {
      abort = false;
      prgBar.setValue(0);
      this.setVisible(true);
      // Kept on top while shown; the worker resets this before hiding.
      this.setAlwaysOnTop(true);
     

      SwingWorker myWorker = new SwingWorker()  
      {
        public Object construct()
        {
          try
          {
            while (!abort)
            {
              Thread.sleep(200);
              prgBar.setString(parent.getProperty("LaunchStarting"));
              // Steps by 3 every 200 ms and rewrites the status text on each step.
              prgBar.setValue(prgBar.getValue() + 3);
              if (prgBar.getValue() > 99)
              {
                prgBar.setValue(0);
              }

            }
            setAlwaysOnTop(false);
            setVisible(false);
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
          return this;
        }
      };
      System.out.println("connectWorker start");
      myWorker.start();
  }

  public void stop()
  {
      this.abort = true;
  }
  
  public void showIt(SwingWorker connectWorker)
  {
    this.connectWorker = connectWorker;
    abort = false;
    // initShow is the LoginDialog's flag. The loop below runs while it stays true and abort is
    // false, so clearing either one closes the splash.
    dialog.initShow = true;
    this.setVisible(true);
    this.toFront();

    final LoginDialog parent = dialog;
    SwingWorker myWorker = new SwingWorker()  
    {
      public Object construct()
      {
        try
        {
          while (parent.initShow && !abort)
          {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            Thread.sleep(200);
            prgBar.setValue(prgBar.getValue() + 1);
            if (prgBar.getValue() > 99)
            {
              prgBar.setValue(0);
            }
          }
          // After the loop the dialog is disposed, not only hidden, and the default cursor is
          // restored.
          setVisible(false);
          dispose();
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception e)
        { }
        return this;
      }
    };
    myWorker.start();
  }

  //Component initialization
  void jbInit() throws Exception
  {
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setLocale(Locale.getDefault());
    // Must run before pack makes the dialog displayable, or Swing throws
    // IllegalComponentStateException.
    this.setUndecorated(true);
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    statusBar.setLayout(borderLayout2);
    prgBar.setBackground(mainBackground);
    prgBar.setBorder(BorderFactory.createEtchedBorder());
    prgBar.setStringPainted(true);
    jLabel1.addMouseListener(new InitScreenPanel_jLabel1_mouseAdapter(this));
    contentPane.setBackground(mainBackground);
    contentPane.setAlignmentY((float) 0.5);
    jLabel1.setPreferredSize(new Dimension(500, 425));
    jLabel1.setRequestFocusEnabled(true);
    contentPane.add(jLabel1, BorderLayout.CENTER);
    contentPane.add(statusBar, BorderLayout.SOUTH);
    prgBar.setString(" ");
    statusBar.add(prgBar, BorderLayout.SOUTH);
    prgBar.setValue(0);
    // The content pane takes the icon's size, which pack then uses to size the dialog.
    contentPane.setPreferredSize(new Dimension(imageicon.getIconWidth(), imageicon.getIconHeight()));
    contentPane.setSize(new Dimension(imageicon.getIconWidth(), imageicon.getIconHeight()));

    jLabel1.setIcon(imageicon);
  }

  // clicking the logo while connecting offers to quit the application
  void jLabel1_mouseClicked(MouseEvent e)
  {
      // Clicks are ignored while connecting to a controller or while the state is 0 (search or
      // unknown status).
      if(connectCtlr)
      {
          return;
      }
      if(getProgress() == 0)
      {
          return;
      }
      SwingWorker myWorker = new SwingWorker()
      {
          public Object construct()
          {
              // 0 is the yes answer of the confirm dialog; choosing it ends the whole JVM.
              if (0 == JOptionPane.showConfirmDialog(InitScreenPanel.this,
                  parent.getProperty("mainFrameUserLoginDialogAbortConnect") + " ?",
                  parent.getProperty("mainFrameUserLoginDialogAbortConnectTitle"),
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
              {
                  System.exit(0);
              }
              return this;
          }
      };
      myWorker.start();
  }
  
  /**
   * Stops the loop and closes the splash, then interrupts the connect worker unless os.name starts
   * with SUNOS. It then closes the login dialog and puts a new one in parent.dlgLogin, passing the
   * code base when parent.isApplet. Expects showIt to have set connectWorker; any exception
   * silently ends the remaining steps.
   */
  public void exit()
  {
      try
      {
          abort = true;
          dialog.initShow = false;
          setVisible(false);
          dispose();

          String os = System.getProperty("os.name").toUpperCase();
          if ( !os.startsWith("SUNOS") )
          {
              connectWorker.interrupt();
          }
          
          dialog.setVisible(false);
          dialog.dispose();
          if(parent.isApplet)
          {
	          parent.dlgLogin = new LoginDialog(parent, parent.getProperty("mainFrameUserLoginDialogTitle"), true, parent.codebase);
          }
          else
          {
              parent.dlgLogin = new LoginDialog(parent, parent.getProperty("mainFrameUserLoginDialogTitle"), true);
          }
      }
      catch (Exception ex)
      {
      }
  }
  
  public void setProgress(String state)
  {
      prgBar.setString(state);
      // Status texts are compared case-insensitively with the localized OpenDevice property
      // values. For example, the OpenDeviceConnect text gives state 1, which enables the quit
      // prompt; any unmatched text gives 0.
      if(state.equalsIgnoreCase(parent.getProperty("OpenDeviceSearch")))
      {
          this.state = 0;
      }
      else if(state.equalsIgnoreCase(parent.getProperty("OpenDeviceConnect")))
      {
          this.state = 1;
      }
      else if(state.equalsIgnoreCase(parent.getProperty("OpenDeviceInitialize")))
      {
          this.state = 2;
      }
      else if(state.equalsIgnoreCase(parent.getProperty("OpenDeviceLoading")))
      {
          this.state = 3;
      }
      else
      {
          this.state = 0;
      }
  }
  
  public int getProgress()
  {
      return state;
  }
}
