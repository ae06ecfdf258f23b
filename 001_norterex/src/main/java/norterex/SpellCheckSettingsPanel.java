/*
 * A settings page that edits the manager's dictionaries through a SpellCheckDictionaryPanel.
 * createControl fills the panel with the current list, and saveSettings hands the panel's edited
 * copy to setDictionaries, which persists it and may mark the list as deleted.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SpellCheckSettingsPanel implements PageContent {

	private final DictionaryManager manager;
	private final SpellCheckDictionaryPanel panel;

	public SpellCheckSettingsPanel(@NotNull DictionaryManager manager, @NotNull ShellScope context) {
		this.manager = manager;
		panel = new SpellCheckDictionaryPanel(context);
	}

	@Override
	public String getPageName() {
		return SpellCheckStrings.getSpellCheckerTitle();
	}

	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		final Control result = this.panel.createControl(parent);
		this.panel.setItems(manager.getDictionaries());
		return result;
	}

	@Override
	public void initialize(@NotNull MnemonicAssigner assigner) {
		this.panel.select(assigner);
	}

	public void saveSettings() {
		manager.setDictionaries(this.panel.copyItems());
	}

}
