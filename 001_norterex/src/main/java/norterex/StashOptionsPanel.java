/*
 * Stash options sub-panel: two checkboxes over StashOptions, one for automatic stashing on failed
 * commands and one for including untracked files. They are laid out in column 0 on consecutive
 * rows and saved back directly. createPanel must run before load and save.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class StashOptionsPanel
{
  private final StashOptions settings;
  private CheckBoxField autoStashCheckbox;
  private CheckBoxField includeUntrackedCheckbox;

  public StashOptionsPanel( StashOptions settings )
  {
    this.settings = settings;
  }

    public GridBuilder createPanel(Composite parent) {
        this.autoStashCheckbox = new CheckBoxField(
                "Automatically save stash on common commands, if they fail due to local changes", parent);
        this.autoStashCheckbox.setChecked(this.settings.getStashAutomatically());

        // No enablement binding ties this checkbox to auto-stash, so it stays editable and is
        // saved even when auto-stash is off.
        this.includeUntrackedCheckbox = new CheckBoxField("Include untracked files", parent);
        this.includeUntrackedCheckbox.setChecked(this.settings.getIncludeUntrackedFiles());

        GridBuilder b = new GridBuilder(parent);
        b.startSection();

        b.addRow(this.autoStashCheckbox, b.currentRow(), 0);
        b.nextRow();

        b.addRow(this.includeUntrackedCheckbox, b.currentRow(), 0);

        return b;
    }

    public void load(MnemonicAssigner mnemonics) {
    this.autoStashCheckbox.attachTo(mnemonics);
    this.includeUntrackedCheckbox.attachTo(mnemonics);
  }

  public void save() {
    this.settings.setStashAutomatically(this.autoStashCheckbox.isChecked());
    this.settings.setIncludeUntrackedFiles(this.includeUntrackedCheckbox.isChecked());
  }
}
