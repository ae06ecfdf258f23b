/*
 * Graph colorer that marks commits and edges lying outside the history reachable from a list of
 * ref keys. collectPairs first computes the commits reachable from those keys. It then adds the
 * layout cell of each unreachable commit to cells, and each edge from that cell to its children to
 * pairs. Edges to reachable children are skipped unless the child's id is itself one of the ref
 * keys.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class LaneGraphModel
extends AbstractGraphColorer {
    public LaneGraphModel(@NotNull AnchorSource anchorSource, @NotNull GraphRefColors graphRefColors, @NotNull ThemeColorProvider colorSettings, boolean enabled) {
        // Both fallback color suppliers yield the connector-unavailable color. The null checks run
        // only after super has already received the arguments.
        super(true, anchorSource, graphRefColors, colorSettings, enabled, () -> new GraphColors(colorSettings).getConnectorUnavailableColor(), () -> new GraphColors(colorSettings).getConnectorUnavailableColor());
        if (anchorSource == null) {
            LaneGraphModel.throwNotNull(0);
        }
        if (graphRefColors == null) {
            LaneGraphModel.throwNotNull(1);
        }
        if (colorSettings == null) {
            LaneGraphModel.throwNotNull(2);
        }
    }

    @Override
    protected void collectPairs(List refKeys, Set pairs, Set cells, @NotNull CommitGraph commitSelection) {
        if (commitSelection == null) {
            LaneGraphModel.throwNotNull(3);
        }
        // This copy serves only the ref-key membership test below. A separate copy is handed to
        // collectReachable.
        HashSet hashSet = new HashSet(refKeys);
        ReachableCommits reachableCommits = ReachableCommits.collectReachable(new HashSet(refKeys), commitSelection, false);
        for (CommitNode commit : (List<CommitNode>)commitSelection.getNodes()) {
            GraphLayoutNode cellStyle = commit.getLayoutInfo();
            if (reachableCommits.contains(commit)) continue;
            cells.add(cellStyle);
            for (GraphLayoutNode cellStyle2 : cellStyle.getChildren()) {
                CommitNode commit2 = (CommitNode)cellStyle2.getValue();
                // Example: unreachable commit U has children R, which is reachable and not a ref,
                // and K, which is reachable and listed in refKeys. U→R is skipped and U→K is
                // added. An unreachable child always yields a pair.
                if (reachableCommits.contains(commit2) && !hashSet.contains(commit2.getCommitId())) continue;
                pairs.add(new GraphNodePair(cellStyle, cellStyle2));
            }
        }
    }

    private static void throwNotNull(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 1: {
                args[0] = "1";
                break;
            }
            case 2: {
                args[0] = "2";
                break;
            }
            case 3: {
                args[0] = "3";
                break;
            }
            default: {
                args[0] = "0";
                break;
            }
        }
        String text = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(text);
    }
}
