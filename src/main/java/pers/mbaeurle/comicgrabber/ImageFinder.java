package pers.mbaeurle.comicgrabber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class ImageFinder {

  private URL mMainUrl;

  URL findImageUrl(URL pageUrl, String imageStart) throws Exception {
    // Parse HTML using toolkit
    EditorKit kit = new HTMLEditorKit();
    Document doc = kit.createDefaultDocument();
    // Keeps a charset meta tag from interrupting the parse of an already-decoded stream.
    doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
    try (Reader rd = getReader(pageUrl)) {
      kit.read(rd, doc, 0);
    }

    ElementIterator it = new ElementIterator(doc);
    Element elem;
    URL imageUrl = null;

    // If several images match, the last one in the document wins.
    while ((elem = it.next()) != null) {
      if (elem.getName().equalsIgnoreCase("IMG")) {
        AttributeSet s = elem.getAttributes();
        if (s != null && s.getAttribute(HTML.Attribute.SRC) != null) {
          String sLink = s.getAttribute(HTML.Attribute.SRC).toString();
          // File is used only to take the last path segment, e.g. "/img/dilbert2.gif" gives
          // "dilbert2.gif".
          File file = new File(sLink);

          if (file.getName().startsWith(imageStart)) {
            imageUrl = new URL(pageUrl, sLink);
          }
        }
      }
    }
    return imageUrl;
  }

  boolean saveImage(URL url, String sPath, String sLeafname) throws IOException {
    // Extract filename from page filename; a name without a dot is kept whole
    int iDot = sLeafname.lastIndexOf('.');
    if (iDot >= 0) {
      sLeafname = sLeafname.substring(0, iDot);
    }

    // Extract filename extension from image filename, leaving out folders and query
    String urlfilename = new File(url.getPath()).getName();
    // Page name keeps its stem and takes the image's extension, e.g. "dilbert-2001.html" plus
    // ".../x.gif" gives "dilbert-2001.gif"; an image name without a dot adds none.
    iDot = urlfilename.lastIndexOf('.');
    sLeafname = sLeafname + (iDot < 0 ? "" : urlfilename.substring(iDot));

    File file = new File(sPath, sLeafname);

    // Don't replace existing files
    if (file.exists()) {
      // Existing files are kept; false is reported to the caller instead.
      return false;
    }

    // Copy URL content into file; both streams are closed even if a step throws
    try (InputStream urlStream = getStream(url)) {
      boolean res = file.createNewFile();

      if (!res) {
        return false;
      }

      try (FileOutputStream outfile = new FileOutputStream(file)) {
        int b;
        // Copies byte by byte with no buffering.
        while ((b = urlStream.read()) != -1) {
          outfile.write(b);
        }
      }
    }

    return true;
  }

  InputStream getStream(URL url) throws IOException {
    URLConnection conn = url.openConnection();
    return conn.getInputStream();
  }

  Reader getReader(URL url) throws IOException {
    URLConnection conn = url.openConnection();
    return new InputStreamReader(conn.getInputStream());
  }
}
