/*
 * Static captions, hints and help texts for the external tools settings page. Each method returns
 * a literal, except getDefaultShortcut, which joins the command and arguments captions from
 * ExternalToolMessages.
 */
package norterex;

/**
 * <p>UI texts of the external tools settings.</p>
 */
@SuppressWarnings("WeakerAccess")
public final class ToolStrings {

  public static String getNameTitle() {
    return "Name";
  }

  public static String getAppliesToTitle() {
    return "Applies To";
  }

  public static String getDefaultShortcut() {
    // Places " + " between the two captions and adds nothing before or after them.
    return ExternalToolMessages.commandCaption() + " + " + ExternalToolMessages.argumentsCaption();
  }

  public static String getAcceleratorTitle() {
    return "Accelerator";
  }

  public static String getDescription() {
    return "Define external tools which will show up in the Tools menu. " +
           "Those marked with a leading * in front of the name can be used by the Open command.";
  }

  public static String getNameHint() {
    return "Please enter the name for this command.";
  }

  public static String getPatternHint() {
    return "Please enter the file pattern defining for which files this command should be available. " +
           "Use '*' to match all files.";
  }

  public static String getToolsMenuTitle() {
    return "Tools";
  }

  public static String getWildcardHelp() {
    return "Valid wildcards are ?\u00a0(one arbitrary character) and *\u00a0(any number of arbitrary characters). " +
           "Separate multiple patterns by comma. Example:\u00a0*.txt,\u00a0*.html";
  }
}
