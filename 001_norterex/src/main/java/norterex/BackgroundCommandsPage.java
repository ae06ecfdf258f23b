package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for background fetching, change detection and periodic garbage collection.
 */
public final class BackgroundCommandsPage implements PageContent {
  private final GitSettings settings;

  private CheckBoxField detectLocalChanges;
  private CheckBoxField detectRemoteChanges;
  private CheckBoxField favoriteRepositories;
  private CheckBoxField openWhenIdle;
  private CheckBoxField garbageCollectWhenIdle;

  public BackgroundCommandsPage(@NotNull GitSettings settings) {
    if (settings == null)
      nullArgument(0);
    this.settings = settings;
  }

  @Override
  public String getPageName() {
    return "Background Commands";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    if (parent == null)
      nullArgument(1);
    Composite panel = WidgetFactory.createPanel(parent);
    this.detectLocalChanges = new CheckBoxField("Detect local changes in closed 'favorite' repositories", panel);
    this.detectLocalChanges.setChecked(this.settings.isEnabled());
    this.detectRemoteChanges = new CheckBoxField("Detect remote changes", panel);
    this.detectRemoteChanges.setChecked(this.settings.canFetch());
    this.favoriteRepositories = new CheckBoxField("Closed 'favorite' repositories", panel);
    this.favoriteRepositories.setChecked(this.settings.canPull());
    this.openWhenIdle = new CheckBoxField("Open repositories when idle", panel);
    this.openWhenIdle.setChecked(this.settings.canMerge());
    // Ties both fetch checkboxes to detectRemoteChanges; saveSettings likewise writes them only
    // when that box is checked.
    EnablementBinding.bind(this.detectRemoteChanges, 
      EnablementBinding.createEnabler(this.favoriteRepositories), 
      EnablementBinding.createEnabler(this.openWhenIdle));
    this.garbageCollectWhenIdle = new CheckBoxField("Periodically invoke Git's garbage collection when idle", panel);
    // Any positive cleanup value shows as checked, so a stored 3 appears checked and is rewritten
    // as 7 on save.
    this.garbageCollectWhenIdle.setChecked((this.settings.getCleanupOptions().getGcIntervalDays() > 0));
    GridBuilder layout = GridBuilder.of(panel);
    layout.addSpacing();
    layout.addSpacing();
    layout.addSeparator();
    layout.addStretch();
    layout.addFill();
    layout.addTitle("Local and Remote Changes", layout.addDefaultColumn(), 0, 1, 5);
    layout.nextRow();
    layout.addControl(this.detectLocalChanges, layout.addDefaultColumn(), 1, 1, 4);
    layout.nextRow();
    layout.addControl(this.detectRemoteChanges, layout.addDefaultColumn(), 1, 1, 4);
    layout.nextRow();
    layout.addControl(LabelFactory.createLabel("Fetch", panel), layout.addDefaultColumn(), 2, Alignment.CENTER, Alignment.FILL);
    layout.addControl(this.favoriteRepositories, layout.lastRowIndex(), 4);
    layout.nextRow();
    layout.addControl(this.openWhenIdle, layout.addDefaultColumn(), 4);
    layout.nextSection();
    layout.addTitle("Garbage Collector", layout.addDefaultColumn(), 0, 1, 5);
    layout.nextRow();
    layout.addControl(this.garbageCollectWhenIdle, layout.addDefaultColumn(), 1, 1, 4);
    // Satisfies the @NotNull return contract; reports index 2 as a null return, not a null
    // argument.
    if (panel == null)
      nullArgument(2);
    return (Control)panel;
  }

  @Override
  public void initialize(@NotNull MnemonicAssigner assigner) {
    if (assigner == null) {
      nullArgument(3);
    }
    // createControl must run first, because these fields are created there and are still null
    // before it.
    this.detectLocalChanges.attachTo(assigner);
    this.detectRemoteChanges.attachTo(assigner);
    this.favoriteRepositories.attachTo(assigner);
    this.openWhenIdle.attachTo(assigner);
    this.garbageCollectWhenIdle.attachTo(assigner);
  }

  /**
   * Writes the checkbox states back to the settings; call it only after createControl.
   */
  public void saveSettings() {
    this.settings.setBackgroundScan(this.detectLocalChanges.isChecked());
    boolean remoteChecked = this.detectRemoteChanges.isChecked();
    this.settings.setBackgroundPoll(remoteChecked);
    // With remote detection off, both fetch flags keep their stored values instead of being
    // cleared.
    if (remoteChecked) {
      this.settings.setBackgroundFetchClosed(this.favoriteRepositories.isChecked());
      this.settings.setBackgroundFetchOpen(this.openWhenIdle.isChecked());
    }
    // Stores 7 when enabled and 0 when disabled.
    this.settings.getCleanupOptions().setGcIntervalDays(this.garbageCollectWhenIdle.isChecked() ? 7 : 0);
  }

  /**
   * Index 2 yields an IllegalStateException about a null return with no format argument; any other
   * index yields an IllegalArgumentException for argument 0.
   */
  private static void nullArgument(int i) {
    String s;
    int i1;
    Object[] os;
    switch (i) {
      default:
        s = "Argument %s for @NotNull parameter must not be null";
        break;
      case 2:
        s = "@NotNull method must not return null";
        break;
    } 
    switch (i) {
      default:
        i1 = 1;
        break;
      case 2:
        i1 = 0;
        break;
    } 
    os = new Object[i1];
    switch (i) {
      default:
        os[0] = "0";
        break;
      case 2:
        break;
    } 
    String s1 = String.format(s, os);
    RuntimeException e;
    switch (i) {
      default:
        e = new IllegalArgumentException(s1);
        break;
      case 2:
        e = new IllegalStateException(s1);
        break;
    } 
    throw e;
  }
}
