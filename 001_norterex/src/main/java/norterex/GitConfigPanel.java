/*
 * Builds and drives the Git settings form. createControl must run first, because it creates every
 * field that the other methods dereference. loadConfig copies values from a GitConfigSource into
 * the fields, saveConfig writes them back to a GitConfigSink, and validateInput checks name and
 * email before a save. The push submodule mode travels through a combo index, mapped from config
 * strings on load and back to a canonical string on save.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitConfigPanel
{
	/**
	 * Encoding chooser whose name is loaded from and saved to the GUI encoding key.
	 */
	private final EncodingChooser bindings;
	private final GroupConfigEditor extraSettings;
	private final ShellScope context;

	private TextField nameField;
	private TextField emailField;

	private FileChooserField gpgProgramField;
	private TextField signingKeyField;
	private CheckBoxField signAllCheckbox;

	/**
	 * Two-button choice whose boolean selection is loaded from and saved to the pull rebase key.
	 */
	private RadioPairField mergeCheckbox;
	private CheckBoxField pruneCheckbox;
	/**
	 * This box holds the NORTEREX_SUBMODULE_FETCH_ALWAYS key; rebaseCheckbox and
	 * followTagsCheckbox likewise hold the submodule update and init-new keys, not the settings
	 * their names suggest.
	 */
	private CheckBoxField fetchTagsCheckbox;
	private CheckBoxField rebaseCheckbox;
	private CheckBoxField followTagsCheckbox;

	/**
	 * Lists three fixed submodule push modes, plus a fourth entry when the loaded value is not one
	 * of them.
	 */
	private ComboField updateCheckCombo;

	public GitConfigPanel(@NotNull ShellScope context)
	{
		this.bindings = new EncodingChooser();
		this.extraSettings = new GroupConfigEditor();
		this.context = context;
	}

	/**
	 * The section order here fixes the display order; the registry is passed only to the user and
	 * ref grouping sections for editor checks.
	 */
	@NotNull
	public Control createControl(@NotNull CheckerRegistry registry, @NotNull Composite parent)
	{
		final ControlBuilder factory = ControlBuilder.of(parent);
		createUserSection(registry, factory.section("User"));
		createFetchSection(factory.section("Fetch and Pull"));
		createUpdateSection(factory.section(PushStrings.getPushActionTitle()));
		createGpgSection(factory.section("Signing"));
		createEncodingSection(factory.section("Encoding"));
		createRefsSection(registry, factory.section(TagGroupingNames.getFeatureName()));
		return factory.build();
	}

	/**
	 * Registers each field with the mnemonic assigner; the encoding chooser joins as a listener
	 * instead.
	 */
	public void applyDefaults(MnemonicAssigner mnemonics)
	{
		nameField.assignMnemonics(mnemonics);
		emailField.assignMnemonics(mnemonics);
		bindings.addListener(mnemonics);
		mergeCheckbox.assignMnemonics(mnemonics);
		pruneCheckbox.assignMnemonics(mnemonics);
		fetchTagsCheckbox.assignMnemonics(mnemonics);
		rebaseCheckbox.assignMnemonics(mnemonics);
		followTagsCheckbox.assignMnemonics(mnemonics);
		updateCheckCombo.assignMnemonics(mnemonics);
		gpgProgramField.assignMnemonics(mnemonics);
		signingKeyField.assignMnemonics(mnemonics);
		signAllCheckbox.assignMnemonics(mnemonics);
	}

	/**
	 * Disables every input and the grouping editors; no field value is changed here.
	 */
	public void resetFields()
	{
		nameField.setEnabled(false);
		emailField.setEnabled(false);

		bindings.setEnabled(false);

		mergeCheckbox.setEnabled2(false);
		pruneCheckbox.setEnabled2(false);
		fetchTagsCheckbox.setEnabled2(false);
		rebaseCheckbox.setEnabled2(false);
		followTagsCheckbox.setEnabled2(false);
		updateCheckCombo.setEnabled2(false);
		gpgProgramField.getTextInput().setEnabled(false);
		signingKeyField.setEnabled(false);
		signAllCheckbox.setEnabled2(false);

		extraSettings.disableEditors();
	}

	public void loadConfig(GitConfigSource source, DefaultStringProvider defaultProvider)
	{
		// Each text field also gets a hint naming the provider's default for the same key, or no
		// hint when that default is null or empty.
		nameField.setText(source.getString(ConfigKey.USER_NAME));
		setUnusedDefaultHint(nameField, ConfigKey.USER_NAME, defaultProvider);

		emailField.setText(source.getString(ConfigKey.USER_EMAIL));
		setUnusedDefaultHint(emailField, ConfigKey.USER_EMAIL, defaultProvider);

		bindings.setEncodingName(source.getString(ConfigKey.GUI_ENCODING));

		mergeCheckbox.setValue(source.getBoolean(ConfigKey.PULL_REBASE));
		pruneCheckbox.setChecked(source.getBoolean(ConfigKey.GUI_PRUNE_DURING_FETCH));
		fetchTagsCheckbox.setChecked(source.getBoolean(ConfigKey.NORTEREX_SUBMODULE_FETCH_ALWAYS));
		rebaseCheckbox.setChecked(source.getBoolean(ConfigKey.NORTEREX_SUBMODULE_UPDATE));
		followTagsCheckbox.setChecked(source.getBoolean(ConfigKey.NORTEREX_SUBMODULE_INIT_NEW));

		// Example: "no" selects index 0, "check" selects 1, "demand" selects 2, and any other
		// value, null included, adds a described fourth item and selects it at index 3.
		String updateCheck = source.getString(ConfigKey.PUSH_RECURSE_SUBMODULES);
		List<String> updateCheckItems = new ArrayList<>();
		updateCheckItems.add(PushStrings.getIgnoreSubmodulesLabel());
		updateCheckItems.add(PushStrings.getAbortIfNeededLabel());
		updateCheckItems.add(PushStrings.getPushSubmodulesFirstLabel());

		int itemIndex;
		if ("off".equals(updateCheck) || "no".equals(updateCheck) || "false".equals(updateCheck))
		{
			itemIndex = 0;
		}
		else if ("check".equals(updateCheck))
		{
			itemIndex = 1;
		}
		else if ("on-demand".equals(updateCheck) || "demand".equals(updateCheck))
		{
			itemIndex = 2;
		}
		else
		{
			updateCheckItems.add(PushStrings.describeUnsupported(updateCheck));
			itemIndex = 3;
		}
		// Items are replaced on every load, so an earlier unsupported entry disappears when a
		// supported value is loaded.
		updateCheckCombo.setItems(updateCheckItems);
		updateCheckCombo.selectIndex(itemIndex);

		gpgProgramField.setText(source.getString(ConfigKey.GPG_PROGRAM));
		setUnusedDefaultHint(gpgProgramField.getTextInput(), ConfigKey.GPG_PROGRAM, defaultProvider);
		signingKeyField.setText(source.getString(ConfigKey.USER_SIGNING_KEY));
		setUnusedDefaultHint(signingKeyField, ConfigKey.USER_SIGNING_KEY, defaultProvider);
		signAllCheckbox.setChecked(source.getBoolean(ConfigKey.COMMIT_GPG_SIGN));

		extraSettings.setConfig(source.getTagGroupingConfig());
	}

	public void saveConfig(GitConfigSink sink)
	{
		// Text values go to the sink exactly as the fields return them, which may be null, as
		// setString allows.
		sink.setString(ConfigKey.USER_NAME, nameField.getText());
		sink.setString(ConfigKey.USER_EMAIL, emailField.getText());
		sink.setString(ConfigKey.GPG_PROGRAM, gpgProgramField.getText());
		sink.setString(ConfigKey.USER_SIGNING_KEY, signingKeyField.getText());
		sink.setBoolean(ConfigKey.COMMIT_GPG_SIGN, signAllCheckbox.isChecked());

		sink.setBoolean(ConfigKey.PULL_REBASE, mergeCheckbox.getSelectedButton());
		sink.setBoolean(ConfigKey.GUI_PRUNE_DURING_FETCH, pruneCheckbox.isChecked());
		sink.setBoolean(ConfigKey.NORTEREX_SUBMODULE_FETCH_ALWAYS, fetchTagsCheckbox.isChecked());
		sink.setBoolean(ConfigKey.NORTEREX_SUBMODULE_UPDATE, rebaseCheckbox.isChecked());
		sink.setBoolean(ConfigKey.NORTEREX_SUBMODULE_INIT_NEW, followTagsCheckbox.isChecked());

		// Any index outside 0 to 2, such as the unsupported entry at 3, leaves updateCheck null,
		// and nothing is written for that key; written values are always off, check or on-demand.
		String updateCheck = null;
		int selectedIndex = updateCheckCombo.getSelectedIndex();
		if (selectedIndex == 0)
		{
			updateCheck = "off";
		}
		else if (selectedIndex == 1)
		{
			updateCheck = "check";
		}
		else if (selectedIndex == 2)
		{
			updateCheck = "on-demand";
		}

		if (updateCheck != null)
		{
			sink.setString(ConfigKey.PUSH_RECURSE_SUBMODULES, updateCheck);
		}

		sink.setString(ConfigKey.GUI_ENCODING, bindings.getEncodingName());
		sink.setSettings(extraSettings.getConfig());
	}

	/**
	 * Returns the first problem as a message, or null when the name is set without an '@' and the
	 * email matches the pattern; a null name or email counts as missing.
	 */
	@Nullable
	public String validateInput()
	{
		final String userName = nameField.getText();
		if (userName == null)
		{
			return "Without setting your name, you won't be able to commit.";
		}
		if (StringUtils.containsChar(userName, '@'))
		{
			return "The name should not contain an email address.";
		}

		final String userEmail = emailField.getText();
		if (userEmail == null)
		{
			return "It is recommended to set an email address used for committing.";
		}
		if (!userEmail.matches("^[\\w_.+-]+@[\\w-]+.[\\w-.]+$"))
		{
			return "The entered email address does not look like a valid one.";
		}
		return null;
	}

	public void setFocus()
	{
		nameField.focus();
	}

	/**
	 * The same checker instance is registered for both user fields.
	 */
	private void createUserSection(CheckerRegistry registry, Composite parent)
	{
		final Composite panel = WidgetFactory.createPanel(parent);

		nameField = TextField.create(UserIdentityEditor.fullNameLabel(), panel);
		nameField.initialize();
		emailField = TextField.create(UserIdentityEditor.emailLabel(), panel);
		emailField.initialize();

		final EditorChecker checker = new EditorChecker()
		{
			@Override
			public void checkEditor(@NotNull Editor editor)
			{
			}
		};
		registry.registerCheckingEditor(nameField, checker);
		registry.registerCheckingEditor(emailField, checker);

		final ControlRow row = ControlRow.create(panel);
		row.add(nameField);
		row.newRow();
		row.add(emailField);
	}

	private void createEncodingSection(Composite parent)
	{
		final Composite panel = WidgetFactory.createPanel(parent);
		final LabelledField encodingChooser = bindings.createControl(panel);

		ControlRow.create(panel).add(encodingChooser);
	}

	private void createFetchSection(Composite parent)
	{
		final Composite panel = WidgetFactory.createPanel(parent);
		mergeCheckbox = new RadioPairField(null, "Merge fetched remote changes", "Rebase local branch onto fetched changes", false, panel);

		pruneCheckbox = new CheckBoxField(PullStrings.getPruneBranchesDescription(), panel);

		fetchTagsCheckbox = new CheckBoxField(PullStrings.getAlwaysFetchOption(), panel);
		rebaseCheckbox = new CheckBoxField(PullStrings.getUpdateSubmodulesDescription(), panel);
		followTagsCheckbox = new CheckBoxField(PullStrings.getInitSubmodulesDescription(), panel);

		LayoutBuilder group = LayoutBuilder.create(panel);
		group.add(mergeCheckbox);
		group.newRow();
		group.add(pruneCheckbox);
		group.newRow();
		group.add(fetchTagsCheckbox);
		group.endRow();
		group.add(rebaseCheckbox);
		group.endRow();
		group.add(followTagsCheckbox);
	}

	private void createUpdateSection(Composite parent)
	{
		final Composite panel = WidgetFactory.createPanel(parent);

		updateCheckCombo = new ComboField(PushStrings.getSubmoduleHandlingLabel(), panel, true);

		final ControlRow row = ControlRow.create(panel);
		row.add(updateCheckCombo);
		row.newRow();
		row.add(ControlFactory.createFormattedLabel(PushStrings.getSubmoduleNote(), DisplayManager.getDispatcher().getSmallFont(), panel));
	}

	private void createGpgSection(Composite parent)
	{
		final Composite panel = WidgetFactory.createPanel(parent);
		gpgProgramField = FileChooserField.createTextChooser("GPG Program", ExternalToolEditor.createExecutableFilter(), context, panel);
		signingKeyField = TextField.create("Signing Key", panel);
		signAllCheckbox = new CheckBoxField("Sign all commits", panel);

		final ControlRow row = ControlRow.create(panel);
		row.add(gpgProgramField);
		row.newRow();
		row.add(signingKeyField);
		row.newRow();
		row.addSameLine(signAllCheckbox);
	}

	private void createRefsSection(CheckerRegistry registry, Composite parent)
	{
		final Composite panel = WidgetFactory.createPanel(parent);
		final LayoutBuilder group = LayoutBuilder.create(panel);

		final String text = "Tags, branches and other refs matched by this configuration will be grouped in the File Log and show up in the Commit details. It will also be used for grouping the 'Tags'-category of the Branches view.";
		// The label width is 400 scaled by the panel's DPI factor, e.g. 800 at a factor of 2.
		group.add(ControlFactory.createLabel(text, DisplayManager.getDispatcher().getMonospaceFont(), 400 *
																													WidgetUtils.getDpiFactorOf(panel), panel));
		group.endRow();
		final Control configPanel = extraSettings.createControl(panel, registry);
		group.addRow(configPanel);
	}

	/**
	 * emptyToNull makes an empty default clear the hint; a default of "x" yields the hint "Unused
	 * user default: x".
	 */
	private void setUnusedDefaultHint(TextField input, ConfigKey key, DefaultStringProvider defaultProvider)
	{
		final String defaultString = StringUtils.emptyToNull(defaultProvider.getDefaultString(key));
		input.setHint(defaultString != null ? "Unused user default: " + defaultString : null);
	}
}
