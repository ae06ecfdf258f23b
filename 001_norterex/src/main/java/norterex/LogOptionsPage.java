/*
 * Options page named Log with three checkboxes bound to GraphSettings: commands on stash and pull
 * request commits, hosting provider integration, and several Log windows per location.
 * createControl builds the boxes from the current settings, one per row. initialize must follow
 * it, since it gives the existing boxes mnemonics from a nested assigner. save writes the three
 * selections back.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class LogOptionsPage implements PageContent {
	public LogOptionsPage(@NotNull GraphSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public String getPageName() {
		return "Log";
	}
	
	@Override
	@NotNull
	public Control createControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);

		commandsBox = new CheckBoxField("Allow all commands on stash and pull request commits", panel);
		commandsBox.setSelected(settings.isAllowCommandsOnSpecialCommits());
		
		hostingBox = new CheckBoxField("Enable integration for configured hosting providers (pull requests, comments)", panel);
		hostingBox.setSelected(settings.isEnableHostingProvider());

		multiWindowBox = new CheckBoxField("Allow to open multiple Log windows for the same repository/file", panel);
		multiWindowBox.setSelected(settings.isAllowMultipleWindowsForSameLocation());

		LayoutBuilder layout = LayoutBuilder.create(panel);

		layout.addField(commandsBox);
		layout.nextRow();
		layout.addField(hostingBox);
		layout.nextRow();
		layout.addField(multiWindowBox);
		
		return panel;
	}

	@Override
	public void initialize(@NotNull MnemonicAssigner pageAssigner) {
		MnemonicAssigner mnemonics = pageAssigner.createNested();
		
		commandsBox.assignMnemonic(mnemonics);
		hostingBox.assignMnemonic(mnemonics);
		multiWindowBox.assignMnemonic(mnemonics);
	}
	
	/**
	 * Settings change only here; ticking a box alone does not update them.
	 */
	public void save() {
		settings.setAllowCommandsOnSpecialCommits(commandsBox.isSelected());
		settings.setEnableHostingProvider(hostingBox.isSelected());
		settings.setAllowMultipleWindowsForSameLocation(multiWindowBox.isSelected());
	}
	
	private final GraphSettings settings;

	private CheckBoxField commandsBox;
	private CheckBoxField hostingBox;
	private CheckBoxField multiWindowBox;
}
