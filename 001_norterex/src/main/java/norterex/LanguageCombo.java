/*
 * Choice field for language options that shows each option's name; formatItem casts its item to
 * LanguageOption, so other item types fail.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class LanguageCombo extends ChoiceField {
  LanguageCombo(final UiPreferencesPage captured, String label, Composite parent) {
    super(label, parent);
  }

  protected @NotNull String getItemText(@NotNull LanguageOption item) {
    return item.name;
  }

  @Override
  protected @NotNull String formatItem(@NotNull Object item) {
    return getItemText((LanguageOption) item);
  }
}
