/*
 * Builds the User Interface preferences page and writes its choices back into settings objects
 * taken from GlobalSettings. The constructor records the startup view mode, theme and file-name
 * match so that saveSettings can tell which of them changed. createControl builds and lays out the
 * fields, initialize registers them for mnemonics, and saveSettings copies the values back.
 * createControl must run before the other two, because they use the fields it creates.
 * saveSettings returns whether appearance changed, passes the chosen locale out through its array
 * and passes the restore-dialogs choice out through its BooleanFlag.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UiPreferencesPage implements PageContent {
  private final StartupSettings startupSettings;
  private final GitSettings gitSettings;
  /**
   * Locale given by the caller; when it matches no option, the English entry is selected.
   */
  private final @Nullable Locale initialLocale;
  /**
   * Startup window type at construction, compared in saveSettings to detect a change.
   */
  private final ViewMode startupViewMode;
  private final DateFormatSettings dateFormatSettings;
  private final AppearanceSettings appearanceSettings;
  /**
   * Theme and file-name match at construction, kept for the same change check.
   */
  private final @Nullable String initialTheme;
  private final FileSearchPattern initialFileNameMatch;
  private final HasLicenseType licenseType;
  private final ShellScope shellScope;

  private ThemeSelector themeSelector;
  private ChoiceField languageCombo;
  private RadioGroup startupWindowCombo;
  private ComboField onStartupCombo;
  private CheckBoxField welcomeDialogCheckbox;
  private RadioPairField doubleClickCombo;
  private RadioGroup fileNameMatchCombo;
  private DateFormatPanel dateFormatPanel;
  private CheckBoxField restoreConfirmCheckbox;

  public UiPreferencesPage(@NotNull GlobalSettings globalSettings, @Nullable Locale initialLocale, @NotNull HasLicenseType licenseType, @NotNull ShellScope shellScope) {
    this.startupSettings = globalSettings.getProjectSettings();
    this.gitSettings = globalSettings.getActionSettings();
    this.startupViewMode = this.startupSettings.getWindowType();
    this.dateFormatSettings = globalSettings.getDateFormatSettings();
    this.appearanceSettings = globalSettings.getUiSettings();
    this.initialTheme = this.appearanceSettings.getTheme();
    this.initialFileNameMatch = this.appearanceSettings.getFileSearchPattern();
    this.initialLocale = initialLocale;
    this.licenseType = licenseType;
    this.shellScope = shellScope;
  }

  @Override
  public String getPageName() {
    return "User Interface";
  }

  @Override
  public @NotNull Control createControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    final List<LanguageOption> languages = new ArrayList<>();
    languages.add(new LanguageOption("English", null));
    languages.add(new LanguageOption("Chinese (简体中文)", Localization.simplifiedChineseLocale));
    languages.add(new LanguageOption("Japanese (日本語)", Localization.japanLocale));
    languages.add(new LanguageOption("Russian (Русский)", Localization.russianLocale));
    // A requested locale is appended as an extra option, and the combo is disabled while it is
    // set, so no other language can be picked.
    Locale requestedLocale = Localization.getRequestedLocale();
    if (requestedLocale != null)
      languages.add(new LanguageOption(Localization.getRequestedLocale().getDisplayName(), Localization.getRequestedLocale()));

    this.languageCombo = new LanguageCombo(this, "Language*", panel);
    this.languageCombo.setItems(languages);
    this.languageCombo.setEnabled(requestedLocale == null);
    // If the initial locale matches no option, for example French with no requested locale, the
    // English entry with its null locale is selected instead.
    if (!this.selectLocale(this.initialLocale)) {
      this.selectLocale(null);
    }

    Link translations = WidgetFactory.createLink("<a href=\"https://docs.example/HowTos/Internationalization-for-developers-authors-.html\">Translations are community-contributed</a>", (e) -> {
      BrowserLauncher.open(e.text);
    }, panel);
    // English is index 0, so the translations link shows only for other entries, for example
    // Japanese at index 2. It is run once now and again on each combo change.
    Runnable updateLinkVisibility = () -> {
      translations.setVisible(this.languageCombo.getSelectedIndex() > 0);
    };
    updateLinkVisibility.run();
    this.languageCombo.addListener((e) -> {
      updateLinkVisibility.run();
    });
    this.themeSelector = new ThemeSelector("Theme*", panel, this.shellScope);
    this.themeSelector.setThemeName(this.initialTheme);
    this.startupWindowCombo = new RadioGroup("Startup Window*", panel);
    this.startupWindowCombo.addOption("Standard (workflow oriented)", ViewMode.standard);
    this.startupWindowCombo.addOption("Log graph (commit oriented)", ViewMode.log);
    this.startupWindowCombo.addOption("Working tree (file oriented)", ViewMode.wt);
    // The Standard window option stays enabled only for a commercial license type.
    this.startupWindowCombo.setOptionEnabled(ViewMode.standard, this.licenseType.getType().isCommercial());
    this.startupWindowCombo.select(this.startupViewMode);

    this.onStartupCombo = new ComboField("On startup", panel, true);
    this.onStartupCombo.setItems(Arrays.asList("Don't reopen the last used repositories", "Open the last used repositories in the startup window", "Open the last used repositories in their last used window"));
    // The stored recent count is used directly as the combo index: 0 does not reopen, 1 reopens in
    // the startup window and 2 reopens in the last used window. saveSettings writes the index
    // back.
    this.onStartupCombo.selectIndex(this.startupSettings.getRecentCount());
    this.welcomeDialogCheckbox = new CheckBoxField("Show welcome dialog if no repository has been reopened", panel);
    this.welcomeDialogCheckbox.setChecked(this.startupSettings.isShowWelcomeDialog());
    this.doubleClickCombo = new RadioPairField("Double-Clicking Local File", "Stages or unstages changes", "Shows changes or opens the file", true, panel);
    this.doubleClickCombo.setValue(this.gitSettings.isDoubleClickStage());
    this.fileNameMatchCombo = new RadioGroup("File Name Matches*", panel);
    this.fileNameMatchCombo.addItem(FileSearchPattern.FIRST);
    this.fileNameMatchCombo.addItem(FileSearchPattern.SECOND);
    this.fileNameMatchCombo.addItem(FileSearchPattern.THIRD);
    this.fileNameMatchCombo.select((Object) this.initialFileNameMatch);

    ControlRows rows = new ControlRows();
    this.dateFormatPanel = new DateFormatPanel();
    Control dateFormatControl = this.dateFormatPanel.createControl("*", null, rows, panel);
    this.dateFormatPanel.loadFrom(this.dateFormatSettings);

    // Starts unchecked each time; its value is only passed out through saveSettings' BooleanFlag
    // and is not stored here.
    this.restoreConfirmCheckbox = new CheckBoxField("Restore all confirmation dialogs", panel);

    ControlRow row = ControlRow.create(rows, panel);
    // The language header sits beside a centered row holding the combo, followed by the
    // translations link.
    row.add(this.languageCombo.getModel().getHeaderControl(), LayoutBuilder2.centeredRow(panel).add(this.languageCombo.getModel().getControl()).endRowDefault().add(translations));
    row.nextRow();
    row.add(this.themeSelector, Alignment.BEGIN);
    row.endRow();
    row.add(this.startupWindowCombo);
    row.nextRow();
    row.add(this.onStartupCombo, Alignment.BEGIN);
    row.nextRow();
    row.addFilled(this.welcomeDialogCheckbox);
    row.endRow();
    row.add(this.doubleClickCombo);
    row.endRow();
    row.add(this.fileNameMatchCombo);
    row.endRow();
    row.add(dateFormatControl);
    row.endRow();
    row.addFilled(this.restoreConfirmCheckbox);
    return panel;
  }

  @Override
  public void initialize(@NotNull MnemonicAssigner mnemonicAssigner) {
    this.themeSelector.attachTo(mnemonicAssigner);
    this.onStartupCombo.attachTo(mnemonicAssigner);
    this.startupWindowCombo.applyTo(mnemonicAssigner);
    this.welcomeDialogCheckbox.attachTo(mnemonicAssigner);
    this.doubleClickCombo.attachTo(mnemonicAssigner);
    this.fileNameMatchCombo.applyTo(mnemonicAssigner);
    this.dateFormatPanel.addChangeListener(mnemonicAssigner);
    this.restoreConfirmCheckbox.attachTo(mnemonicAssigner);
  }

  /**
   * Every field is written to its settings object. The result is true when the theme, the startup
   * view mode (except with onStartup 2), the file-name pattern or the date format changed.
   * Changing only the welcome checkbox returns false. The locale array must have at least one
   * slot.
   */
  public boolean saveSettings(BooleanFlag outRestoreAllDialogs, Locale[] locale) throws FormValidationException {
    String theme = this.themeSelector.getThemeName();
    this.appearanceSettings.setTheme(theme);
    boolean changedAppearance = !Objects.equals(this.initialTheme, theme);
    LanguageOption selectedLanguage = (LanguageOption)this.languageCombo.getSelectedItem();
    // A null locale here means English.
    locale[0] = selectedLanguage.locale;
    int onStartup = this.onStartupCombo.getSelectedIndex();
    this.startupSettings.setRecentCount(onStartup);
    this.startupSettings.setShowWelcomeDialog(this.welcomeDialogCheckbox.isChecked());
    ViewMode selectedStartupViewMode = (ViewMode)this.startupWindowCombo.getSelectedValue();
    this.startupSettings.setWindowType(selectedStartupViewMode);
    this.gitSettings.setDoubleClickStage(this.doubleClickCombo.getValue());
    FileSearchPattern selectedFileNamePattern = (FileSearchPattern)this.fileNameMatchCombo.getSelectedValue();
    this.appearanceSettings.setFileSearchPattern(selectedFileNamePattern);
    // index 2 reopens repositories in their own last used window, so the startup window does not matter then
    if (onStartup != 2) {
      // With onStartup 1 and the window type moved from log to wt this yields true; with onStartup
      // 2 the same change is ignored.
      changedAppearance |= selectedStartupViewMode != this.startupViewMode;
    }

    changedAppearance |= selectedFileNamePattern != this.initialFileNameMatch;
    // Compound |= always evaluates saveTo, so the date settings are written even when a change was
    // already found.
    changedAppearance |= this.dateFormatPanel.saveTo(this.dateFormatSettings);
    outRestoreAllDialogs.setValue(this.restoreConfirmCheckbox.isChecked());
    return changedAppearance;
  }

  /**
   * Selects the first option whose locale equals the given one, with null matching English, and
   * reports whether a match was found.
   */
  private boolean selectLocale(@Nullable Locale locale) {
    for (LanguageOption option : (List<LanguageOption>) this.languageCombo.getItems()) {
      if (Objects.equals(option.locale, locale)) {
        this.languageCombo.setSelectedItem(option);
        return true;
      }
    }
    return false;
  }
}
