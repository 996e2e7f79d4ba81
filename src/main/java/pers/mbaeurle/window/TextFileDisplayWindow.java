package pers.mbaeurle.window;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TextFileDisplayWindow extends Dialog
{
    private TextArea textAreaFileText;

    /** The dialog's main constructor. Loads the given file and shows its text from the top. */
    public TextFileDisplayWindow(Frame parent, boolean modal, String title, String filename)
    {
        super(parent, modal);
        initComponents();
        setTitle(title);
        loadTextFromFile(filename);
        // Reading appends past the caret, so without this reset the caret sits at the end and the
        // text area can open scrolled to the bottom.
        textAreaFileText.setCaretPosition(0);
    }

    private void initComponents()
    {
        textAreaFileText = new TextArea();
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                closeDialog(evt);
            }
        });


        textAreaFileText.setEditable(false);
        add(textAreaFileText, BorderLayout.CENTER);

        // Sizes the dialog to the empty text area; adjustSize can set a larger size afterwards.
        pack();
    }

    /** Hides and disposes the dialog when the window is closed. */
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

    /** Loads the text from a text file into a text area for display */
    public void loadTextFromFile(String sFilename)
    {
        try
        {
            FileReader fileReader = new FileReader(sFilename);
            BufferedReader buffReader = new BufferedReader(fileReader);

            try
            {
                String textLine;

                while ((textLine = buffReader.readLine()) != null)
                {
                    // readLine strips line terminators; each line is re-terminated with a newline,
                    // so the text always ends with one even if the file did not.
                    textAreaFileText.append(textLine + "\n");
                }
            }
  					catch (IOException ioe)
            {
       	 				// setText replaces any lines already appended, so a read failure shows
       	 				// only this message rather than a partial file.
       	 				textAreaFileText.setText("Error while reading " + sFilename);
  					}
            finally
            {
                try
                {
                    // Closing the BufferedReader also closes the wrapped FileReader.
                    buffReader.close();
                }
                catch (IOException closeException)
                {
                    // nothing more to do if closing fails
                }
            }
        }

    			catch (FileNotFoundException fnfe)
    			{
        		// Thrown only by the FileReader constructor, before anything is appended.
        		textAreaFileText.setText("File '" + sFilename + "' not found.");
    			}


    }

    public void adjustSize(int iSizeX, int iSizeY)
    {
        this.setSize(iSizeX, iSizeY);
    }

}
