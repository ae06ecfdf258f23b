/*
 * Adds the current pattern to the search's history, offered as a shortcut and a field decoration.
 * Its availability is recomputed whenever the search notifies listeners.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

final class RememberPatternAction extends Action {

	public RememberPatternAction(@NotNull PatternSearchBase search, SearchField host) {
		this.search = search;
		setText("Remember Pattern");
		setDescription("remember the search pattern for later reuse.");
		setKeyStroke(shortcut);
		search.addListener(source -> refreshState());
		host.setDecoration(this);
		refreshState();
	}

	@Override
    protected boolean isAvailable() {
		if (!super.isAvailable()) {
			return false;
		}
		String currentPattern = search.getPattern();
		PatternHistory history = search.getHistory();
		// Requires a non-null pattern not yet in the history, so this action and the forget action
		// are never enabled together for one pattern.
		return currentPattern != null && history != null && !history.getItems().contains(currentPattern);
	}

	@Override
	protected void execute() {
		PatternHistory history = search.getHistory();
		String currentPattern = search.getPattern();
		if (history == null || currentPattern == null) {
			return;
		}
		// push moves an existing entry to the top; listeners then re-evaluate both actions.
		history.push(currentPattern);
		search.fireHistoryChanged();
	}

	private final PatternSearchBase search;
	private static final ControlLayout shortcut = ControlLayout.of(SWT.MOD1, SWT.KEYPAD_ADD);

}
