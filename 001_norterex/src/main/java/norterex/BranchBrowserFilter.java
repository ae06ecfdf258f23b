package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Filters contents of branch browser tree
 * using passed text patterns typically specified by the user via the GUI.
 *
 * @see HierarchyMatchFunction
 */
@SuppressWarnings("Convert2Diamond")
class BranchBrowserFilter extends HierarchyMatchFunction {
    /**
     * Matching is case-insensitive and tests whether the text occurs anywhere in the label.
     */
    private final PatternFactory patternFactory = SearchPatterns.exact;
    final ContentSink owner;

    BranchBrowserFilter(ContentSink browser) {
        owner = browser;
    }

    /** Creates the predicate with the pattern factory. */
    @Override
    @NotNull
    public Predicate createPredicate(@NotNull String text) {
        Predicate predicate = patternFactory.createPattern(text);
        return predicate;
    }

    /**
     * Retrieves the label of the displayed text for that node.
     */
    @SuppressWarnings({"JavaDoc", "SpellCheckingInspection"})
    protected String getNodeLabel(@NotNull BranchTreeNode node) {
        // contentProvider is set in createControl, so labels are only available after the control
        // exists.
        return owner.contentProvider.getBranchLabel(node);
    }

    @Override
    protected void collectNodesInto(AbstractNodeTree tree, Set svnTreeNodes, List hgTreeNodes){
        // Visible nodes are offered, plus the direct children of visible category and
        // literal-entry nodes. This makes one level below such nodes searchable.
        List visibleNodes = tree.getVisibleNodes();
        addUnique(visibleNodes,hgTreeNodes,svnTreeNodes);
        for (BranchTreeNode node : (List<BranchTreeNode>)visibleNodes) {
            ColumnRendererFactory item = node.getItem();
            if(item instanceof NodeRef || item instanceof LiteralBranchEntry){
                addUnique(node.getChildren(),hgTreeNodes,svnTreeNodes);
            }
        }
    }

    /** @see #getNodeLabel(BranchTreeNode) */
    @Override
    protected String extractText(@NotNull Object node) {
        return getNodeLabel((BranchTreeNode)node);
    }

}
