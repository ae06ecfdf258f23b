package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The two lists of the toolbar configuration dialog: the offered entries and the entries on the
 * toolbar. Separators stay offered: adding one adds a copy of it.
 */
final class ToolbarItemChooser extends ListChooser {
	private final ToolbarConfigurationDialog dialog;

	ToolbarItemChooser(@NotNull ToolbarConfigurationDialog dialog, boolean addAllowed) {
		super(addAllowed);
		this.dialog = dialog;
	}

	@Override
	protected TableModel createLabel(String title) {
		return new EntryComparator(null, title);
	}

	@Override
	protected boolean canAdd(Object item) {
		// Only root entries can be added.
		return item instanceof TreeEntry entry && entry.isRoot();
	}

	@Override
	@NotNull
	protected Object transform(@NotNull Object item) {
		// Adds a new separator for the entry's folder in place of the entry itself, so the offered
		// one stays in the list.
		return dialog.createSeparator(((TreeEntry) item).folder);
	}
}
