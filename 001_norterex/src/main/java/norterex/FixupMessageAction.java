/*
 * Action for the history, refs, stashes and reflog views. It takes the label of the first commit
 * from the tree options and adds a commit prefix. It then passes the result with the repository to
 * a callback and refreshes the refs.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class FixupMessageAction extends RefTypeAction {

	private final ChangeCallback controller;

	public FixupMessageAction(@NotNull ChangeCallback controller, @NotNull RevisionViewModel model) {
		super(model, ViewSection.history, ViewSection.refs, ViewSection.stashes, ViewSection.reflog);

		this.controller = controller;
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
		RefNodeInfo refInfo = repoContext.getTreeOptions().firstCommit();
		// Enabled only when that commit exists and has a label, which execute relies on through
		// its requireNotNull calls.
		return refInfo != null && refInfo.getLabel() != null;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
		String ref = AbstractSquashAction.addUseCommitPrefix(Assertions.requireNotNull(Assertions.requireNotNull(
				repoContext.getTreeOptions().firstCommit()).getLabel()));
		String spaced = StringUtils.surround(ref, " \t\r\n", false, true);

		controller.onResult(repoContext.getRepository(), spaced);
		actionContext.getRepository().refreshRefs(false, Collections.singleton(SubmoduleRef.DEFAULT), false);
	}
}
