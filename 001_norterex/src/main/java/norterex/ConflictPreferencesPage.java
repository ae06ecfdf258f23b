/*
 * Extends the conflict solver preferences page with one extra checkbox that controls whether the
 * resolve dialog also appears for external conflict solvers. buildPanel creates the checkbox, so
 * initialize and saveSolvers depend on it having run first. Each override calls the superclass
 * first and then handles the checkbox, which is read from and written back to the same settings
 * object.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ConflictPreferencesPage extends ConflictSolverPage
{
  private final ConflictSolverPreferences settings;
  private CheckBoxField resolveDialogCheckbox;

  public ConflictPreferencesPage(final ConflictSolverPreferences settings, final int compareIcon, final ShellScope handler)
  {
    super(settings, compareIcon, true, handler);
    this.settings = settings;
  }

  @Override
  protected void buildPanel(final Composite composite, final GridBuilder layout)
  {
    super.buildPanel(composite, layout);
    this.resolveDialogCheckbox = new CheckBoxField("Show also the resolve dialog for external conflict solvers", composite);
    this.resolveDialogCheckbox.setChecked(this.settings.isShowExternalResolveDialog());
    layout.addGap();
    // Added after a gap, spanning three columns of the current row.
    layout.add(this.resolveDialogCheckbox, layout.currentRow(), 0, 1, 3);
  }

  @Override
  public void initialize(@NotNull final MnemonicAssigner config)
  {
    super.initialize(config);
    this.resolveDialogCheckbox.attachTo(config);
  }

  @Override
  public void saveSolvers()
  {
    super.saveSolvers();
    this.settings.setShowExternalResolveDialog(this.resolveDialogCheckbox.isChecked());
  }
}
