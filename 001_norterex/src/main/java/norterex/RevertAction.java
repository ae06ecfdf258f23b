/*
 * Reverts selected commits, or selected paths at a target commit, by delegating to a RevertWorker
 * built on each call from the action's executor and UI context. pickCommit reverts the paths of
 * the selected entries at one target commit, and pickCommits reverts a list of commits. create and
 * createAll differ only in the allChildEntries flag passed to the base class along with the revert
 * id and the label "reverting".
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class RevertAction extends AbstractPickCommitAction
{
	public static Action create(RevisionViewModel revisionViewModel)
	{
		return new RevertAction(revisionViewModel, false);
	}

	public static Action createAll(RevisionViewModel revisionViewModel)
	{
		return new RevertAction(revisionViewModel, true);
	}

	private RevertAction(RevisionViewModel revisionViewModel, boolean allChildEntries)
	{
		super(revisionViewModel, allChildEntries, RevertTexts.getRevertId(), "reverting");
	}

	@Override
	protected void pickCommit(@NotNull RepositoryInfo repository, @NotNull Sha1Digest targetCommit, @NotNull List selectedCommits, @NotNull ActionContext actionContext)
	{
		// Each selected entry is cast to BaseCommitNode to read its path, so any other element
		// type would throw ClassCastException.
		createWorker(actionContext).revertFiles(repository, targetCommit, (List) selectedCommits.stream().map(it -> ((BaseCommitNode) it).getPath()).collect(Collectors.toList()));
	}

	@Override
	protected void pickCommits(@NotNull RepositoryInfo repository, @NotNull List linearCommits, @NotNull ActionContext actionContext)
	{
		createWorker(actionContext).revertCommits(repository, linearCommits);
	}

	@NotNull
	private RevertActions createWorker(@NotNull ActionContext actionContext)
	{
		return new RevertWorker(this, actionContext.getExecutor(), actionContext.getUiContext());
	}
}
