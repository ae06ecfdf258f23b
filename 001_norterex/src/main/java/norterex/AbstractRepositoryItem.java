/*
 * Base for ContextActionItem subclasses built on a BranchNode3 model; it keeps the given action
 * context and options in final fields for subclasses to use.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractRepositoryItem extends ContextActionItem
{
	protected final ActionContext2 context;
	protected final ActionOptions options;

	protected AbstractRepositoryItem(@NotNull final BranchNode3 model, @NotNull final ActionContext2 context, @NotNull final ActionOptions options)
	{
		super(model);

		this.context = context;
		this.options = options;
	}
}
