/*
 * Tests the comic grabber window by reading its private AWT fields and buttons through reflection
 * and driving them without a user. Preferences are cleared before each test, and the window is
 * disposed of afterward. Fetch tests point the main URL at a local stub site, click fetch, wait
 * for the fetcher thread, then check the log and compare the saved files byte for byte. Storing
 * the fields on close is checked through child JVMs that run main with their own preferences root.
 */
package pers.mbaeurle.comicgrabber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pers.mbaeurle.window.TextFileDisplayWindow;

/** Drives the window as a user would: fields, buttons and close box. Needs a display (Xvfb). */
public class ComicGrabberTest {

  /**
   * The order must match how main prints the fields and assigns its arguments: main URL, link,
   * image, then destination folder.
   */
  private static final String[] FIELDS =
      {"textFieldMainUrl", "textFieldLinkUrl", "textFieldImageUrl", "textFieldDestFolder"};
  /**
   * Resolved against the working directory, like about.txt.
   */
  private static final File SITE = new File("stubs/comicsite");

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The test stores MainUrl here and expects the new window to show it, so this is the node the
   * program reads at start.
   */
  private final Preferences prefs = Preferences.userNodeForPackage(ComicGrabber.class);
  private ComicGrabber grabber;

  @Before
  public void clearPreferences() throws Exception {
    // Clearing and flushing makes each test start from the built-in defaults, whatever an earlier
    // test or run stored.
    prefs.clear();
    prefs.flush();
  }

  @After
  public void closeWindow() {
    // The closing test never sets grabber, so it stays null there.
    if (grabber != null) {
      grabber.dispose();
    }
  }

  @Test
  public void fetchSavesEachMatchingImageUnderItsPageName() throws Exception {
    File dest = tmp.newFolder();
    String log = fetch(new File(SITE, "index.html").toURI().toString(), dest);

    // Of the three links, the 2003 page has no matching image, which is why only two files are
    // saved.
    assertTrue(log, log.contains("Found 3 links"));
    assertTrue(log, log.contains("dilbert-2003.html\n   No matching image found!"));
    assertTrue(log, log.endsWith("Finished!\n"));
    assertEquals(2, dest.list().length);
    // The saved name is the page name with ".html" dropped plus the image's extension:
    // dilbert-2001.html with dilbert2001.gif becomes dilbert-2001.gif.
    assertSameBytes(new File(SITE, "images/dilbert2001.gif"), new File(dest, "dilbert-2001.gif"));
    assertSameBytes(new File(SITE, "images/dilbert2002.png"), new File(dest, "dilbert-2002.png"));
  }

  @Test
  public void fetchKeepsExistingFilesSkipsFailedPagesAndReportsMalformedUrl() throws Exception {
    File dest = tmp.newFolder();
    File existing = new File(dest, "dilbert-2001.gif");
    // A one-byte file takes the target name, so the unchanged bytes show the grabber left it
    // alone.
    Files.write(existing.toPath(), new byte[] {1});

    String log = fetch(new File(SITE, "index.html").toURI().toString(), dest);
    assertTrue(log, log.contains("dilbert-2001.html\n   File exists or could not be created!"));
    assertArrayEquals(new byte[] {1}, Files.readAllBytes(existing.toPath()));
    assertTrue(new File(dest, "dilbert-2002.png").exists());

    // A page named without a dot, and a link to a page that is missing.
    File site = tmp.newFolder();
    // dilbert-2005.html is never written, so fetching it fails; dilbert-2006 has no dot but is
    // still saved under the image's extension.
    Files.write(new File(site, "index.html").toPath(),
        "<a href='dilbert-2005.html'>5</a> <a href='dilbert-2006'>6</a>".getBytes());
    Files.write(new File(site, "dilbert-2006").toPath(),
        ("<img src='" + new File(SITE, "images/dilbert2001.gif").toURI() + "'>").getBytes());
    log = fetch(new File(site, "index.html").toURI().toString(), dest);
    assertTrue(log, log.contains("dilbert-2005.html\n   java.io.FileNotFoundException occurred"));
    assertTrue(log, log.endsWith("Finished!\n"));
    assertSameBytes(new File(SITE, "images/dilbert2001.gif"), new File(dest, "dilbert-2006.gif"));

    // A string with no scheme makes URL construction fail before any link is searched.
    log = fetch("index.html", dest);
    assertTrue(log, log.contains("Malformed URL: no protocol: index.html"));
  }

