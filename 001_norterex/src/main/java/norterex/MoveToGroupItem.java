package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Moves the selected repositories, and any selected groups, into one group; a null group moves
 * them to the top level.
 */
class MoveToGroupItem extends Action {

    MoveToGroupItem(@Nullable ExpandableNode group, RepositoryGroupSelection selection, RepositoryLocator groupManager) {
        this.group = group;
        this.selection = selection;
        this.groupManager = groupManager;

        setText(group != null ? MoveToMenuBuilder.groupLabel(group, groupManager) : "No Group");
        refreshState();
    }

    @Override
    protected boolean isEnabled() {
        // A group can't be moved into itself or below one of its own subgroups.
        if (group != null) {
            for (ExpandableNode selectedGroup : (Set<ExpandableNode>) selection.groups) {
                if (selectedGroup == group || groupManager.getGroupPath(group).contains(selectedGroup)) {
                    return false;
                }
            }
        }

        // Enabled as long as something is not in the target group yet.
        for (NamedNode item : (Set<NamedNode>) selection.repositories) {
            if (groupManager.getGroup(item) != group) {
                return true;
            }
        }
        for (NamedNode item : (Set<NamedNode>) selection.groups) {
            if (groupManager.getGroup(item) != group) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void execute() {
        groupManager.moveToGroup(selection.repositories, selection.groups, group);
    }

    @Nullable
    private final ExpandableNode group;
    private final RepositoryGroupSelection selection;
    private final RepositoryLocator groupManager;

}
