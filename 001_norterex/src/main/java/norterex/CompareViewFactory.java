package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the compare-options page for one document, with settings changes pushed to that document.
 */
public final class CompareViewFactory extends CompareOptionsPage {
	@NotNull
	public static Action create(@NotNull DiffDocument document, @NotNull LinkPair pair, @NotNull ShellScope scope) {
		// Reads the settings of the pair's second element, so that element must be a
		// CompareSettingsHolder or the cast throws.
		ComparePreferences settings = ((CompareSettingsHolder)pair.getSecond()).getSettings();
		NotifyingSettings textSettings = new NotifyingSettings(settings.getTextSettings(), document);
		BackedOptionSetting optionSetting = new BackedOptionSetting(settings, document);
		CompareViewFactory page = new CompareViewFactory(textSettings, optionSetting);
		// The page is built once here, but its controls are created each time the action's
		// callback runs, into the composite it is handed.
		return new TextSettingsAction((context, composite) -> {
			// one section for the text settings, one for the compare options
			ControlBuilder panel = ControlBuilder.create(composite);
			// Text settings are added as the first section and compare options as the second, so
			// they appear in that order.
			page.buildControl(context.addChild(), panel.addPage(CompareLabels.getGeneralLabel()));
			page.buildControls(context.addChild(), panel.addPage(CompareLabels.getCompareLabel()));
			return panel.getControl();
		}, scope);
	}

	private CompareViewFactory(IntPairWrapper textSettings, CompareSettingsAdapter settings) {
		super(textSettings, settings);
	}
}