  @Test
  public void aboutShowsAboutFileAndReportsMissingFile() throws Exception {
    grabber = new ComicGrabber();
    click("buttonAbout");

    // The about window is kept in a private field and is created by the click.
    TextFileDisplayWindow about = (TextFileDisplayWindow) member(grabber, "mAboutWindow");
    assertTrue(about.isVisible());
    assertEquals(new String(Files.readAllBytes(new File("about.txt").toPath())),
        ((TextArea) about.getComponent(0)).getText());

    // Built directly to show that a missing file puts a message into the text area rather than
    // throwing.
    TextFileDisplayWindow missing =
        new TextFileDisplayWindow(grabber, false, "Missing", "no-such-file.txt");
    assertEquals("File 'no-such-file.txt' not found.",
        ((TextArea) missing.getComponent(0)).getText());
  }

  @Test
  public void startShowsStoredFieldsOrDefaults() throws Exception {
    grabber = new ComicGrabber();
    // With empty preferences each field shows its built-in default.
    assertEquals("http://www.dilbert.com/comics/dilbert/archive/index.html",
        text("textFieldMainUrl"));
    assertEquals("dilbert-200", text("textFieldLinkUrl"));
    assertEquals("dilbert2", text("textFieldImageUrl"));
    assertEquals("C:\\Temp", text("textFieldDestFolder"));
    grabber.dispose();

    // Only two keys are stored, and the link field still shows its default, so each field falls
    // back on its own.
    prefs.put("MainUrl", "file:/comics/index.html");
    prefs.put("DestFolder", "/tmp/comics");
    grabber = new ComicGrabber();
    assertEquals("file:/comics/index.html", text("textFieldMainUrl"));
    assertEquals("dilbert-200", text("textFieldLinkUrl"));
    assertEquals("/tmp/comics", text("textFieldDestFolder"));
  }

  @Test
  public void closingStoresFieldsForTheNextStart() throws Exception {
    File root = tmp.newFolder();
    // The first child types the values and closes; the second prints what it found at its start,
    // one field per line.
    startAndClose(root, "file:/comics/index.html", "strip-", "comic", "/tmp/comics");
    assertEquals("file:/comics/index.html\nstrip-\ncomic\n/tmp/comics\n", startAndClose(root));
  }

  /**
   * Closing ends with System.exit, so the program runs in a child JVM (see main) with its own
   * preferences under root. Returns the fields as the child found them at its start.
   */
  private String startAndClose(File root, String... values) throws Exception {
    File out = new File(root, "fields.txt");
    List<String> command = new ArrayList<>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"),
        "-Djava.util.prefs.userRoot=" + root, ComicGrabberTest.class.getName()));
    command.addAll(Arrays.asList(values));
    // Standard error goes to the same file, so any error text also appears in the compared output.
    Process child = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
    // waitFor returns false after 60 seconds if the window never closes.
    assertTrue("window did not close", child.waitFor(60, TimeUnit.SECONDS));
    String fields = new String(Files.readAllBytes(out.toPath()));
    // The output read above is the message, so a failing exit shows what the child printed.
    assertEquals(fields, 0, child.exitValue());
    return fields;
  }

  /** Child JVM: starts the program, prints its fields, types the given values, closes the window. */
  public static void main(String[] args) throws Exception {
    ComicGrabber grabber = new ComicGrabber();
    grabber.setVisible(true);
    for (int i = 0; i < FIELDS.length; i++) {
      TextComponent field = field(grabber, FIELDS[i]);
      System.out.println(field.getText());
      // With fewer arguments than fields, the rest keep their values; with none, the child only
      // prints and closes.
      if (i < args.length) {
        field.setText(args[i]);
      }
    }
    // Posting to the system queue runs the window's closing listener on the event thread, as the
    // close box would.
    Toolkit.getDefaultToolkit().getSystemEventQueue()
        .postEvent(new WindowEvent(grabber, WindowEvent.WINDOW_CLOSING));
  }

  private String fetch(String mainUrl, File dest) throws Exception {
    grabber = new ComicGrabber();
    field(grabber, "textFieldMainUrl").setText(mainUrl);
    field(grabber, "textFieldDestFolder").setText(dest.getPath());
    click("buttonFetch");
    ((Thread) member(grabber, "mFetcherThread")).join(30000);
    String log = text("textAreaLog");
    grabber.dispose();
    return log;
  }

  private void click(String button) throws Exception {
    Button b = (Button) member(grabber, button);
    // dispatchEvent runs the button's action listeners at once on this thread, so their work is
    // done when click returns.
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
  }

  private String text(String field) throws Exception {
    return field(grabber, field).getText();
  }

  private static TextComponent field(ComicGrabber grabber, String name) throws Exception {
    return (TextComponent) member(grabber, name);
  }

  private static Object member(Object owner, String name) throws Exception {
    // getDeclaredField looks only at the object's own class, so the name must be a field declared
    // there.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  private static void assertSameBytes(File expected, File actual) throws Exception {
    assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
  }
}
