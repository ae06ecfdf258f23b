/*
 * Acts both as a stash-all action and as a submenu provider. Running it checks the current
 * repository and stashes everything, passing the first editor's window placement to
 * StashActions.stashAll. fillMenu lists three jobs, all bound to the context given at
 * construction. The first is the supplied stash-selection action; after a separator come a quick
 * stash-all and a newly created stash-selection action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class StashMenuAction extends RepositoryActionBase implements RunnableHost {
	private final StashSelectionAction stashSelectionAction;
	private final StashOptions stashSettings;
	/**
	 * This context is captured at construction and used for every menu job, not the context passed
	 * to runFor.
	 */
	private final RepositoryActionContext selection;

	public StashMenuAction(@NotNull StashSelectionAction stashSelectionAction, StashOptions stashSettings, ActionContext2 actionContext, @NotNull ActionOptions actionOptions, @NotNull RepositoryActionContext selection) {
		super(actionContext, actionOptions);
		this.stashSelectionAction = stashSelectionAction;
		this.stashSettings = stashSettings;
		this.selection = selection;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		return context.getRepositoryOrNull() != null;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		final RepositoryInfo repo = Assertions.requireNotNull(context.getRepositoryOrNull());
		final ShellScope shell = repositoryModel.getShellScope();
		if (!checkNotEmptyAndValid(repo, StashTexts.saveStashTitle(), shell)) return;
		// The placement comes from the first element of the editor pair, while QuickStashAllAction
		// passes null.
		final WindowPlacementProvider placement = repositorySettings.getEditorPair().getFirst();
		StashActions.stashAll(repo, this.stashSettings, placement, repositoryModel.getCommandContext(), shell);
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder menu) {
		menu.add(createJob(this.stashSelectionAction, this.selection, "Stash Selection"));
		menu.markSeparatorNeeded();
		// The quick action reuses this action's settings, with repositoryModel as its context and
		// repositorySettings as its options.
		menu.add(createJob(new QuickStashAllAction(this.stashSettings, this.repositoryModel, this.repositorySettings), this.selection, "Quick Stash All"));
		menu.add(createJob(StashSelectionAction.create(this.repositoryModel, this.repositorySettings), this.selection, "Quick Stash Selection"));
	}
}
