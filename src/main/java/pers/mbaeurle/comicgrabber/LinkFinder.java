/*
 * Loads one HTML page and collects each link whose target file name starts with a prefix, paired
 * with its absolute URL. getReader also stores the page URL, which then serves as the base for
 * resolving relative links.
 */
package pers.mbaeurle.comicgrabber;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import pers.mbaeurle.base.Pair;

public class LinkFinder {

  private String msMainUrl;
  private URL mMainUrl;

  public LinkFinder(String url) {
    msMainUrl = url;
  }

  Set fetchLinklist(String linkStart) throws Exception {
    // Parse HTML using toolkit
    EditorKit kit = new HTMLEditorKit();
    Document doc = kit.createDefaultDocument();
    // Makes the parser skip a charset meta tag instead of stopping with ChangedCharSetException.
    doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
    try (Reader rd = getReader(msMainUrl)) {
      kit.read(rd, doc, 0);
    }

    ElementIterator it = new ElementIterator(doc);
    Element elem;
    // Set to hold filenames and URLs of linked pages
    HashSet list = new HashSet(32);

    while ((elem = it.next()) != null) {
      // Swing's HTML document keeps an anchor as an attribute set under HTML.Tag.A on the text
      // elements it covers, not as an element of its own.
      AttributeSet s = (AttributeSet) elem.getAttributes().getAttribute(HTML.Tag.A);
      if (s != null) {
        if (s.getAttribute(HTML.Attribute.HREF) != null) {
          String link = s.getAttribute(HTML.Attribute.HREF).toString();
          File file = new File(link);

          if (file.getName().startsWith(linkStart)) {
            // mMainUrl is set because getReader ran above; for example, "b/c.html" on a page under
            // "/a/" resolves to "/a/b/c.html".
            URL url = new URL(mMainUrl, link);
            list.add(new Pair(file.getName(), url));
          }
        }
      }
    }

    return list;
  }

  Reader getReader(String sUrl) throws IOException {
    mMainUrl = new URL(sUrl);
    URLConnection conn = mMainUrl.openConnection();
    return new InputStreamReader(conn.getInputStream());
  }
}
