/*
 * Holds groups of member layouts, each keyed by its owner's start row. addMember looks a group up
 * by row and creates it when missing, so it makes at most one group per row; repeated members are
 * skipped. membersInRange joins the members of every group whose owner row lies in an inclusive
 * range and returns an immutable empty list when none match.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GroupIndex {

    private final List<ObstacleRange> groups = new ArrayList<>();

    public void addMember(@NotNull LayoutInfo vertex, @NotNull LayoutInfo member) {
        ObstacleRange group = findGroup(vertex.getStartRow());
        if (group == null) {
            group = new ObstacleRange(vertex);
            this.groups.add(group);
        }

        if (!group.members.contains(member)) {
            group.members.add(member);
        }
    }

    public boolean hasGroup(int y) {
        return findGroup(y) != null;
    }

    @NotNull
    public List<LayoutInfo> membersInRange(int rowFrom, int rowTo) {
        List<LayoutInfo> res = null;
        for (ObstacleRange group : groups) {
            int y = group.owner.getStartRow();
            if (rowFrom <= y && y <= rowTo) {
                if (res == null) {
                    res = new ArrayList<>();
                }
                res.addAll(group.members);
            }
        }

        return res != null ? res : Collections.emptyList();
    }

    /**
     * This is the live list, so changes made through it alter the index.
     */
    List<ObstacleRange> getGroups() {
        return groups;
    }

    @Nullable
    private ObstacleRange findGroup(int y) {
        for (ObstacleRange group : groups) {
            if (group.owner.getStartRow() == y) {
                return group;
            }
        }
        return null;
    }

}
