/*
 * Filter bar that passes every pattern update to its controller as an unforced filter change, and
 * counts as disposed once the controller's host is disposed.
 */
package norterex;

class FilterBarControl extends PatternSearchBase
{
	final FilterBarController owner;

	FilterBarControl(FilterBarController owner, SearchField resources, PopupMenuExtender extender)
	{
		this.owner = owner;
		super(resources, extender);
	}

	@Override
	public void update(boolean restore)
	{
		this.owner.fireFilterChanged(false);
	}
	@Override
	public boolean isDisposed()
	{
		return this.owner.host.isDisposed();
	}
}
