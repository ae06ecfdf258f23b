/*
 * Toolbar action with the small filter icon that asks its panel to reveal the search field when
 * run.
 */
package norterex;

class FilterButtonAction extends Action {

	final FilterPanelBase panel;

	FilterButtonAction(FilterPanelBase panel) {
		this.panel = panel;
		setImage(com.miratra.norterex.Icons.getSmallFilterImage());
		setDescription("Show filter input field.");
	}

	@Override
	protected void execute() {
		panel.showFilterField();
	}
}
