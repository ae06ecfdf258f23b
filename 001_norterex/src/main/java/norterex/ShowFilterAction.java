/*
 * Shortcut action that reveals the owning panel's filter field when run.
 */
package norterex;

class ShowFilterAction extends Action {

	final FilterPanelBase panel;

	ShowFilterAction(FilterPanelBase panel) {
		this.panel = panel;
	}

	@Override
	protected void execute() {
		panel.showFilterField();
	}
}
