/*
 * Builds a settings window whose four text fields hold a main page address, a link-name prefix, an
 * image-name prefix and a destination folder. Pressing Fetch starts a FetcherThread with those
 * values. The fields are filled from this package's user Preferences node when the window is
 * built, with built-in defaults for missing keys, and are written back under the same keys when
 * the window closes. The background thread reports progress by appending to the read-only log area
 * it is handed at start. The About button shows the single AboutWindow created in the constructor.
 */
package pers.mbaeurle.comicgrabber;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ComicGrabber extends Frame {
  
  private Button buttonAbout;
  private Button buttonFetch;
  private Label labelDestFolder;
  private Label labelImageUrl;
  private Label labelLinkUrl;
  private Label labelMainUrl;
  private TextArea textAreaLog;
  private TextField textFieldDestFolder;
  private TextField textFieldImageUrl;
  private TextField textFieldLinkUrl;
  private TextField textFieldMainUrl;

  private AboutWindow mAboutWindow;
  /**
   * Null until the first Fetch press, which is the only place it is assigned.
   */
  private FetcherThread mFetcherThread;
  

  public ComicGrabber() {
    // Initialize components
    initComponents();
    
    // Set default values
    Preferences pref = Preferences.userNodeForPackage(getClass());
    textFieldMainUrl.setText(pref.get("MainUrl", "http://www.dilbert.com/comics/dilbert/archive/index.html"));
    textFieldLinkUrl.setText(pref.get("LinkUrl", "dilbert-200"));
    textFieldImageUrl.setText(pref.get("ImageUrl", "dilbert2"));
    textFieldDestFolder.setText(pref.get("DestFolder", "C:\\Temp"));

    
    // Initialize members
    mAboutWindow = new AboutWindow(this, false);
    mFetcherThread = null;
  }


  private void initComponents() {
    labelMainUrl = new Label();
    textFieldMainUrl = new TextField();
    labelLinkUrl = new Label();
    textFieldLinkUrl = new TextField();
    buttonFetch = new Button();
    textAreaLog = new TextArea();
    labelImageUrl = new Label();
    textFieldImageUrl = new TextField();
    labelDestFolder = new Label();
    textFieldDestFolder = new TextField();
    buttonAbout = new Button();
    
    // Two-column grid: rows 0 to 3 pair a label in column 0 with a 40-column field in column 1,
    // row 4 has Fetch on the left and About on the right, and row 5 is the log spanning both
    // columns.
    setLayout(new GridBagLayout());
    setBackground(Color.lightGray);
    setTitle("Comic Grabber");
    // Closing the window goes through exitForm, which saves the fields and ends the process.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        exitForm(evt);
      }
    });
    
    labelMainUrl.setText("Main URL");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    // Labels get no right inset while fields get 10, so each field stays 10 pixels from the right
    // edge.
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    add(labelMainUrl, gridBagConstraints);
    
    textFieldMainUrl.setColumns(40);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    // weightx 1.0 gives column 1 any width beyond the packed size.
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    add(textFieldMainUrl, gridBagConstraints);
    
    labelLinkUrl.setText("Start of link URL");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    add(labelLinkUrl, gridBagConstraints);
    
    textFieldLinkUrl.setColumns(40);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    add(textFieldLinkUrl, gridBagConstraints);
    
    buttonFetch.setLabel("Fetch");
    buttonFetch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        buttonFetchActionPerformed(evt);
      }
    });
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    add(buttonFetch, gridBagConstraints);
    
    textAreaLog.setColumns(50);
    textAreaLog.setEditable(false);
    textAreaLog.setRows(10);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    // fill BOTH stretches the log across its whole two-column cell.
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(textAreaLog, gridBagConstraints);
    
    // Placement comes from gridx and gridy, not from the order of add calls, so rows added after
    // the log still appear above it.
    labelImageUrl.setText("Start of image URL");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    add(labelImageUrl, gridBagConstraints);
    
    textFieldImageUrl.setColumns(40);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    add(textFieldImageUrl, gridBagConstraints);
    
    labelDestFolder.setText("Destination folder");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    add(labelDestFolder, gridBagConstraints);
    
    textFieldDestFolder.setColumns(40);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    add(textFieldDestFolder, gridBagConstraints);
    
    buttonAbout.setActionCommand("buttonAbout");
    buttonAbout.setLabel("About...");
    buttonAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        buttonAboutActionPerformed(evt);
      }
    });
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    add(buttonAbout, gridBagConstraints);
    
    // pack sizes the frame to its components' preferred sizes, so it has to follow every add.
    pack();
  }

  private void buttonAboutActionPerformed(ActionEvent evt) {
    mAboutWindow.setVisible(true);
  }

  /**
   * Field texts are copied when Fetch is pressed; edits made while the thread runs do not reach
   * it.
   */
  private void buttonFetchActionPerformed(ActionEvent evt) {
    if (mFetcherThread == null) {
      mFetcherThread = new FetcherThread(textFieldMainUrl.getText(), 
                                         textFieldLinkUrl.getText(), 
                                         textFieldImageUrl.getText(), 
                                         textFieldDestFolder.getText(),
                                         textAreaLog);
      mFetcherThread.start();
    }
  }

  /** Exit the Application */
  private void exitForm(WindowEvent evt) {
    // Save settings
    Preferences pref = Preferences.userNodeForPackage(getClass());   
    pref.put("MainUrl", textFieldMainUrl.getText());
    pref.put("LinkUrl", textFieldLinkUrl.getText());
    pref.put("ImageUrl", textFieldImageUrl.getText());
    pref.put("DestFolder", textFieldDestFolder.getText());    
    try {
      // flush pushes the values to the backing store before System.exit; a failure is only logged
      // and the exit still happens.
      pref.flush();
    } catch (BackingStoreException bse) {
      textAreaLog.append("Error: Unable to store settings!");
    }
    
    System.exit(0);
  }


  public static void main(String args[]) {
    // The constructor loads the settings and lays out the frame, and setVisible then shows it.
    new ComicGrabber().setVisible(true);
  }
}
