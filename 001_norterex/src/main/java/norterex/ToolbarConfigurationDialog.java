/*
 * Dialog that edits a toolbar model with a list chooser and a "Show text below icon" checkbox. The
 * constructor builds a read-only list of default entries: each action from the shortcut registry
 * that the visible set allows, followed by a fixed and a variable separator. createMainControl
 * fills the chooser with the model's current items. hasChildShells rebuilds the model from the
 * chooser's selection and the checkbox before handing on to the base class.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Customize the toolbar */
public final class ToolbarConfigurationDialog extends DialogBase {

	final Supplier toolbarSupplier;
	final Set visibleItems;
	private final ShortcutRegistry toolbarSource;
	private final String bugTrackerName;
	final List defaultEntries;
	private final ToolbarModel items;
	private final ListChooser toolbarEditor;
	private CheckBoxField showTextCheckbox;

	public ToolbarConfigurationDialog(@NotNull ToolbarModel items, @NotNull Supplier toolbarSupplier,
			@NotNull ShortcutRegistry toolbarSource, @NotNull Set visibleItems,
			@Nullable String bugTrackerName, @NotNull WindowPlacementProvider placer,
			@NotNull ShellScope scope) {
		super(268437616, "scCustomizeToolBar", scope);
		this.items = items;
		this.toolbarSupplier = toolbarSupplier;
		this.toolbarSource = toolbarSource;
		this.visibleItems = visibleItems;
		// Stored in window-key form; when present, collectEntry uses it to translate tooltips.
		this.bugTrackerName = bugTrackerName != null ? DialogFrame.windowKey(bugTrackerName) : null;
		setTitle("Configure Toolbar");
		setPlacer("configureToolbar", 600, placer);

		var entries = new ArrayList<TreeEntry>();
		for (var event : (Set<ActionEvent>) toolbarSource.filter(true, true)){
			collectEntry(event, visibleItems, entries);
		}
		// Separators are appended after all actions, the fixed-width one first and then the
		// variable-width one.
		entries.add(createSeparator(false));
		entries.add(createSeparator(true));
		// Wrapped as unmodifiable, so the default list cannot be changed through the reference the
		// chooser receives.
		defaultEntries =  Collections.unmodifiableList(entries);
		toolbarEditor = new ToolbarItemChooser(this, true);
	}
	@Override
	@NotNull protected Control createMainControl(@NotNull Composite reference) {
		var composite = WidgetFactory.createPanel(reference);
		var control = toolbarEditor.createControl(null, composite);
		showTextCheckbox = new CheckBoxField("Show text below icon", composite);
		showTextCheckbox.setChecked(this.items.getTextBelowIcon());
		// Mnemonics are assigned over the chooser buttons and the checkbox in one pass, so letters
		// are not reused between them.
		var wcl = MnemonicAssigner.create();
		toolbarEditor.layoutButtons(wcl);
		showTextCheckbox.attachTo(wcl);
		wcl.assign();
		var layoutBuilder = LayoutBuilder.create(composite);
		layoutBuilder.addFill(control);
		layoutBuilder.addGap();
		layoutBuilder.add(showTextCheckbox);
		// Filled last, after the checkbox and layout exist, from the model's current items.
		fillToolbarEditor(this.items);
		return composite;
	}
	@Override
	protected void populate(@NotNull ButtonPanel buttonPanel) {
		var base = new DefaultDialogAction(this, "Reset to Default");
		buttonPanel.addButton(base, ButtonKind.OTHER);
		// The reset button is added before the base class adds its own buttons.
		super.populate(buttonPanel);
	}
	@Override
	protected void hasChildShells() {
		// The model is cleared and then rebuilt in the chooser's order, so removed entries
		// disappear and reordered ones keep their new positions.
		items.clearItems();
		for (var entry : (List<TreeEntry>) toolbarEditor.getSelectedItems()) {
			// Entries that report isRoot become stretches carrying their folder value; all other
			// entries are added by their action target.
			if (entry.isRoot()) {
				items.addStretch(entry.folder);
			} else {
				items.addItem(entry.target);
			}
		}
		items.setTextBelowIcon(showTextCheckbox.isChecked());
		super.hasChildShells();
	}

	/** Fills the editor with the items currently on the toolbar. */
	void fillToolbarEditor(ToolbarModel value) {
		var actionEvents = new ArrayList<TreeEntry>();
		// The visitor adds entries to actionEvents for the items the model reports, and the
		// default entries go to the chooser as its second list.
		value.accept(new CurrentItemsCollector(this, actionEvents));
		toolbarEditor.setItems(actionEvents, defaultEntries);
	}
	@NotNull
	private SelectionFilter createFilter(String mode, boolean block) {
		var selection = toolbarEditor.getSelection();
		var localSelection = toolbarEditor.getSelectedModel();
		var filter = new AddSeparatorAction(this, selection, block, localSelection);
		filter.setText(mode);
		filter.refreshState();
		return filter;
	}
	/**
	 * Separators have no action, icon or tooltip; the flag is stored in the entry and selects
	 * variable width (true) or fixed width (false).
	 */
	@NotNull TreeEntry createSeparator(boolean empty) {
		return new TreeEntry(null, null, null, empty ? "A separator with variable width." : "A separator with fixed width.", empty);
	}
	private void collectEntry(@NotNull ActionEvent actionEvent, @Nullable Set initialDefaults, @NotNull List entries) {
		// A null set accepts every action; otherwise only actions contained in the set are
		// offered.
		if (initialDefaults != null && !initialDefaults.contains(actionEvent)) return;

		var tooltip = toolbarSource.getTooltip(actionEvent);
		// don't offer actions without a tooltip
		if (tooltip == null) return;

		if (bugTrackerName != null) {
			tooltip = Localization.lookupTranslation(actionEvent.getId(), tooltip, false, ComponentKind.menuItem, bugTrackerName, null, false);
		}
		var icon = toolbarSource.getIcon(actionEvent);
		// The action text is required, and Assertions.requireNotNull enforces that it is present.
		var folder = Assertions.requireNotNull(toolbarSource.getText(actionEvent));
		entries.add(new TreeEntry(actionEvent, icon, tooltip, folder, false));
	}
}
