/*
 * Matches the editor items that report themselves modified and focuses them; the group is
 * refreshed once on construction.
 */
package norterex;

public final class ExpandAllAction extends GroupListenerBase {
  public ExpandAllAction(TextPane model) {
    super(model);
    this.refreshGroup();
  }

  @Override
  protected boolean matchesItem(TextEditor item) {
    return item.isModified();
  }

  @Override
  protected void processItem(TextEditor item) {
    item.focus();
  }
}
