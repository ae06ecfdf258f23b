/*
 * Fixed English texts for the reset actions. The two localized names pass the base names through
 * UiStrings.ellipsize, and the title reuses getName.
 */
package norterex;

public class ResetTexts {

  public static String getName() {
    return "Reset";
  }

  public static String getLocalizedName() {
    return UiStrings.ellipsize(getName());
  }

  public static String getDescription() {
    return "Reset current branch (HEAD) to another commit.";
  }

  public static String getTitle() {
    return getName();
  }

  public static String getCaption() {
    return "Reset";
  }

  public static String getAdvancedLocalizedName() {
    return UiStrings.ellipsize(getAdvancedName());
  }

  public static String getKeepChangesDescription() {
    return "Reset current branch (HEAD) to another commit and keep the difference in Index or Working Tree.";
  }

  public static String getAdvancedShortName() {
    return "Reset Adv.";
  }

  /**
   * Private, reached only through getAdvancedLocalizedName.
   */
  private static String getAdvancedName() {
    return "Reset Advanced";
  }

}
