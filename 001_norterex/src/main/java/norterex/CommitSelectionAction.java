package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a git config file in an editor: the selected repository's config, or, when created
 * without selection, the config not tied to a working copy. Saving the config refreshes the
 * repository.
 */
public final class CommitSelectionAction extends AbstractCommitAction
{
	private final boolean useSelection;
	private final GitExecutableSettings executable;
	private final EditorContext editor;

	public static Action createWithSelection(RevisionViewModel revisionViewModel, GitExecutableSettings executable, EditorContext editor)
	{
		return new CommitSelectionAction(true, revisionViewModel, executable, editor);
	}

	public static Action createWithoutSelection(RevisionViewModel revisionViewModel, GitExecutableSettings executable, EditorContext editor)
	{
		return new CommitSelectionAction(false, revisionViewModel, executable, editor);
	}

	private CommitSelectionAction(boolean useSelection, RevisionViewModel revisionViewModel, GitExecutableSettings executable, EditorContext editor)
	{
		super(revisionViewModel);
		this.useSelection = useSelection;
		this.executable = executable;
		this.editor = editor;
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		// Always enabled, whatever is selected.
		return true;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		// Without selection, null is passed for the repository. After saving, the action context's
		// repository refs are refreshed, whichever config was edited.
		GitConfigEditAction.enqueueEdit(this.useSelection ? repoContext.getRepository() : null, actionContext.getWorkspace(), this.executable, this.editor,
				path -> actionContext.getRepository().refreshRefs(true, Collections.singleton(SubmoduleRef.DEFAULT), false));
	}
}
