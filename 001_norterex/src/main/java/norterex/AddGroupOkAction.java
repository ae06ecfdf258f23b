/*
 * OK handler for adding a group. When resetCache runs, it creates a group named by the dialog's
 * entered text under the stored parent group, using the locator reached through the owning
 * action's repository filter.
 */
package norterex;

class AddGroupOkAction extends OptionHandler2 {

    final AddGroupDialog dialog;
    final ExpandableNode group;
    final AddGroupAction owner;

    AddGroupOkAction(AddGroupAction owner, AddGroupDialog dialog, ExpandableNode group) {
        this.owner = owner;
        this.dialog = dialog;
        this.group = group;
    }

    @Override
    protected void resetCache() {
        owner.repositoryFilter.getRepositoryLocator().addGroup(dialog.getGroupName(), group);
    }

}
