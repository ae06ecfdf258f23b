package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the entries of the toolbar configuration dialog for the items a toolbar model holds:
 * a new separator entry for each separator, and the offered entry for each action. Actions the
 * dialog does not offer are left out.
 */
final class CurrentItemsCollector implements ItemVisitor {
	private final ToolbarConfigurationDialog dialog;
	private final List entries;

	CurrentItemsCollector(@NotNull ToolbarConfigurationDialog dialog, @NotNull List entries) {
		this.dialog = dialog;
		this.entries = entries;
	}

	@Override
	public void visitToggle(boolean stretch) {
		// Each separator gets a fresh entry, so one model may hold several.
		entries.add(dialog.createSeparator(stretch));
	}

	@Override
	public void visitAction(ActionEvent action) {
		// The first default entry whose target equals the action is added itself, not a copy; an
		// action without one adds nothing.
		for (Object entry : dialog.defaultEntries) {
			if (action.equals(((TreeEntry) entry).target)) {
				entries.add(entry);
				return;
			}
		}
	}
}
