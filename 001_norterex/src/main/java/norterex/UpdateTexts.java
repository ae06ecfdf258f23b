package norterex;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shared labels and texts for the update checks.
 */
public class UpdateTexts {

  /**
   * The menu label is the same text as checkNewVersionText, passed through UiStrings.ellipsize.
   */
  public static String checkNewVersionLabel() {
    return UiStrings.ellipsize("Check for New Version");
  }

  public static String checkNewVersionText() {
    return "Check for New Version";
  }

  /**
   * Lower case, because it is used inside a sentence.
   */
  public static String checkNewVersionTitle() {
    return "check for new versions";
  }

  /**
   * The label and text pair matches the new-version pair above.
   */
  public static String checkLatestBuildLabel() {
    return UiStrings.ellipsize("Check for Latest Build");
  }

  public static String checkLatestBuildText() {
    return "Check for Latest Build";
  }

  public static String downloadLatestBuildPrompt() {
    return "Do you want to check for the latest build?";
  }

  public static String latestBuildWarning() {
    return "The latest build may contain new features and bug fixes, but is less tested than the regular releases.";
  }

  public static String getLatestBuildButton() {
    return "Check";
  }

  public static String upgradeButton() {
    return "Upgrade";
  }

  public static String getTitle() {
    return "Update Check";
  }

  /**
   * The caller's format decides the locale and style of the date.
   */
  public static String lastCheckMessage(Date date, DateFormat format) {
    return "Last check: " + format.format(date);
  }
}
