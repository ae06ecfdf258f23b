/*
 * Answers the replace-message dialog for AmendMessageLoader and holds the HEAD message to apply.
 */
package norterex;

class ReplaceMessageOption extends OptionHandler2 {
  final OptionDialog dialog;
  final String headMessage;
  final AmendMessageLoader owner;

  ReplaceMessageOption(AmendMessageLoader owner, OptionDialog dialog, String headMessage) {
    this.owner = owner;
    this.dialog = dialog;
    this.headMessage = headMessage;
  }

  @Override
  public void handleOption(int confirmed) {
    // Stored whichever button was chosen: ticking "Never replace" turns the warning flag off, so
    // later loads keep an entered message without asking.
    this.owner.options.setFlag("commit.amend.replaceWarning", !this.dialog.isCheckBoxChecked());
    super.handleOption(confirmed);
  }

  @Override
  protected void resetCache() {
    this.owner.setMessage(this.headMessage);
  }
}
