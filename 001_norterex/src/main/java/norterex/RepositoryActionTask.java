/*
 * Adapts a RepositoryActionBase to an Action for one fixed context: enablement and execution both
 * delegate to the owner, using the context captured at construction.
 */
package norterex;

class RepositoryActionTask extends Action
{
	final RepositoryActionBase owner;
	final RepositoryActionContext context;

	RepositoryActionTask (final RepositoryActionBase owner, final RepositoryActionContext context)
	{
		super ();
		this.owner = owner;
		this.context = context;
	}

	@Override
	protected boolean isEnabled ()
	{
		return this.owner.isEnabledFor (this.context);
	}

	@Override
	protected void execute ()
	{
		this.owner.runFor (this.context);
	}
}
