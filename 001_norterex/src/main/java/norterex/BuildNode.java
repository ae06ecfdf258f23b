/*
 * Per-commit node that SubtreeGraphBuilder links and relinks through its upstream, downstream and
 * successor lists. visited and order record whether addNode has handled it, and in which sequence.
 * markedCommits carries tracked commit ids along to the node that finally reports them.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class BuildNode extends SubtreeNode {

    final List upstream = new ArrayList<>();
    final ListSet downstream = new ListSet();
    final List successors = new ArrayList<>();

    @Nullable
    Set markedCommits;

    @Nullable
    BuildNode primary;

    protected Connector[] connectors;
    boolean visited;
    int order;

    public BuildNode(Sha1Digest nodeId) {
        super(nodeId);
    }

}
