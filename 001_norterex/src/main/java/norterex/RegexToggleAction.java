/*
 * Checkable action that toggles regular-expression mode, kept in the search's history when one
 * exists and in its own field otherwise; the checkmark resyncs on each search notification.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RegexToggleAction extends Action {

	public RegexToggleAction(@NotNull PatternSearchBase search) {
		this.search = search;
		setText("Regular Expressions");
		setImage(Icons.getSearchRegex());
		setDescription("Interpret the search pattern as regular expression.");
		setSelectable(true);
		search.addListener(source -> syncChecked());
		syncChecked();
	}

	@Override
	protected void execute() {
		PatternHistory history = search.getHistory();
		// Flips the history's flag when there is a history, so the local field cannot drift from
		// it.
		regexEnabled = history != null ? !history.isEnabled() : !regexEnabled;
		if (history != null) {
			history.setEnabled(regexEnabled);
		}
		search.fireHistoryChanged();
		search.update(true);
	}

	private void syncChecked() {
		PatternHistory history = search.getHistory();
		setSelected(history != null ? history.isEnabled() : regexEnabled);
	}

	private final PatternSearchBase search;
	private boolean regexEnabled;

}
