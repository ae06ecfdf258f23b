/*
 * Static methods returning fixed English label strings for the settings UI. The two WithMnemonic
 * variants pass their base label through UiStrings.ellipsize instead of repeating the text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SettingsLabels {

  public static String getSettingsTitle() {
    return "Settings";
  }

  public static String getSettingsTitleWithMnemonic() {
    // Built from getSettingsTitle, so changing the title changes both strings.
    return UiStrings.ellipsize( getSettingsTitle() );
  }

  public static String getTabSizeLabel() {
    return "Tab Size";
  }

  public static String getFontFamilyLabel() {
    return "Font Family";
  }

  public static String getFontSizeLabel() {
    return "Font Size";
  }

  public static String getShowWhitespacesLabel() {
    return "Show Whitespaces";
  }

  public static String getPreviewLabel() {
    return "Preview";
  }

  public static String getFontSizeLowercaseLabel() {
    return "font size";
  }

  public static String getSyntaxLanguageWithMnemonic() {
    // Built from getSyntaxLanguageLabel in the same way as the settings title variant.
    return UiStrings.ellipsize( getSyntaxLanguageLabel() );
  }

  @NotNull
  public static String getSyntaxLanguageLabel() {
    return "Syntax Language";
  }

  public static String getRememberAsDefaultLabel() {
    return "Remember as Default";
  }

  public static String getShowLineNumbersLabel() {
    return "Show Line Numbers";
  }

}
