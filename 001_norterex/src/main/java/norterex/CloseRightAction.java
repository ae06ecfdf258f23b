/*
 * Closes every tab that comes after the menu's tab in the model's order, handing them all to the
 * model in one close call.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A menu item action for closing all tabs right of the menu item's tab.
 */
class CloseRightAction extends TabCloseAction
{
	CloseRightAction(String title, TabModel model, TabItem tab)
	{
		this.model = model;
		this.tab = tab;
		super(title);
	}
	
	@Override
	protected boolean isEnabled()
	{
		List tabs = model.getTabs();
		int tabIndex = tabs.indexOf(tab);
		// Example: with tabs [A, B, C] and B at index 1, 1 < 2, so the action is enabled. It is
		// disabled when the tab is last, or absent (index -1).
		return 0 <= tabIndex && tabIndex < tabs.size() - 1;
	}
	
	@Override
	protected void execute()
	{
		List tabs = model.getTabs();
		Set targets = new HashSet();
		for( int i = tabs.indexOf(tab) + 1; i < tabs.size(); ++i )
		{
			targets.add(tabs.get(i));
		}
		model.close(targets);
	}
	
	final TabModel model;
	final TabItem tab;
}
