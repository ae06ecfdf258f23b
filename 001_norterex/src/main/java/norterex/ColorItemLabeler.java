/*
 * Choice field of Language values that shows each item by its label text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class ColorItemLabeler extends ChoiceField<Language> {
  ColorItemLabeler(SyntaxColorPanel colors, String label, Composite parent) {
    super(label, parent);
  }

  @Override
  @NotNull
  protected String formatItem(@NotNull Language value) {
    return value.getLabel();
  }
}
