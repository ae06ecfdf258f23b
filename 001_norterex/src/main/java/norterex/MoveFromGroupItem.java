package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves one selected group, with everything in it, below another group; a null group moves it to
 * the top level.
 */
class MoveFromGroupItem extends Action {

    MoveFromGroupItem(MoveToMenuBuilder owner, @Nullable ExpandableNode group, @NotNull ExpandableNode container) {
        this.owner = owner;
        this.group = group;
        this.container = container;

        setText(group != null ? MoveToMenuBuilder.groupLabel(group, owner.groupManager) : "No Group");
        refreshState();
    }

    @Override
    protected boolean isEnabled() {
        // Disabled for the group's current parent, the group itself and its own subgroups.
        if (group == container || owner.groupManager.getGroup(container) == group) {
            return false;
        }
        return group == null || !owner.groupManager.getGroupPath(group).contains(container);
    }

    @Override
    protected void execute() {
        owner.groupManager.moveGroup(container, group);
    }

    final MoveToMenuBuilder owner;
    @Nullable
    private final ExpandableNode group;
    @NotNull
    private final ExpandableNode container;

}
