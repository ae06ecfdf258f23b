/*
 * Base for commit-picking actions, which the options describe as Cherry-Pick and Revert, in a
 * single-commit or a range variant chosen by the singleCommit flag. canRun gates on the repository
 * state, the two pick options and the grouped commit selection. execute first refuses a working
 * tree with unknown status or local changes, then hands either the whole selection to pickCommits
 * or the first commit plus the graph selection to pickCommit. Subclasses supply only those two
 * abstract methods, because canRun and execute are final.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPickCommitAction extends RefTypeAction {

	/**
	 * Both options are static, so every subclass shares one setting, and each is read anew on
	 * every canRun or execute call rather than cached.
	 */
	private static final BooleanProperty allowInRebasing = new PickInRebasingOption();

	private static final BooleanProperty allowDirtyWt = new PickAllowDirtyWtOption();

	private final RevisionViewModel navigator;
	private final boolean singleCommit;
	private final String operationName;
	private final String operationLabel;
	
	protected abstract void pickCommit(@NotNull RepositoryInfo repo, @NotNull Sha1Digest commitId, @NotNull List commits, @NotNull ActionContext ctx);

	protected abstract void pickCommits(@NotNull RepositoryInfo repo, @NotNull List commits, @NotNull ActionContext ctx);

	protected AbstractPickCommitAction(RevisionViewModel navigator, boolean singleCommit, String operationName, String operationLabel) {
		super(navigator, ViewSection.history, ViewSection.refs, ViewSection.reflog);
		
		this.navigator = navigator;
		this.singleCommit = singleCommit;
		this.operationName = operationName;
		this.operationLabel = operationLabel;
	}
	
	@Override
	protected final boolean canRun(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		if(!super.canRun(repoCtx, ctx))
			return false;

		RepositoryState state = repoCtx.getRepository().getRepoState();
		if(state != RepositoryState.NORMAL) {
			// Outside NORMAL state only REBASING can pass, and only with the option on; the commit
			// selection is not consulted on this path.
			return allowInRebasing.getValueSynchronized() && state == RepositoryState.REBASING;
		}

		List commits = getCommits(repoCtx.getTreeOptions());
		if(commits.isEmpty())
			return false;
		
		// range pick is always possible
		if(!singleCommit)
			return true;
		
		// Single-commit mode needs exactly one grouped commit and a non-empty graph selection,
		// which execute then asserts and passes on as the selected commits.
		return commits.size() == 1 && repoCtx.getGraphOptions().getItems().size() > 0;		
	}
	
	@Override
	protected final void execute(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		RefSelector stats = repoCtx.getStatusCounts();		
		// && binds tighter than ||, so missing or empty status counts always block the pick, while
		// local changes block it only when allowDirtyWt is off.
		if(stats == null || stats.isEmpty() || stats.hasLocalChanges() && !allowDirtyWt.getValueSynchronized()) {
			MessageDialogs.showWarningLater(
				"stdPickCommitWtDirty",
				operationName,
				"The working tree contains local changes.",
				"Commit or stash local changes before " + operationLabel + '.',
				false,
				getErrorHandler());
			
			// After the warning, the view switches to the working-tree section and the pick is
			// skipped.
			navigator.setMode(ViewSection.wt, null);
			return;
		}

		RepositoryInfo repo = repoCtx.getRepository();
		List commits = getCommits(repoCtx.getTreeOptions());

		if(!singleCommit) {
			pickCommits(repo, commits, ctx);
			
		} else {
			List selectedCommits = repoCtx.getGraphOptions().getItems(); 
			Assertions.assertTrue(selectedCommits.size() > 0);
			
			pickCommit(repo, Assertions.requireNotNull(((CommitNode)commits.getFirst()).getCommitId()), selectedCommits, ctx);
		}
	}
	
	private List getCommits(CommitListState treeOptions) {
		return treeOptions.listGrouped(false, true);
	}
	
}
