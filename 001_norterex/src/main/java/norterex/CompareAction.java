/*
 * Toolbar action that, when triggered, runs the owning panel's pending compare callback, or does
 * nothing if none is set.
 */
package norterex;

class CompareAction extends Action
{
	final SubmoduleComparePanel owner;
	CompareAction(SubmoduleComparePanel owner, String label)
	{
		super(label);
    this.owner = owner;
	}
	@Override
	protected void execute()
	{
    if (owner.pendingAction != null)
      owner.pendingAction.run();
	}
}
