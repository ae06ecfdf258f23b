/*
 * Branch panel that shows the branch content for a repository and remembers the last selected
 * content per repository in a SnapshotCache. setContent rebuilds the view with
 * BranchesContentBuilder. It passes in the previous view, the shared tracker and any cached
 * content. Picking content goes through selectionHandler, which informs the comment model, shows
 * the branch and caches it. When the comment model reports a change, the shown content is
 * reselected and the panel refreshed synchronously through DisplayManager.syncExec.
 */
package norterex;

import java.util.Collections;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommentsDetailPanel extends BranchPanel {

	public static CommentsDetailPanel create(@NotNull final BranchRepoContext repoContext,
			@NotNull final ViewDependencies viewDependencies, @Nullable final FilterDelegate filterDelegate,
			@NotNull final BranchTreeBuilder treeBuilder, @NotNull final CommentModel commentModel,
			@NotNull final RefColorProvider colorProvider, @NotNull final SnapshotCache viewer) {

		assert repoContext != null;
		assert viewDependencies != null;
		assert treeBuilder != null;
		assert commentModel != null;
		assert colorProvider != null;
		assert viewer != null;

		return new CommentsDetailPanel(treeBuilder, repoContext, viewDependencies, filterDelegate, commentModel, colorProvider, viewer);
	}

	private final BranchRepoContext						repoContext;
	/**
	 * The same holder goes into every BranchesContentBuilder.create call, so whatever it holds
	 * outlives each rebuilt view.
	 */
	private final ObjectHolder							tracker = new ObjectHolder();
	private final CommentModel							commentModel;
	private final SnapshotCache							viewer;
	private final Consumer<BranchContent>	selectionHandler;
	@Nullable
	private BranchesContentBuilder						currentView;

	private CommentsDetailPanel(@NotNull final BranchTreeBuilder treeBuilder, @NotNull final BranchRepoContext repoContext,
			@NotNull final ViewDependencies viewDependencies, @Nullable final FilterDelegate filterDelegate,
			@NotNull final CommentModel commentModel, @NotNull final RefColorProvider colorProvider,
			@NotNull final SnapshotCache viewer) {

		super(treeBuilder, viewDependencies, filterDelegate, colorProvider);

		assert treeBuilder != null;
		assert repoContext != null;
		assert viewDependencies != null;
		assert commentModel != null;
		assert colorProvider != null;
		assert viewer != null;

		this.repoContext = repoContext;
		this.commentModel = commentModel;
		this.viewer = viewer;

		// Caches the content under content.getSource(), so a later setContent for those paths gets
		// it back from the viewer.
		this.selectionHandler = (final BranchContent content) -> {
			commentModel.selectItem(content);
			setBranch(content);
			viewer.put(content.getSource(), content);
		};

		// Changes are ignored while no branch is shown; otherwise the model is given the current
		// content again before the refresh.
		commentModel.setHandler((final Object change) -> {
			final BranchContent current = currentBranch();
			if (current != null) {
				DisplayManager.syncExec(() -> {
					commentModel.selectItem(current);
					refresh();
				}, this);
			}
		});
	}

	@Override
	public boolean isCurrent(@Nullable final BranchContent branch) {
		// Reports every branch, even null, as current.
		return true;
	}

	public void setContent(@Nullable final RepoPaths paths, @Nullable final LogQueryContext context) {

		// Without paths the view is dropped but the cache is left untouched.
		if (paths == null) {
			setBranch(null);
			this.currentView = null;
			return;
		}
		// Paths without a query context also clear the cached content for those paths.
		if (context == null) {
			this.viewer.put(paths, null);
			setBranch(null);
			this.currentView = null;
			return;
		}
		final boolean includeAll = context.isIncludeAll();
		final BranchContent content = this.viewer.get(paths);
		// The previous view is handed in along with the cached content for these paths, which may
		// be null.
		this.currentView = BranchesContentBuilder.create(paths, this, this.commentModel, this.repoContext.getLockStore(),
				this.tracker, this.currentView, content, this.selectionHandler,
				context.getBranchStatusInfo(), context.getSelected(),
				context.getLabels(), context.getHidden(), includeAll);
	}

	public void installDropSupport(final DropMenuBuilder c, final LogWindowSelection commitSelection,
			final ActionContext3 actionContext) {

		// Only BranchNode values can be dragged. Non-branch refs qualify only while
		// ALL_REFS_DRAG_PROPERTY is set; anything else returns null.
		setTreeRenderer((final Object value) -> {
			if ((value instanceof BranchNode)) {
				final BranchNode branchNode = (BranchNode) value;
				if (DropMenuBuilder.ALL_REFS_DRAG_PROPERTY.getValueSynchronized() || branchNode.getState().isBranch()) {
					return Collections.singletonList(branchNode);
				}
			}
			return null;
		});

		// The drop handler is installed through setSorter.
		setSorter(new CommentDropHandler(c, commitSelection, actionContext));
	}
}
