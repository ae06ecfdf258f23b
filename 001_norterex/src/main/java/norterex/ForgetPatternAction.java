/*
 * Drops the current pattern from the search's history, offered as a shortcut and a field
 * decoration. Its availability is recomputed on every listener notification from the search.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

final class ForgetPatternAction extends Action {

	public ForgetPatternAction(@NotNull PatternSearchBase search, SearchField host) {
		this.search = search;
		setText("Forget Pattern");
		setDescription("Forget the remembered search pattern.");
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
		// Enabled only for a pattern that the history already holds.
		return currentPattern != null && history != null && history.getItems().contains(currentPattern);
	}

	@Override
	protected void execute() {
		PatternHistory history = search.getHistory();
		String currentPattern = search.getPattern();
		if (history == null || currentPattern == null) {
			return;
		}
		// Order matters: listeners see the shortened history before focus moves and clearPattern
		// forces a fresh search.
		history.remove(currentPattern);
		search.fireHistoryChanged();
		search.commit();
		search.clearPattern();
	}

	private final PatternSearchBase search;
	private static final ControlLayout shortcut = ControlLayout.of(SWT.MOD1, SWT.KEYPAD_SUBTRACT);

}
