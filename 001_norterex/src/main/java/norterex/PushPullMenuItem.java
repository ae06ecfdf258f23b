/*
 * Menu entry that writes one push/pull order into the owner's sync settings and then refreshes the
 * owner's icon and description.
 */
package norterex;

class PushPullMenuItem extends Action {
  private final boolean pushFirst;
  final SyncRepositoriesAction owner;

  protected PushPullMenuItem(SyncRepositoriesAction owner, String title, boolean pushFirst) {
    this.owner = owner;
    super(title);
    this.pushFirst = pushFirst;
    this.setEnabled(true);
    this.setSelectable(true);
    // Shown as selected when the stored order equals this item's order.
    this.setSelected(owner.settings.isPushFirst() == pushFirst);
  }

  @Override
  protected void execute() {
    this.owner.settings.setPushFirst(this.pushFirst);
    this.owner.refreshView();
  }
}
