/*
 * Menu item that opens an AddGroupDialog with no parent group and hands it a CreateGroupAction,
 * which creates the group and moves the selection into it.
 */
package norterex;

class MoveToNewGroupItem extends Action {

    MoveToNewGroupItem(MoveToMenuBuilder owner, RepositoryGroupSelection selection, ShellScope parent) {
        this.owner = owner;
        this.selection = selection;
        this.parent = parent;

        setText(UiStrings.ellipsize("New Group"));
        // This runs after the fields are set, since isEnabled reads selection.
        refreshState();
    }

    @Override
    protected boolean isEnabled() {
        return selection.repositories.size() + selection.groups.size() > 0;
    }

    @Override
    protected void execute() {
        AddGroupDialog addGroupDialog = new AddGroupDialog(null, owner.groupManager, parent);
        addGroupDialog.show(new CreateGroupAction(this, addGroupDialog));
    }

    final RepositoryGroupSelection selection;
    final MoveToMenuBuilder owner;
    private final ShellScope parent;

}
