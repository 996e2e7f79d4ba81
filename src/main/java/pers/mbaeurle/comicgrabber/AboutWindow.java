package pers.mbaeurle.comicgrabber;

import java.awt.Frame;

import pers.mbaeurle.window.TextFileDisplayWindow;

/** Shows the about text, read from about.txt in the working directory. */
public class AboutWindow extends TextFileDisplayWindow {

  public AboutWindow(Frame parent, boolean modal) {
    // If about.txt is missing, the window shows a not-found message instead.
    super(parent, modal, "About Comic Grabber", "about.txt");
    // The packed dialog fits only the empty text area.
    adjustSize(500, 340);
  }
}
