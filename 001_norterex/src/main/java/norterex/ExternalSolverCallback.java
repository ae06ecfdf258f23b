/*
 * Dialog callback for the external-solver prompt: its resetCache hook stages the conflicted file
 * through the owning actions object.
 */
package norterex;

class ExternalSolverCallback extends OptionHandler2
{
	final ShellScope monitor;
	final ConflictResolutionActions owner;
	ExternalSolverCallback(ConflictResolutionActions owner, ShellScope monitor)
	{
    this.owner = owner;
    this.monitor = monitor;
	}
	@Override
	protected void resetCache()
	{
    owner.markResolved(monitor);
	}
}
