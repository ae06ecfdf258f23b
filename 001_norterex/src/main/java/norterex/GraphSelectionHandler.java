/*
 * Presenter that, when a graph is set, pushes the chosen commit graph into the GraphController's
 * side panels, filter strip and selection model. isGraphSet marks revealed entries as pending on
 * the view while setGraph runs, and the setGraph callback updates the panels. Afterwards it fills
 * or clears the node selection and the info panel.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Applies a log selection to the owner's side panels. Those panels must already be built by
 * GraphTab.createControl and attach.
 */
class GraphSelectionHandler extends LogGraphPresenter {
    /**
     * The acceptor that GraphController passes last. It is told about each non-null commit after a
     * successful set.
     */
    final NodeAcceptor selectionModel2;
    final GraphController owner;

    GraphSelectionHandler(GraphController owner, boolean fileMode, RootSetHolder graphData, WorkingTreeIndexState options, LogGraphFilter graphSource, RefLogPanelModel graphView, RevisionCache revisionCache, GraphSettings graphSettings, boolean flag, Function function, LogUpdateExtra updateExtra, NodeAcceptor nodeAcceptor, ChangeRegistry changeRegistry, StatLogger statLogger, GravatarCache gravatarCache, RepositoryClientFactory clientFactory, Executor executor, EdtExecutor dispatcher, NodeAcceptor selectionModel) {
        super(fileMode, graphData, options, graphSource, graphView, revisionCache, graphSettings, flag, function, updateExtra, nodeAcceptor, changeRegistry, statLogger, gravatarCache, clientFactory, executor, dispatcher);
        this.owner = owner;
        selectionModel2 = selectionModel;
    }

    @Override
    protected boolean isGraphSet(@Nullable CommitGraph commit, @Nullable GraphSource source, @Nullable Revelation revelation) {
        // Precondition: commit and source are both null, or both are present and in the same
        // repository location.
        Assertions.assertTrue(commit == null && source == null || commit != null && source != null && FilePath.isSameLocation(commit.getRepository(), source.getRepository()));

        final RepositoryInfo repository;
        final LogQueryContext queryContext;
        final SourceSelection sourceSelection;
        // The repository, query context and source selection are captured here for the callback
        // and the later steps. All three are null when source is null.
        if (source != null) {
            repository = source.getRepository();
            queryContext = source.getQueryContext();
            sourceSelection = SourceSelection.fromProvider(source.getRepository());
        } else {
            repository = null;
            queryContext = null;
            sourceSelection = null;
        }

        // The pending keys are the revelation's entries, or empty when there is no revelation. The
        // finally block resets them to empty whatever setGraph returns or throws.
        final Set set = new HashSet<>();
        if (revelation != null) {
            set.addAll(revelation.getEntries());
        }
        owner.graphView.setPendingKeys(set);

        try {
            // The callback updates the banner (general log only), the filter strip, the warning
            // panel and the LFS panel, then flushes pending paints of the panel host through
            // update().
            final SetState result = setGraph(commit, state -> {
                if (owner.extraFilterSection != null) {
                    owner.extraFilterSection.setRepository(repository);
                }
                owner.highlightHandler.setSelection(commit);
                owner.commitDetailsHandler.setSelection(commit);
                // The LFS states come from the commit's working tree selector, reached through two
                // NullableValue.map steps.
                owner.pathSetFilter.setLfsStates(NullableValue.map(
                        NullableValue.map(commit, (Function<CommitGraph, RefSelector>) graphCommit -> graphCommit.getWorkingTree()),
                        (Function<RefSelector, Set>) selector -> selector.getLfsStates()));

                owner.panelHost.getComposite().update();
                return true;
            });
            // notSet returns false before any of the selection changes below. Any result other
            // than set or notSet still updates the filter strip selection.
            if (result == SetState.notSet) {
                return false;
            }
            if (result != SetState.set) {
                owner.highlightHandler.setSelection(commit);
            }
        } finally {
            owner.graphView.setPendingKeys(Collections.emptySet());
        }
        // From this point on the method returns true.
        if (commit != null) {
            selectionModel2.accepts(commit, true);
            // selectionModel2 accepts the commit first. nodeSelection then shows the commit's
            // repository with the query context captured from source.
            owner.nodeSelection.setContent(commit.getRepository(), queryContext);
            if (owner.infoPanel != null) {
                owner.infoPanel.selectRepository(sourceSelection);
            }
        } else {
            // The casts select the RepoPaths and LogQueryContext overload of setContent for the
            // null case.
            owner.nodeSelection.setContent((RepoPaths) null, (LogQueryContext) null);
            if (owner.infoPanel != null) {
                owner.infoPanel.selectRepository(null);
            }
        }
        return true;
    }
}
