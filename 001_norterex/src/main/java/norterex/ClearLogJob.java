/*
 * Action that empties a StatLog's pending lines and redraws its view while holding the pending
 * lock.
 */
package norterex;

class ClearLogJob extends Action
{
    final StatLog owner;
    
	ClearLogJob(StatLog owner, String label)
	{
		super(label);
        this.owner = owner;
	}

	@Override
	protected void execute()
	{
		synchronized (owner.pending)
		{
			owner.pending.clear();
			owner.refreshView();
		}
	}
}
