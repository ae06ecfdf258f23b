package norterex;

/**
 * Option dialog that accepts only the window-title component kind.
 */
class WindowTitleAbortPrompt extends OptionDialog {
  WindowTitleAbortPrompt(String helpId, String title, String prompt, String description, String yesText, boolean orientation, ShellScope scope) {
    super(helpId, title, prompt, description, yesText, orientation, scope);
  }

  /**
   * Any other component kind is rejected.
   */
  @Override
  protected boolean canAddUniqueItem(ComponentKind type) {
    return (type == ComponentKind.windowTitle);
  }
}
