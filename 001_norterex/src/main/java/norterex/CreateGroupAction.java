/*
 * OK handler for the New Group menu item. It reads the dialog's name, then in one runReadOnly
 * block it creates a top-level group (parent null) and moves the item's selected repositories and
 * groups into that group.
 */
package norterex;

class CreateGroupAction extends OptionHandler2 {

    final AddGroupDialog dialog;
    final MoveToNewGroupItem item;

    CreateGroupAction(MoveToNewGroupItem item, AddGroupDialog dialog) {
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    protected void resetCache() {
        String name = dialog.getGroupName();
        item.owner.groupManager.runReadOnly(() -> {
            ExpandableNode newGroup = item.owner.groupManager.addGroup(name, (ExpandableNode) null);
            item.owner.groupManager.moveToGroup(item.selection.repositories, item.selection.groups, newGroup);
        });
    }

}
