package norterex;

import java.util.HashSet;
import java.util.Set;

/**
 * A menu item action for closing all tabs in the tab folder with the exception of the menu item's tab.
 */
class CloseOthersAction extends TabCloseAction
{
	CloseOthersAction(String title, TabModel model, TabItem tab)
	{
		this.model = model;
		this.tab = tab;
		// The fields are set before super because the superclass constructor updates the enabled
		// state.
		super(title);
	}
	
	@Override
	protected boolean isEnabled()
	{
		// Enabled whenever more than one tab exists, even if the bound tab is no longer among
		// them.
		return model.getTabs().size() > 1;
	}
	
	@Override
	protected void execute()
	{
		Set targets = new HashSet(model.getTabs());
		// If the tab is not in the model, every tab is closed.
		targets.remove(tab);
		model.close(targets);
	}
	
	final TabModel model;
	final TabItem tab;
}
