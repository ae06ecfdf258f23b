/*
 * Base for the tab-closing menu actions. The factories pair a menu title with a concrete variant,
 * and the constructor sets the text and then refreshes the state.
 */
package norterex;

/**
 * Actions for closing tabs.
 **/
public abstract class TabCloseAction extends Action
{
	public static Action createClose(TabItem tab, TabModel model)
	{
		return new CloseTabAction("Close", model, tab);
	}
	
	public static Action createCloseOthers(TabItem tab, TabModel model)
	{
		return new CloseOthersAction("Close Others", model, tab);
	}
	
	public static Action createCloseRight(TabItem tab, TabModel model)
	{
		return new CloseRightAction("Close to the Right", model, tab);
	}
	
	TabCloseAction(String title)
	{
		setText(title);
		refreshState();
	}
}
