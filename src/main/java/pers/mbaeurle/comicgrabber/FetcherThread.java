/*
 * Runs one download pass off the UI thread. It collects the main page's links whose file name
 * starts with the link prefix, then searches each linked page for an image whose file name starts
 * with the image prefix and saves it to the destination folder. Each step is appended to the
 * shared log area. A failure on one page is logged and the loop moves on, while a failure reading
 * the main page ends the pass.
 */
package pers.mbaeurle.comicgrabber;

import java.awt.TextArea;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import javax.swing.text.BadLocationException;

import pers.mbaeurle.base.Pair;

public class FetcherThread extends Thread {

  private String msMainUrl;
  private String msLinkUrlStart;
  private String msImageUrlStart;
  private String msDestFolder;
  private TextArea mTextAreaLog;

  public FetcherThread(String mainUrl, String linkUrlStart, String imageUrlStart,
      String destFolder, TextArea textAreaLog) {
    msMainUrl = mainUrl;
    msLinkUrlStart = linkUrlStart;
    msImageUrlStart = imageUrlStart;
    msDestFolder = destFolder;
    mTextAreaLog = textAreaLog;
  }

  public void run() {
    mTextAreaLog.requestFocus();
    mTextAreaLog.append("Fetching " + msMainUrl + "\n");

    try {
      LinkFinder lFinder = new LinkFinder(msMainUrl);
      // Each element is a Pair of the link's file name and its resolved URL, in the order the
      // casts below expect.
      Set pages = lFinder.fetchLinklist(msLinkUrlStart);

      mTextAreaLog.append("Found " + pages.size() + " links:" + "\n");

      for (Iterator it = pages.iterator(); it.hasNext();) {
        Pair currPair = (Pair) it.next();
        String sLeafname = (String) currPair.getFirst();
        URL pUrl = (URL) currPair.getSecond();

        mTextAreaLog.append(pUrl.toString() + "\n");

        ImageFinder iFinder = new ImageFinder();
        URL iUrl;
        try {
          iUrl = iFinder.findImageUrl(pUrl, msImageUrlStart);
        } catch (Exception e) {
          // A page that cannot be loaded or parsed is logged and skipped; the loop continues.
          mTextAreaLog.append("   " + e.getClass().getName() + " occurred: " + e.getMessage()
            + "\n");
          continue;
        }

        if (iUrl == null) {
          mTextAreaLog.append("   No matching image found!" + "\n");
          continue;
        }

        try {
          // The page's file name becomes the saved file's stem, so two pages with the same name
          // map to one file, and the second is reported as existing.
          boolean res = iFinder.saveImage(iUrl, msDestFolder, sLeafname);
          if (!res) {
            mTextAreaLog.append("   File exists or could not be created!"
              + "\n");
            continue;
          }
          mTextAreaLog.append("   Saved" + "\n");
        } catch (IOException ioe) {
          mTextAreaLog.append("  IOException: " + ioe.getMessage() + "\n");
        }
      }

      mTextAreaLog.append("Finished!" + "\n");
    } catch (MalformedURLException mue) {
      mTextAreaLog.append("Malformed URL: " + mue.getMessage() + "\n");
    } catch (IOException ioe) {
      mTextAreaLog.append("IO Exception!" + "\n");
    } catch (BadLocationException ble) {
      mTextAreaLog.append("BadLocationException: " + ble.getMessage() + "\n");
    }
    catch (Exception e) {
      mTextAreaLog.append(e.getClass().getName() + " occurred: " + e.getMessage() + "\n");
    }
  }
}
