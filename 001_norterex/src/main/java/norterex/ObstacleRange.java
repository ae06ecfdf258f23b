/*
 * Pairs an owner layout with a member list that starts empty.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class ObstacleRange {

    public final LayoutInfo owner;

    public final List<LayoutInfo> members;

    ObstacleRange(LayoutInfo owner) {
        this.owner = owner;
        this.members = new ArrayList<>();
    }

}
