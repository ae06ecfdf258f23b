/*
 * Holds every image the UI uses, each loaded once during class initialisation from the
 * "/images/q/" resource path through the display dispatcher. Static getters hand out these shared
 * instances. The refreshing animation keeps twelve frames in each of two sizes and picks one from
 * the wall clock, so a caller that repaints regularly sees it animate without keeping any state.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class Icons {

  // Editors and dialogs
  private static final Image editorChooser = loadImage("editor-chooser");
  private static final Image editorFileChooser = loadImage("editor-filechooser");
  private static final Image editorMenuChooser = loadImage("editor-menuchooser-16x16");
  private static final Image editorOptions = loadImage("editor-options");
  private static final Image error = loadImage("error");
  private static final Image info = loadImage("info");
  private static final Image question = loadImage("question");
  private static final Image success = loadImage("success");
  private static final Image warning = loadImage("warning");
  private static final Image wizardStepUnselected = loadImage("wizard-steps-markers-unselected");
  private static final Image wizardStepSelected = loadImage("wizard-steps-markers-selected");

  private static final Image errorSmall = loadImage("error-small");
  private static final Image infoSmall = loadImage("info-small");
  private static final Image warningSmall = loadImage("warning-small");

  // Toolbar separators
  private static final Image toolbarSeparatorFixed = loadImage("toolbar-separator-fixed");
  private static final Image toolbarSeparatorStretching = loadImage("toolbar-separator-stretching");

  // Search
  private static final Image searchSearch = loadImage("searchForm-search");
  private static final Image searchClear = loadImage("searchForm-clear");
  private static final Image searchRegex = loadImage("searchForm-regex");

  // Refreshing
  private static final Image refreshing13Empty = loadImage("refreshing-13-empty");
  private static final Image refreshing16Empty = loadImage("refreshing-16-empty");
  /**
   * Both frame arrays must keep the same length, because currentFrameIndex takes its modulus from
   * the 13-pixel array for both sizes.
   */
  private static final Image[] refreshing13Frames = new Image[12];
  private static final Image[] refreshing16Frames = new Image[12];

  static {
    // Frame resource names end in 0 to 11, matching the array indexes.
    for (int i = 0; i < 12; i++) {
      refreshing13Frames[i] = loadImage("refreshing-13-" + i);
      refreshing16Frames[i] = loadImage("refreshing-16-" + i);
    }
  }

  public static Image getEditorChooser() {
    return editorChooser;
  }

  public static Image getEditorFileChooser() {
    return editorFileChooser;
  }

  public static Image getEditorMenuChooser() {
    return editorMenuChooser;
  }

  public static Image getEditorOptions() {
    return editorOptions;
  }

  public static Image getError() {
    return error;
  }

  public static Image getInfo() {
    return info;
  }

  public static Image getQuestion() {
    return question;
  }

  public static Image getSuccess() {
    return success;
  }

  public static Image getWarning() {
    return warning;
  }

  public static Image getWizardStepUnselected() {
    return wizardStepUnselected;
  }

  public static Image getWizardStepSelected() {
    return wizardStepSelected;
  }

  public static Image getErrorSmall() {
    return errorSmall;
  }

  public static Image getInfoSmall() {
    return infoSmall;
  }

  public static Image getWarningSmall() {
    return warningSmall;
  }

  public static Image getRefreshing13Empty() {
    return refreshing13Empty;
  }

  public static Image getRefreshing16Empty() {
    return refreshing16Empty;
  }

  /**
   * Calls that fall within the same 50 ms window return the same frame.
   */
  public static Image getRefreshing13Frame() {
    return refreshing13Frames[currentFrameIndex()];
  }

  public static Image getRefreshing16Frame() {
    return refreshing16Frames[currentFrameIndex()];
  }

  public static Image getToolbarSeparatorFixed() {
    return toolbarSeparatorFixed;
  }

  public static Image getToolbarSeparatorStretching() {
    return toolbarSeparatorStretching;
  }

  public static Image getSearchRegex() {
    return searchRegex;
  }

  /**
   * Runs from the static initialisers, so the first use of Icons loads every image and needs the
   * dispatcher to be available at that moment.
   */
  private static Image loadImage(String name) {
    return DisplayManager.getDispatcher().loadImage("/images/q/" + name);
  }

  // Animation frame advances every 50 ms
  private static int currentFrameIndex() {
    // Divides the time by 50 and masks off the sign bit so the cast to int cannot go negative,
    // then wraps by the frame count; at 1,000 ms this gives 20 % 12 = 8.
    return (int) ((System.currentTimeMillis() / 50) & 0x7FFFFFFF) % refreshing13Frames.length;
  }
}
