/*
 * Preferences page for diff tools. It holds a file comparator list limited to the two local-file
 * entries, plus two checkboxes that are read from and written back to one CompareSettings object.
 * createControl creates all the widgets, so initialize and save depend on it having run first.
 * save writes the comparator list before the two flags.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class DiffToolsPreferencesPage implements PageContent {
  private final CompareSettings settings;
  private final FileComparatorsPage entryChooser;
  private CheckBoxField compareWithWorkingTree;
  private CheckBoxField showChooser;

  public DiffToolsPreferencesPage(final CompareSettings settings, final int compareIcon, final ShellScope handler) {
    this.settings = settings;
    // The list limits the comparator page to the left and right local-file entries; the true flag
    // and compareIcon are passed through unchanged.
    this.entryChooser = new FileComparatorsPage(settings, handler, compareIcon, true, List.of(FileCompareManager.LEFT_LOCAL_FILE, FileCompareManager.RIGHT_LOCAL_FILE));
  }

  @Override
  public String getPageName() {
    return FileCompareStrings.diffToolsTitle();
  }

  @Override
  @NotNull
  public Control createControl(@NotNull final Composite composite) {
    final Composite composite1 = WidgetFactory.createPanel(composite);
    final Control control = this.entryChooser.createContents(composite1);
    this.compareWithWorkingTree = new CheckBoxField("Compare with working tree, even if all changes are staged", composite1);
    // The initial states come from isEnabled2 and isEnabled, while save writes them through
    // setCompareWithWorkingTree and setShowChooser.
    this.compareWithWorkingTree.setChecked(this.settings.isEnabled2());
    this.showChooser = new CheckBoxField("Show chooser dialog if multiple entries match", composite1);
    this.showChooser.setChecked(this.settings.isEnabled());
    final LayoutBuilder group = LayoutBuilder.create(composite1);
    group.addControl(control);
    group.newRow();
    group.add(this.compareWithWorkingTree);
    group.endRow();
    group.add(this.showChooser);
    return composite1;
  }

  @Override
  public void initialize(@NotNull final MnemonicAssigner config) {
    this.compareWithWorkingTree.attachTo(config);
    this.showChooser.attachTo(config);
    this.entryChooser.applyFilter(config);
  }

  public void save() {
    this.entryChooser.saveTo(this.settings);
    this.settings.setCompareWithWorkingTree(this.compareWithWorkingTree.isChecked());
    this.settings.setShowChooser(this.showChooser.isChecked());
  }
}
