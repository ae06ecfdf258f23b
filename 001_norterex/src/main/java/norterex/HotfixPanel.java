/*
 * Offers the finish-hotfix action for branches the flow config recognises as hotfix branches. When
 * the selection is not a single ref it shows a branch picker; with a single ref it opens the
 * finish dialog directly. The dialog gets a commit/tag message panel, the flow config, whether the
 * flow branches exist in the Git repository, and this action's message buffer, and is handed a
 * FinishHotfixTask that runs the finish.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Action for finishing a gitFlow hotfix */
public final class HotfixPanel extends FlowBranchAction {
	/**
	 * Created once per action and passed to every finish dialog this action opens, so those
	 * dialogs share one holder.
	 */
	private final ObjectHolder messageBuffer;

	public HotfixPanel( @NotNull ActionContext2 actionContext, @NotNull ActionOptions actionOptions, boolean alwaysEnabled ) {
		super( true, true, alwaysEnabled, actionContext, actionOptions );
		this.messageBuffer = new ObjectHolder();
	}

	@Override
	protected boolean isApplicableTo( @NotNull CommitRef3 branch, @NotNull GitFlowConfig flowConfig ) {
		return flowConfig.isHotfix( branch );
	}

	@Override
	protected void performAction( @NotNull CommitRef3 branch, @NotNull RepositoryActionContext repositoryContext ) {
		if ( !repositoryContext.getBranchNode().isSingleRef() ) {
			(new HotfixBranchPicker( this, repositoryContext.getRepositories(), this.repositoryModel )).show();
		} else {
			RepositoryInfo repository = repositoryContext.getRepository();
			BranchNode branchNode = repositoryContext.getBranchNode().firstRef();
			CommitRef3 branch1 = branchNode.getState();
			// The single selected ref must be the same branch the action was invoked for.
			Assertions.assertTrue( branch1.equals( branch ) );
			this.openHotfixView( repository, branch1, branchNode.getName() );
		}
	}

	void openHotfixView( @NotNull RepositoryInfo repository, CommitRef3 branch, @Nullable String name ) {
		GitFlowConfig flowConfig = repository.getFlowConfig();
		// A repository without a flow configuration makes this method return without showing a
		// dialog.
		if ( flowConfig != null ) {
			ShellScope scope = this.repositoryModel.getShellScope();
			CommitMessagePanel commitPanel =
				CommitMessagePanel.create( "Commit/Tag Message", repository, new LogMessageSelector( repository, repositoryModel.getCacheProvider(),
																										options ), options, scope );
			boolean hasBranches = GitFlowConfig.hasBranchesIn( flowConfig, repository.getGitRepo() );
			final HotfixFinishDialog dialog =
				new HotfixFinishDialog( branch, messageBuffer, hasBranches, flowConfig, commitPanel, name, options.getPreferences(),
												options.getEditorPair().getFirst(), scope );
			dialog.show( new FinishHotfixTask( this, dialog, repository, flowConfig, branch ) );
		}
	}
}
