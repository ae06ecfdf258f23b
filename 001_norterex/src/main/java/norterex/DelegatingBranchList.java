/*
 * Branch name filter whose branches come from a BranchContent's ref list, with each node's state
 * read as a CommitRef3. A null source gives no branches and no current branch.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DelegatingBranchList extends BranchNameFilter
{
    final BranchContent source;

    DelegatingBranchList(BranchPanel branchPanel, BranchContent source) {
        this.source = source;
    }

    @NotNull
    @Override
    protected Collection<CommitRef3> getBranches2() {
        List<CommitRef3> refs = new ArrayList<>();
        if (source != null) {
            // A fresh list is built on each call, so results follow the source's current ref list.
            for (BranchNode node : (List<BranchNode>) source.getRefList()) {
                refs.add(node.getState());
            }
        }
        return refs;
    }

    @Nullable
    @Override
    protected CommitRef3 getCurrentBranch() {
        if (source != null) {
            for (BranchNode node : (List<BranchNode>) source.getRefList()) {
                // The first flagged node counts as current; later flagged nodes are ignored.
                if (node.isFlagged()) {
                    return node.getState();
                }
            }
        }
        return null;
    }
}
