/*
 * Wizard step that shows the usage statistics and stack trace options from GlobalSettings. Below
 * them is a label that reports repository search progress through the step's
 * RepositorySearchListener. Callers feed search events in through getSearchListener while the page
 * exists.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class PrivacyStep
  extends WizardStep
{
  private final RepositorySearchListener searchListener = new RepositorySearchListener();
  private final GlobalSettings settings;
  private final UsageStatisticsPage privacyPanel;

  public PrivacyStep(Wizard wizard,
                     GlobalSettings settings,
                     @NotNull AppPaths paths) {
    super(Flags.getPrivacyTitle(), wizard);

    this.settings = settings;
    // Reporting flags that are still unset (null) default to true before the panel is built, so
    // the panel starts with them on; values that are already set are kept.
    if (settings.getSendStacktraces() == null) {
      settings.setSendStacktraces(true);
    }
    if (settings.getSendUsageStats() == null) {
      settings.setSendUsageStats(true);
    }

    privacyPanel = new UsageStatisticsPage(settings, null, true, paths);
  }

  @Override
  public String getDescription() {
    return "Please review the following privacy options. You can change them later in the Preferences.";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    GridBuilder gb = privacyPanel.buildPanel(panel);

    Label progressLabel = WidgetFactory.createLabel(panel);
    searchListener.log.setLabel(progressLabel);
    Sizes.applyMinimumWidth(progressLabel);
    // The width is the dialog icon gap multiplied by the panel's DPI factor.
    gb.setWidth(DialogMetrics.getDefaults().getIconGap() * WidgetUtils.getDpiFactorOf(panel));
    // The progress label spans every existing column, one more than the last column index.
    gb.add(progressLabel, gb.nextRow(), 0, 1, gb.columnCount() + 1);

    privacyPanel.initialize(MnemonicAssigner.createChild());

    return panel;
  }

  @Override
  public void save() {
    // Downloadable builds always turn on beta stack traces before the panel writes its own values.
    if (NorteRexBuild.getInstance().isDownloadable()) {
      settings.setSendStacktracesBeta(true);
    }
    privacyPanel.save();
    super.save();
  }

  public SearchListener getSearchListener() {
    return searchListener;
  }

  public void setEnabled(boolean enabled) {
    privacyPanel.setEnabled(enabled);
  }
}
