/*
 * Closes only the menu's tab by passing a one-element set to close, and is enabled when the
 * model's canClose allows it.
 */
package norterex;

import java.util.Collections;

class CloseTabAction extends TabCloseAction
{
	CloseTabAction(String title, TabModel model, TabItem tab)
	{
		this.model = model;
		this.tab = tab;
		super(title);
	}
	
	@Override
	protected boolean isEnabled()
	{
		return model.canClose(tab);
	}
	
	@Override
	protected void execute()
	{
		model.close(Collections.singleton(tab));
	}
	
	final TabModel model;
	final TabItem tab;
}
