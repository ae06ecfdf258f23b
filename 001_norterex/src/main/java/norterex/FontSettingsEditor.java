package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Font family and size fields of a settings page. Every change of a field is shown at once through
 * the font consumer, which takes over the font; the preference is only written by
 * reloadFromSettings.
 */
final class FontSettingsEditor {
  private final FontPreference settings;
  private final Consumer<Font> fontConsumer;
  private ComboField familyField;
  private RangedIntegerField sizeField;

  FontSettingsEditor(@NotNull FontPreference settings, @NotNull Consumer<Font> fontConsumer) {
    this.settings = settings;
    this.fontConsumer = fontConsumer;
  }

  /**
   * Creates the fields, family above size, in a grid nested into the parent's layout.
   */
  @NotNull
  public GridBuilder createPanel(@NotNull Composite parent) {
    this.familyField = new ComboField(SettingsLabels.getFontFamilyLabel(), parent);
    List<String> families = new ArrayList<>(FontPreference.listFontFamilies(parent.getDisplay()));
    families.sort(String.CASE_INSENSITIVE_ORDER);
    this.familyField.setItems(families);
    this.sizeField = new RangedIntegerField(SettingsLabels.getFontSizeLabel(), parent, 6, 40);

    GridBuilder grid = new GridBuilder(parent);
    grid.add(this.familyField, grid.currentRow(), 0);
    grid.nextRow();
    grid.add(this.sizeField.getField(), grid.currentRow(), 0);
    return grid;
  }

  /**
   * Fills the fields from the preference and shows its font; the fields must exist. Field changes
   * are followed from here on.
   */
  public void applySettings() {
    this.settings.ensureDefaultFont(this.familyField.getControl().getDisplay());
    this.familyField.setText(this.settings.getFontFamily());
    this.sizeField.setValue(this.settings.getFontSize());
    this.familyField.addListener3(editor -> this.showFont());
    this.sizeField.getField().addListener3(editor -> this.showFont());
    // A text field reports its edits only once finished.
    this.sizeField.getField().finish();
    this.showFont();
  }

  /**
   * Writes the fields into the preference.
   *
   * @throws FormValidationException if no family is given or the size is not valid
   */
  public void reloadFromSettings() throws FormValidationException {
    String family = this.familyField.getText();
    if (family == null) {
      throw new FormValidationException(this.familyField, "sgFontFamilyEmpty", "The text in field '" + SettingsLabels.getFontFamilyLabel() + "' must not be empty.", "You need provide a value.");
    }
    int size = this.sizeField.getValidatedValue();
    this.settings.setFontFamily(family);
    this.settings.setFontSize(size);
  }

  public void setFontContext(@NotNull MnemonicAssigner mnemonics) {
    this.familyField.attachTo(mnemonics);
    this.sizeField.addListener(mnemonics);
  }

  /**
   * Passes a font for the current field values to the consumer; incomplete values show nothing.
   */
  private void showFont() {
    String family = this.familyField.getText();
    if (family == null) {
      return;
    }
    int size = this.sizeField.getValueOrMin();
    this.fontConsumer.accept(new Font(this.familyField.getControl().getDisplay(), new FontData(family, size, SWT.NORMAL)));
  }
}
