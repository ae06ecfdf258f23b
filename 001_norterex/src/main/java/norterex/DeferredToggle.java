/*
 * An action that calls the panel's navigate with the direction flag fixed when createToggle built
 * it.
 */
package norterex;

class DeferredToggle extends Action
{
	final boolean flag;
	final ChangesPanel owner;

	DeferredToggle(ChangesPanel owner, boolean flag)
	{
		this.owner = owner;
		this.flag = flag;
	}

	@Override
	protected void execute()
	{
		owner.navigate(flag);
	}
}
