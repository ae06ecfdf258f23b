/*
 * Declares the string property branch.categoryOrder, whose value lists the fourteen branch
 * category keys once each, comma-separated; BranchTreeBuilder's static initializer reads it to set
 * each category's display order.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class BranchCategoryOrderOption extends @QPropDescS(
        key = "branch.categoryOrder",
        desc = "Use this option to change the order of the branch categories of the *Branches* view. The order is specified using a comma-separated list of following category keys where every category key must occur exactly once in the list:\n\n`commits, plugins, flowFeatures, flowHotfixes, flowReleases, flowSupports, localBranches, subtrees, remotes, tags, stashes, metaRefs, otherRefs, lostHeads`"
) StringProperty {
    BranchCategoryOrderOption() {
    }
}
