/*
 * Preferences dialog that builds a tree of settings pages and writes them back. The static flags,
 * read at class initialization, decide which optional panels exist; a hidden panel is null, and
 * the code checks it for null before use. hasChildShells is overridden to run a chain of steps,
 * each passing a continuation to the next. The chain ends in applyChanges, which stores every page
 * and computes restartRequired and localeChanged for PreferencesDialogCallback to read. The base
 * hasChildShells runs only after applyChanges succeeds.
 */
package norterex;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class PreferencesPage extends PageTreePanel {

  /**
   * Each visibility flag is read once when the class is initialized and defaults to true when its
   * property is unset.
   */
  private static final boolean acceleratorsVisible =
    SystemProperties.getBoolean("preferences.accelerators.visible", true);
  private static final boolean executablesVisible =
    SystemProperties.getBoolean("preferences.executables.visible", true);
  private static final boolean externalToolsVisible =
    SystemProperties.getBoolean("preferences.externalTools.visible", true);
  private static final boolean compareToolsVisible =
    SystemProperties.getBoolean("preferences.compareTools.visible", true);
  private static final boolean conflictSolverVisible =
    SystemProperties.getBoolean("preferences.conflictSolver.visible", true);
  private static final boolean spellCheckVisible =
    SystemProperties.getBoolean("preferences.spellCheck.visible", true);
  private static final boolean proxyVisible =
    SystemProperties.getBoolean("preferences.proxy.visible", true);
  private static final boolean updateCheckVisible =
    SystemProperties.getBoolean("preferences.updateCheck.visible", true);
  /**
   * The privacy flag falls back to the bugReports property when its own property is unset, and to
   * true when neither is set.
   */
  private static final boolean privacyVisible =
    SystemProperties.getBoolean("preferences.privacy.visible",
      SystemProperties.getBoolean("preferences.bugReports.visible", true));
  private static final boolean propertiesVisible =
    SystemProperties.getBoolean("preferences.properties.visible", true);

  /**
   * Handed to the locale panel during applyChanges; prepareAndShow reads and clears it.
   */
  private final BooleanFlag changeFlag = new BooleanFlag();
  final GlobalSettings context;
  private final SystemPropertyStore preferencesStore;

  private final GitExecutableEditor executablesPanel;
  private final UserConfigPage externalToolsPanel;
  private final AuthenticationPage compareToolsPanel;
  private final UiPreferencesPage localePanel;
  private final ColorsAndFontsPage builtInEditorsPanel;
  private final HostingProvidersTab conflictSolverPanel;
  private final CommandsPage acceleratorsPanel;
  private final StandardWindowPage updateCheckPanel;
  private final LogAndWorkingTreePage privacyPanel;
  private final LogOptionsPage bugReportsPanel;
  private final BackgroundCommandsPage propertiesPanel;

  private final DiffToolsPreferencesPage proxyPanel;
  private final ExternalToolsPreferences spellCheckPanel;
  private final ConflictPreferencesPage spellCheckOptionsPanel;
  private final SpellCheckSettingsPanel spellCheckEditorPanel;
  private final ProxyPage proxyEditorPanel;
  private final UpdatePreferencesPage updateCheckEditorPanel;
  private final UsageStatisticsPage privacyEditorPanel;
  private final LowLevelPropertiesPage propertiesEditorPanel;
  private final KeyboardShortcutsPanel bugReportsEditorPanel;
  /**
   * restartRequired is reset at the start of each applyChanges. localeChanged is not reset there,
   * so once set it stays true for this page.
   */
  private boolean restartRequired;
  private boolean localeChanged;

  public PreferencesPage(
    CredentialFileStore credentialStore,
    PasswordStore dialogHost,
    ToolRegistry toolRegistry,
    GlobalSettings context,
    StandardActionsSettings actionsSettings,
    HostingProviders model,
    SystemPropertyStore preferencesStore,
    Executor executor,
    HasLicenseType hasLicenseType,
    AppPaths appPaths,
    GravatarCache gravatarCache,
    ActionShortcutRegistry actionRegistry,
    @NotNull ObjectHolder handle,
    UiState uiState,
    @NotNull ShellScope shellScope) {
    super(67696, "sgPreferences", handle, shellScope);
    this.context = context;
    this.preferencesStore = preferencesStore;

    setTitle("Preferences");
    setPlacer("preferences", uiState.getColumnLayout().getFirst());

    // Base width of 500 scaled by the parent shell's DPI factor, e.g. a factor of 2 gives 1000.
    // Passed to the panels that lay out wide editors.
    int width = 500 * WidgetUtils.getDpiFactorOf(getParentShell());

    acceleratorsPanel = new CommandsPage(context);
    // Created only for commercial license types; otherwise it is null and skipped when building
    // and saving.
    updateCheckPanel = hasLicenseType.getType().isCommercial() ? new StandardWindowPage(actionsSettings) : null;
    privacyPanel = new LogAndWorkingTreePage(context.getActionSettings());
    bugReportsPanel = new LogOptionsPage(context.getLogSettings());
    executablesPanel =
      executablesVisible ? new GitExecutableEditor(appPaths, context.getGitSettings(), executor, width, shellScope) : null;
    externalToolsPanel =
      UserConfigPage.create(context.getGitSettings(), width, shellScope);
    compareToolsPanel = new AuthenticationPage(context, credentialStore, dialogHost, model, context, shellScope);
    propertiesPanel = new BackgroundCommandsPage(context.getActionSettings());

    // A locale requested through Localization wins. Otherwise the value stored under the i18n
    // property is parsed.
    Locale locale =
      Localization.getRequestedLocale() != null ? Localization.getRequestedLocale() :
        Localization.parseLocale(preferencesStore.getValue(Localization.i18nProperty));
    localePanel = new UiPreferencesPage(context, locale, hasLicenseType, shellScope);
    builtInEditorsPanel =
      new ColorsAndFontsPage(context.getTextComponentSettings(), "Built-in Text Editors", true, uiState.getTreeState(), shellScope);
    conflictSolverPanel = new HostingProvidersTab(model, width, executor, shellScope);

    // The tool registry's scope is set only when the external tools page is shown, and before that
    // page is created.
    if (externalToolsVisible) {
      toolRegistry.setToolScope(createSource(appPaths));
      spellCheckPanel = new ExternalToolsPreferences(toolRegistry, appPaths, width, shellScope);
    } else {
      spellCheckPanel = null;
    }
    proxyPanel =
      compareToolsVisible ? new DiffToolsPreferencesPage(context.getActionSettings().getCompareSettings(), width, shellScope) : null;
    spellCheckOptionsPanel =
      conflictSolverVisible ? new ConflictPreferencesPage(context.getActionSettings().getConflictSolverSettings(), width, shellScope) : null;
    spellCheckEditorPanel = spellCheckVisible ? new SpellCheckSettingsPanel(context.getSpellCheckSettings(), shellScope) : null;
    proxyEditorPanel = proxyVisible ? new ProxyPage(
      context.getProxySettings(), AppInfo.getName(), "The proxy is primarily used for the " + UpdateTexts.checkNewVersionTitle() + ". It will " +
      "also be " +
      "used for Git HTTP(s) connections if no reasonable system proxy " +
      "configuration seems to be present already (see documentation for " +
      "details)." , width, shellScope) : null;
    updateCheckEditorPanel = updateCheckVisible ? new UpdatePreferencesPage(
                                                      context.getUpdateCheck(),
                                                      hasLicenseType.getType() == LicenseType.professional,
                                                      false,
                                                      true,
                                                      NorteRexBuild.getInstance().isDownloadable(), Announcements.all
                                                    ) : null;
    privacyEditorPanel =
      privacyVisible ? new UsageStatisticsPage(context, gravatarCache, false, appPaths) : null;
    propertiesEditorPanel =
      propertiesVisible ? new LowLevelPropertiesPage(preferencesStore, width, shellScope) : null;
    bugReportsEditorPanel =
      acceleratorsVisible ? new KeyboardShortcutsPanel(actionRegistry.getBindingMap(), actionRegistry.getLookup(), actionRegistry.getAssignmentStore(), shellScope) : null;

  }

  @Override
  protected void buildPageContent(@NotNull Composite composite) {
    // Pages are added in tree order. A null parent makes a top-level entry, and a returned
    // PageCard is used as the parent for the pages after it.
    PageCard commandsCard = addPage(acceleratorsPanel, null, composite);
    if (updateCheckPanel != null)
      addPage(updateCheckPanel, commandsCard, composite);

    // The log and background command pages nest under the privacy card, which itself sits under
    // the commands card.
    PageCard privacyCard =
      addPage(privacyPanel, commandsCard, composite);
    addPage(bugReportsPanel, privacyCard, composite);
    addPage(propertiesPanel, privacyCard, composite);
    if (executablesPanel != null)
      addPage(executablesPanel, commandsCard, composite);
    if (externalToolsPanel != null)
      addPage(externalToolsPanel, commandsCard, composite);
    addPage(compareToolsPanel, commandsCard, composite);
    PageCard localeCard =
      addPage(localePanel, null, composite);
    addPage(builtInEditorsPanel, localeCard, composite);
    if (spellCheckEditorPanel != null)
      addPage(spellCheckEditorPanel, localeCard, composite);
    if (bugReportsEditorPanel != null)
      addPage(bugReportsEditorPanel, null, composite);
    // The hosting providers tab is always created and always appears at top level.
    addPage(conflictSolverPanel, null, composite);
    // When the external tools page is hidden, externalToolsCard is null. The diff and conflict
    // pages are then added with a null parent, at top level, instead of under it.
    PageCard externalToolsCard =
      spellCheckPanel != null ? addPage(spellCheckPanel, null, composite) : null;
    if (proxyPanel != null) {
      addPage(proxyPanel, externalToolsCard, composite);
    }
    if (spellCheckOptionsPanel != null) {
      addPage(spellCheckOptionsPanel, externalToolsCard, composite);
    }
    if (proxyEditorPanel != null)
      addPage(proxyEditorPanel, null, composite);
    if (updateCheckEditorPanel != null)
      addPage(updateCheckEditorPanel, null, composite);
    if (privacyEditorPanel != null)
      addPage(privacyEditorPanel, null, composite);
    if (propertiesEditorPanel != null)
      addPage(propertiesEditorPanel, null, composite);
  }

  @Override
  protected void populate(@NotNull ButtonPanel panel) {
    // Footnote for options marked with an asterisk; it is added before the base class fills in its
    // buttons.
    panel.addText("*) these options require an application restart to be applied");
    super.populate(panel);
  }

  @Override
  protected void hasChildShells() {
    // Replaces the base behaviour with the save chain. The base hasChildShells is called later,
    // from saveAndReport, only if applyChanges throws no validation error.
    saveAllPanels();
  }

  @Override
  protected void initPage(@NotNull PageContent page) {
    // Only the Git executable page is refreshed here; every other page is left untouched.
    if (page == executablesPanel) {
      executablesPanel.refresh();
    }
  }

  public boolean isRestartRequired() {
    return restartRequired;
  }

  public boolean isLocaleChanged() {
    return localeChanged;
  }

  /**
   * Returns whether changeFlag was set and clears it, so a second call returns false until a later
   * save sets it again.
   */
  public boolean prepareAndShow() {
    return changeFlag.getAndSet(false);
  }

  /**
   * Gives the tool registry a ToolContext backed by this page's settings and the application
   * paths.
   */
  private ToolContext createSource(AppPaths appPaths) {
    return new PreferencesTreeSource(this, appPaths);
  }


  /**
   * First step of the save chain. When the executables page exists, the next step runs only
   * through the callback handed to verifyExecutables, together with a WidgetDispatcher for this
   * page. Without that page, it runs at once.
   */
  private void saveAllPanels() {
    Runnable performNext =
      this::saveAfterAccelerators;
    if (executablesPanel != null) {
      executablesPanel.verifyExecutables(performNext, new WidgetDispatcher(this));
    } else {
      performNext.run();
    }
  }

  private void saveAfterAccelerators() {
    Runnable performNext =
      this::saveAfterProxy;
    // Second step: the git config page saves with this page's shell scope and gets saveAfterProxy
    // as its continuation. Without that page, the next step runs directly.
    if (externalToolsPanel != null) {
      externalToolsPanel.saveConfig(getShellScope(), performNext);
    } else {
      performNext.run();
    }
  }

  private void saveAfterProxy() {
    Runnable processDownloads =
      this::saveAndReport;
    // Third step: the proxy page runs its action with saveAndReport as the continuation, or
    // saveAndReport runs directly when the proxy page is hidden.
    if (proxyEditorPanel != null) {
      proxyEditorPanel.execute(processDownloads);
    } else {
      processDownloads.run();
    }
  }

  private void saveAndReport() {
    // A FormValidationException from any page is shown to the user, and the base hasChildShells is
    // skipped. Pages saved before the throwing one keep what they stored, because nothing here
    // rolls them back.
    try {
      applyChanges();
      super.hasChildShells();
    } catch (FormValidationException e) {
      ValidationErrors.show(e, getShellScope());
    }
  }

  /**
   * Saves each page in a fixed order and derives the restart and locale flags along the way.
   */
  private void applyChanges() throws FormValidationException {
    LogHelper.log(new String[0]);

    // prepare
    restartRequired = false;

    // apply
    if (executablesPanel != null) {
      // Each save that reports a change is ORed into restartRequired, so a single true result is
      // enough to require a restart.
      restartRequired |= executablesPanel.saveAndCheckChanged();
    }
    compareToolsPanel.saveSettings();
    // One-element array used as an out parameter: the locale panel puts the chosen locale in slot
    // 0.
    Locale[] newLocaleBox = new Locale[1];
    // changeFlag is passed in so the locale panel can mark a change, which prepareAndShow later
    // reports to the callback.
    restartRequired |= localePanel.saveSettings(changeFlag, newLocaleBox);
    String newLocaleName = Localization.toSettingValue(newLocaleBox[0]);
    // Example: if the stored value is null and the new name is not, the name is written and both
    // flags become true. If both are null, Objects.equals is true and nothing changes. A non-null
    // stored value with a null new name removes the property.
    if (!Objects.equals(preferencesStore.getValue(Localization.i18nProperty), newLocaleName)) {
      if (newLocaleName != null)
        preferencesStore.setValue(Localization.i18nProperty, newLocaleName);
      else
        preferencesStore.removeValue(Localization.i18nProperty);
      localeChanged = true;
      restartRequired = true;
    }
    builtInEditorsPanel.saveSettings();
    if (proxyEditorPanel != null) {
      proxyEditorPanel.saveSettings();
    }
    if (spellCheckEditorPanel != null) {
      spellCheckEditorPanel.saveSettings();
    }
    conflictSolverPanel.saveAccounts();
    acceleratorsPanel.save();
    if (updateCheckPanel != null) {
      updateCheckPanel.save();
    }
    privacyPanel.save();
    bugReportsPanel.save();
    propertiesPanel.saveSettings();
    if (proxyPanel != null) {
      proxyPanel.save();
    }
    if (spellCheckOptionsPanel != null) {
      spellCheckOptionsPanel.saveSolvers();
    }
    if (spellCheckPanel != null) {
      spellCheckPanel.saveSettings();
    }
    if (updateCheckEditorPanel != null) {
      updateCheckEditorPanel.save();
    }
    if (privacyEditorPanel != null) {
      privacyEditorPanel.save();
    }
    if (propertiesEditorPanel != null) {
      // Fresh flags collect what the low-level properties page changed. getAndSet(false) reads
      // each one, and the result is ORed into this page's own flags.
      BooleanFlag localeChange = new BooleanFlag();
      BooleanFlag restartChange = new BooleanFlag();
      propertiesEditorPanel.onPropertyChanged(localeChange, restartChange);
      localeChanged |= localeChange.getAndSet(false);
      restartRequired |= restartChange.getAndSet(false);
    }

    if (bugReportsEditorPanel != null) {
      // Runs last, after every other page has been stored.
      bugReportsEditorPanel.reset();
    }
  }

}
