/*
 * Builds a filter row with a collapsed filter button, a search field and a regex toolbar, and
 * switches between the button and the field. The button and the registered shortcut call
 * showFilterField. Losing focus with an empty field calls updateVisibility, which collapses the
 * row back to the button unless the show-permanently property is set. Subclasses react to pattern
 * edits through onFilterChanged, which the listener built here calls.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class FilterPanelBase {

	/**
	 * Static, and read on every visibility check instead of being cached per panel.
	 */
	private static final BooleanProperty showPermanently = new ShowPermanentlyFilterProp();

	private final Composite container;
	final Control filterField;
	private final SearchField filterHost;
	final Control searchField;
	final Control filterToolbar;
	private final PatternSearchBase filterState;

	protected abstract void onFilterChanged();

	protected FilterPanelBase(Composite parent) {
		container = WidgetFactory.createPanel(parent);
		filterField = createFilterField(container);

		// With the permanent option on, the button is hidden from the start and updateVisibility
		// never brings it back, so the search field stays visible.
		if (showPermanently.getValueSynchronized()) {
			filterField.setVisible(false);
		}

		filterHost = SearchField.create();
		searchField = filterHost.createControl("", container);
		// Collapse only when the field is empty on focus loss, so a typed pattern stays on screen.
		filterHost.getText().addListener(SWT.FocusOut, e -> {
			if (filterHost.getValue() == null) {
				updateVisibility();
			}
		});
		filterState = new FilterFieldListener(this, filterHost, null);
		filterState.setHistory(new PatternHistory());
		// The regex toggle has its own toolbar, which is shown and hidden together with the search
		// field.
		filterToolbar = createToolbar(container, filterState.createRegexAction());

		container.setLayout(new FilterPanelLayout(this));
		updateVisibility();
	}

	public final Control getContainer() {
		return container;
	}

	protected final PatternSearchBase getFilterState() {
		return filterState;
	}

	protected final void attachControl(Control control) {
		// Focus moves to the given control later, through the search field's deferred run, not
		// during this call.
		filterHost.runLater(true, () -> control.setFocus());
		// Binds the primary modifier plus key code 70 on that control to open the filter field.
		ShortcutDispatcher.register(createShowAction(), ControlLayout.keyStroke(ShortcutKeys.primaryModifier, 70), control);
	}

	protected final void updateVisibility() {
		if (showPermanently.getValueSynchronized()) {
			return;
		}

		filterField.setVisible(true);
		searchField.setVisible(false);
		filterToolbar.setVisible(false);
	}

	private Action createShowAction() {
		return new ShowFilterAction(this);
	}

	/**
	 * Swaps the button for the search field and toolbar, then focuses the field so typing can
	 * start at once.
	 */
	final void showFilterField() {
		searchField.setVisible(true);
		filterToolbar.setVisible(true);
		filterField.setVisible(false);
		searchField.setFocus();
	}

	private Control createFilterField(Composite parent) {
		return createToolbar(parent, new FilterButtonAction(this));
	}

	private Control createToolbar(Composite parent, Action filterAction) {
		PanelBuilder panel = PanelBuilder.ofCompositeDeferred(parent);
		panel.buildDeferred((ItemAppender controls) -> controls.add(filterAction));
		return panel.getControl();
	}
}
