/*
 * Action that adds a submodule. When the single selected entry has the nested-root status, it
 * registers that entry at once by submitting a SubmoduleAddOperation. Otherwise it resolves a
 * target tree with findSubmoduleCheckout and opens SubmoduleAddDialog, prefilled with the fetch
 * URL of the remote that findBranchRemote(true) returns. isEnabledFor and isAvailableFor decide
 * when the action can be used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleAddHandler extends RepositoryActionBase
{

	/**
	 * Returns the single selected entry's target, or the repository root when single() yields no
	 * entry. It returns null when there is no repository or when the resolved tree root's validity
	 * is not VALID.
	 */
	@Nullable
	public static TreeProvider findSubmoduleCheckout(@NotNull RepositoryActionContext ctx)
	{
		if(ctx == null)
		throwNullCheck(0);
				NamedEntry entry = ctx.getSelection().single();
		RepositoryInfo repository = ctx.getRepository();
		if(repository == null)
			return null;
		TreeProvider result;
		if(entry != null)
			result = entry.getTarget();
		else
			result = new RepositoryEntry(repository, FsPath.ROOT);
		if(result.getTreeRoot().getValidity() != ValidityStatus.VALID)
			return null;
		else
			return result;
	}

	public SubmoduleAddHandler(@NotNull ActionContext2 actionContext, @NotNull ActionOptions actionOptions, @NotNull CloneListener progress, @NotNull CloneController ctrl)
	{
		super(actionContext, actionOptions);
		if(actionContext == null)
		throwNullCheck(1);
				if(actionOptions == null)
				throwNullCheck(2);
						if(progress == null)
						throwNullCheck(3);
								if(ctrl == null)
								throwNullCheck(4);
										cloneListener = progress;
		cloneController = ctrl;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext ctx)
	{
		if(ctx == null)
		throwNullCheck(5);
				DetailedEntry entry = ctx.getSelectedEntries().single();
		// A nested root is registered directly, without opening any dialog.
		if(entry != null && entry.getStatus() == WorkingTreeStatus.NESTED_ROOT)
		{
			TreeProvider tree = entry.getTarget();
			OperationName name = new OperationName(SubmoduleTexts.registerSubmoduleTitle());
			repositoryModel.getCommandContext().submit(new SubmoduleAddOperation(tree, repositoryModel.getShellScope()), name);
			return;
		}
		// requireNotNull relies on isEnabledFor having found a tree. For a selection that is not a
		// nested root, enabling goes through the same findSubmoduleCheckout call.
		TreeProvider treeProvider = Assertions.requireNotNull(findSubmoduleCheckout(ctx));
		Remote remote = treeProvider.getTreeRoot().getGitRepo().findBranchRemote(true);
		// Without a remote, the dialog receives a null default URL.
		ResourceUri stringViewState = remote != null ? remote.getFetchUrl() : null;
		SubmoduleAddDialog dialog = new SubmoduleAddDialog(treeProvider, cloneController, cloneListener, stringViewState, repositoryModel.getShellScope());
		dialog.show(new SubmoduleAddCallback(this, dialog));
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext ctx)
	{
		if(ctx == null)
		throwNullCheck(6);
				// The action is disabled whenever hasBranch is false for the repository, whatever
				// is selected.
				if(!hasBranch(ctx.getRepository()))
			return false;
		DetailedEntry entry = ctx.getSelectedEntries().single();
		if(entry != null)
		{
			WorkingTreeStatus status = entry.getStatus();
			// An entry with a status enables the action only if it is a nested root. Any other
			// status disables it, even when a tree could be resolved.
			if(status != null)
				return status == WorkingTreeStatus.NESTED_ROOT;
		}
		return findSubmoduleCheckout(ctx) != null;
	}

	@Override
	public boolean isAvailableFor(@NotNull RepositoryActionContext ctx)
	{
		if(ctx == null)
		throwNullCheck(7);
				DetailedEntry entry = ctx.getSelectedEntries().single();
		// Offered for the repository root (no entry selected) and for an entry that carries a
		// working-tree status.
		return entry == null || entry.getStatus() != null;
	}

	/**
	 * Passed on to each SubmoduleAddDialog this action opens, together with cloneController.
	 */
	private final CloneListener cloneListener;

	private final CloneController cloneController;

	/**
	 * Ids 2, 3 and 4 are the constructor's later arguments and give "1", "2" and "3". Every other
	 * id names argument 0.
	 */
	private static void throwNullCheck(int parameter)
	{
		Object parameters[] = new Object[1];
		switch(parameter)
		{
			case 2: // '\002'
				parameters[0] = "1";
				break;

			case 3: // '\003'
				parameters[0] = "2";
				break;

			case 4: // '\004'
				parameters[0] = "3";
				break;

			default:
				parameters[0] = "0";
				break;
		}
		String description = String.format("Argument %s for @NotNull parameter must not be null", parameters);
		throw new IllegalArgumentException(description);
	}
}
