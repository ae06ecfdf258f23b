/*
 * Links the search field to its panel: every pattern update calls onFilterChanged, and disposal
 * follows the panel's search control.
 */
package norterex;

class FilterFieldListener extends PatternSearchBase {

	final FilterPanelBase panel;

	FilterFieldListener(FilterPanelBase panel, SearchField host, PopupMenuExtender menu) {
		super(host, menu);
		this.panel = panel;
	}

	@Override
	public void update(boolean firstCall) {
		panel.onFilterChanged();
	}

	@Override
	public boolean isDisposed() {
		return panel.searchField.isDisposed();
	}
}
