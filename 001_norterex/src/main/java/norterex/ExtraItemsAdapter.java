package norterex;

import java.util.Set;

/**
 * A menu action source that adds the items of an extra source and prefixes
 * the labels of these items.
 */
public final class ExtraItemsAdapter extends MenuActionSource
{
	private final ToolMenuBuilder extraSource;
	private Set extraItems;

	public ExtraItemsAdapter(final ActionRegistry registry, final MenuItemNamer namer, final ToolMenuBuilder extraSource)
	{
		super(registry, namer);
		this.extraSource = extraSource;
	}

	@Override
	public Set getActions()
	{
		// The extra items are fetched again on every call so that labels match the current set.
		extraItems = extraSource.getItems();

		final Set set = super.getActions();
		set.addAll(extraItems);

		return set;
	}

	@Override
	public String getLabel(final Action action)
	{
		if (extraItems.contains(action))
		{
			return Flags.toolsMenuTitle() + " | " + action.getText();
		}

		return super.getLabel(action);
	}
}
