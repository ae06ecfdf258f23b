package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands every finished refresh of a model to the root manager, which then reschedules the tasks of
 * the model's repositories.
 */
class RefreshRescheduleListener extends NoOpStateListener
{
	final RootManager owner;

	RefreshRescheduleListener(RootManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onStateReset(@NotNull WorkTreeModel model, boolean flag)
	{
		super.onStateReset(model, flag);
		this.owner.rescheduleTasks(model);
	}
}
