package norterex;

import org.jetbrains.annotations.NotNull;

final class RebaseSelectionPolicy extends AbstractGraphColorScheme {

    private final RebaseSelectionState selectionState;

    public RebaseSelectionPolicy(@NotNull RebaseSelectionState state, @NotNull CommitSelectionListener selectionListener, @NotNull ThemeColorProvider colorProvider) {
        super(selectionListener, colorProvider);
        this.selectionState = state;
    }

    @Override
    protected void onSelectionChanged(@NotNull CommitGraph commitGraph) {
        // The new graph is set as the context before update, so the state is recomputed against
        // that graph.
        selectionState.setContext(commitGraph);
        selectionState.update();
    }

    @Override
    protected boolean isSelectedEdge(GraphLayoutNode source, GraphLayoutNode target) {
        return source != null && target != null ? selectionState.isCandidate((CommitNode)source.getGraph()) && selectionState.isCandidate((CommitNode)target.getGraph()) : false;
    }

    @Override
    protected boolean isHighlightedEdge(GraphLayoutNode source, GraphLayoutNode target) {
        return source != null && target != null ? selectionState.isInRange((CommitNode)source.getGraph()) && selectionState.isInRange((CommitNode)target.getGraph()) : false;
    }

    @Override
    protected boolean isSelectedNode(GraphLayoutNode graphModel) {
        return graphModel != null && selectionState.isCandidate((CommitNode)graphModel.getGraph());
    }

    @Override
    protected boolean isHighlightedNode(GraphLayoutNode graphModel) {
        return graphModel != null && selectionState.isInRange((CommitNode)graphModel.getGraph());
    }
}
