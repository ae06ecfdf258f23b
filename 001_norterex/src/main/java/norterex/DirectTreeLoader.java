/*
 * Drop-menu action that, when run, builds a rebase-onto operation for a single source commit. The
 * operation host comes from the separate tree-lookup context, while options and repository context
 * come from the owning DropMenuBuilder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DirectTreeLoader extends AbstractDropAction
{
	final CommitRef3 source;
	/**
	 * Supplies the operation host for the rebase; it is kept apart from the context handed to the
	 * superclass.
	 */
	final ActionContext3 treeLookup;

	final DropMenuBuilder owner;

	DirectTreeLoader (DropMenuBuilder menuBuilder, String title, String description, RepoPaths repo, ActionContext3 context,
		CommitRef3 source, ActionContext3 treeLookup)
	{
		super (title, description, repo, context);
		owner = menuBuilder;
		this.source = source;
		this.treeLookup = treeLookup;
	}

	@Override
	@NotNull
	protected CommandHandler createOperation (@NotNull RepoPaths repo, @NotNull ShellScope scope)
	{
		CommandHandler operation = RebaseOntoOperation.create (source, false, repo, treeLookup.getOperationHost(), owner.options, scope,
			owner.repoContext);

		return operation;
	}
}
