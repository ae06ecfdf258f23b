package norterex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Ref sets of commits, as the external tool entries of a commit menu take them.
 */
final class CommitIdSets
{
    /**
     * One entry per commit: the list of refs that point at it. Commits with equal ref lists share
     * one entry.
     */
    @NotNull
    static Set of(@NotNull List commits)
    {
        // A LinkedHashSet keeps first-occurrence order and drops equal ref lists.
        final Set result = new LinkedHashSet();
        for (final Object commit : commits)
        {
            // Every element must be a CommitNode, otherwise a ClassCastException is thrown.
            result.add(((CommitNode) commit).getBranchRows());
        }
        return result;
    }
}
