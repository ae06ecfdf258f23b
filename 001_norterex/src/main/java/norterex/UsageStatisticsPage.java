/*
 * Preferences page for crash footprints, usage statistics and Gravatar images. It reads each
 * checkbox state from GlobalSettings and writes it back in save. createControl wraps buildPanel,
 * which creates every checkbox, so initialize and save need it to have run first. setEnabled may
 * be called earlier; updateEnabled applies the stored flag once the checkboxes exist. In setup
 * mode the sample and stats-file notes are left out and the info text uses ReportMode.setup.
 * ClearCacheAction reads gravatarCheckbox and cacheManager, which is why both are package-visible.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UsageStatisticsPage implements PageContent
{
  private final GlobalSettings settings;
  @Nullable
  final GravatarCache cacheManager;
  private final boolean setupMode;
  @NotNull
  private final AppPaths file;
  /**
   * Starts true in the constructor; only setEnabled changes it.
   */
  private boolean enabled;
  CheckBoxField gravatarCheckbox;
  private CheckBoxField crashFootprintCheckbox;
  private CheckBoxField sendStatsCheckbox;

  @NotNull
  public static CheckBoxField createSendStatsCheckbox(final Composite composite)
  {
    return new CheckBoxField("Send usage statistics", composite);
  }

  @NotNull
  public static Control createInfoText(@NotNull final ReportMode reportMode, @NotNull final Composite composite)
  {
    final StringBuilder sb = new StringBuilder();
    if (reportMode == ReportMode.full) {
      sb.append("Please help to improve NorteRex's quality by automatically sending 'crash footprints' and usage statistics.");
      sb.append(" ");
    }
    sb.append("Sent data contains *no potentially sensitive information* like user names, email addresses, file contents, file paths or server names.");
    final Control control = ControlFactory.createLabelWithOptions(sb.toString(), DisplayManager.getDispatcher().getDefaultFont(), 400 * WidgetUtils.getDpiFactorOf(composite), composite, new UrlLinkAction());
    return control;
  }

  public UsageStatisticsPage(final GlobalSettings settings, @Nullable final GravatarCache cacheManager, final boolean setupMode, @NotNull final AppPaths file)
  {
    this.enabled = true;
    this.settings = settings;
    this.cacheManager = cacheManager;
    this.setupMode = setupMode;
    this.file = file;
  }

  @Override
  public String getPageName()
  {
    return Flags.getUsageStatisticsPageName();
  }

  @Override
  @NotNull
  public Control createControl(@NotNull final Composite composite)
  {
    final Composite composite2 = WidgetFactory.createPanel(composite);
    this.buildPanel(composite2);
    return composite2;
  }

  @Override
  public void initialize(@NotNull final MnemonicAssigner config)
  {
    this.gravatarCheckbox.attachTo(config);
    this.crashFootprintCheckbox.attachTo(config);
    this.sendStatsCheckbox.attachTo(config);
  }

  public GridBuilder buildPanel(final Composite composite)
  {
    this.crashFootprintCheckbox = new CheckBoxField("Send 'crash footprints' after an internal error has occurred", composite);
    // Downloadable builds always send crash footprints, so there the checkbox stays disabled.
    if (NorteRexBuild.getInstance().isDownloadable()) {
      this.crashFootprintCheckbox.setEnabled(false);
    }
    // The initial state comes from isAvailable, while save writes it through setSendStacktraces.
    this.crashFootprintCheckbox.setChecked(this.settings.isAvailable());
    this.sendStatsCheckbox = createSendStatsCheckbox(composite);
    this.sendStatsCheckbox.setChecked(this.settings.isSendUsageStats());
    Button clearCacheButton = null;
    this.gravatarCheckbox = new CheckBoxField("Use gravatar.com to show images for the users", composite);
    this.gravatarCheckbox.setChecked(this.settings.getLogSettings().isLoadGravatars());
    if (this.cacheManager != null) {
      final Action clearCacheAction = new ClearCacheAction(this, "Clear Cache");
      // refreshState runs once now and again on every gravatar checkbox event, so the action's
      // state follows the checkbox.
      clearCacheAction.refreshState();
      this.gravatarCheckbox.addListener(e -> clearCacheAction.refreshState());
      clearCacheButton = ButtonFactory.create(clearCacheAction, composite);
    }
    final GridBuilder layout = GridBuilder.create(composite);
    layout.resetColumns();
    layout.setColumnSpacing();
    layout.setRowSpacing();
    // Top-level rows span three columns.
    layout.add(this.crashFootprintCheckbox, layout.currentRow(), 0, 1, 3);
    if (!this.setupMode) {
      final GridBuilder sampleLayout = new GridBuilder(composite);
      sampleLayout.currentRow();
      sampleLayout.removeMargins();
      sampleLayout.add(ControlFactory.createLabelWithOptions("A sample 'crash footprint' can be found in the [https://docs.example/NorteRex/Latest/Bug-Reports.html documentation].", DisplayManager.getDispatcher().getDefaultFont(), 600, composite, new UrlLinkAction()), 0, sampleLayout.resetColumns());
      layout.nextRow();
      layout.add(sampleLayout, layout.currentRow(), 0);
    }
    layout.nextRow();
    layout.add(this.sendStatsCheckbox, layout.currentRow(), 0, 1, 3);
    if (!this.setupMode) {
      final GridBuilder fileLayout = new GridBuilder(composite);
      fileLayout.currentRow();
      fileLayout.removeMargins();
      // The stats file path is shown with aliases replaced.
      fileLayout.add(ControlFactory.createFormattedLabel("This file will be sent as is: " + PathAliases.replaceAliases(UsageStats.getStatsFile(this.file)), DisplayManager.getDispatcher().getDefaultFont(), composite), 0, fileLayout.resetColumns());
      layout.nextRow();
      layout.add(fileLayout, layout.currentRow(), 0, 1, 3);
    }
    layout.nextRow();
    layout.add(createInfoText(this.setupMode ? ReportMode.setup : ReportMode.full, composite), layout.currentRow(), 0, 1, 3, Alignment.FILL, Alignment.FILL);
    layout.addGap();
    layout.add(this.gravatarCheckbox, layout.currentRow(), 0);
    if (clearCacheButton != null) {
      // Goes into column 2 of lastRow, while the gravatar checkbox occupies column 0.
      layout.add(clearCacheButton, layout.lastRow(), 2);
    }
    // A setEnabled call made before the checkboxes existed takes effect now.
    this.updateEnabled();
    return layout;
  }

  public void save()
  {
    // Writes the three states back; the checkboxes must already exist.
    this.settings.getLogSettings().setLoadGravatars(this.gravatarCheckbox.isChecked());
    this.settings.setSendStacktraces(this.crashFootprintCheckbox.isChecked());
    this.settings.setSendUsageStats(this.sendStatsCheckbox.isChecked());
  }

  /**
   * May be called before buildPanel; the state is then applied when the checkboxes are created.
   */
  public void setEnabled(final boolean enabled)
  {
    this.enabled = enabled;
    this.updateEnabled();
  }

  private void updateEnabled()
  {
    // Checking one checkbox is enough, because buildPanel creates all three before it calls this
    // method.
    if (this.crashFootprintCheckbox == null) {
      return;
    }
    // Crash footprints stay disabled on downloadable builds whatever enabled is, matching the
    // check in buildPanel.
    this.crashFootprintCheckbox.setEnabled(this.enabled && !NorteRexBuild.getInstance().isDownloadable());
    this.gravatarCheckbox.setEnabled(this.enabled);
    this.sendStatsCheckbox.setEnabled(this.enabled);
  }
}
