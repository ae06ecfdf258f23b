/*
 * Builds the Move To submenu for a selection of repositories and groups. buildMenu converts a list
 * selection into a RepositoryGroupSelection, createMoveItems picks items by the shape of the
 * selection, and buildMenuFor adds them, turning null entries into separators. When no items
 * result, no submenu is added. groupLabel indents a group's label by the length of its path.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MoveToMenuBuilder {

    public MoveToMenuBuilder(@NotNull RepositoryLocator groupManager, @NotNull ShellScope parent) {
        this.groupManager = groupManager;
        this.parent = parent;
    }

    public void buildMenu(RepositoryListSelection selection, MenuBuilder builder) {
        // The selection is copied into new sets, so the menu items keep the state it had when the
        // menu was built.
        buildMenuFor(new RepositoryGroupSelection(selection.getRefs(), selection.getContainers()), builder);
    }

    public void buildMenuFor(RepositoryGroupSelection selection, MenuBuilder builder) {
        List<Action> moveToSubItems = createMoveItems(selection);
        if (moveToSubItems.isEmpty()) {
            return;
        }

        MenuBuilder moveToMenu = builder.addTranslatedSubmenu("Move To");
        for (Action item : moveToSubItems) {
            if (item != null) {
                moveToMenu.add(item);
            } else {
                moveToMenu.markSeparatorNeeded();
            }
        }
    }

    @NotNull
    private List<Action> createMoveItems(RepositoryGroupSelection selection) {
        int countRepositories = selection.repositories.size();

        ExpandableNode container = (ExpandableNode) CollectionUtils.getSingleOrNull(selection.groups);

        // Groups are ordered by natural comparison of their names, and null entries are ordered by
        // compareNullity.
        List<ExpandableNode> groups = groupManager.getGroupTree(
                (Comparator<ExpandableNode>) (expandableNode, t1) -> (expandableNode == null || t1 == null)
                        ? Comparators.compareNullity(expandableNode, t1)
                        : Comparators.naturalCompare(expandableNode.getName(), t1.getName())
        );
        List<Action> moveToSubItems = new ArrayList<>();
        // Repositories with no single container get one item per group, one item with a null
        // target, a separator and then New Group. For 3 groups that is 6 entries.
        if (countRepositories > 0 && container == null) {
            for (ExpandableNode group : groups) {
                moveToSubItems.add(new MoveToGroupItem(group, selection, groupManager));
            }
            moveToSubItems.add(new MoveToGroupItem(null, selection, groupManager));

            moveToSubItems.add(null);

            moveToSubItems.add(new MoveToNewGroupItem(this, selection, parent));
        } else if (countRepositories == 0 && container != null) {
            for (ExpandableNode group : groups) {
                moveToSubItems.add(new MoveFromGroupItem(this, group, container));
            }
            moveToSubItems.add(new MoveFromGroupItem(this, null, container));
        }

        return moveToSubItems;
    }

    static String groupLabel(@NotNull ExpandableNode group, @NotNull RepositoryLocator groupManager) {
        StringBuilder prefix = new StringBuilder();
        // Two spaces are added per path element, so a path of two entries gives "    Group
        // 'Docs'".
        for (ExpandableNode ignored : (List<ExpandableNode>) groupManager.getGroupPath(group)) {
            prefix.append("  ");
        }
        prefix.append("Group '");
        prefix.append(group.getName());
        prefix.append("'");

        return prefix.toString();
    }

    final RepositoryLocator groupManager;
    private final ShellScope parent;

}
