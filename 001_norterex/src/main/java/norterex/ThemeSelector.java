package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combo to choose the UI theme: one of the built-in names that AppStartup resolves ("auto",
 * "light", "dark", "darkDefault"), or the name or path of a custom theme typed in.
 */
final class ThemeSelector extends EditableComboField {
  /**
   * The first entry is the default for a null name; the order is also the combo's order.
   */
  private static final String[] BUILT_IN = {"auto", "light", "dark", "darkDefault"};

  ThemeSelector(@Nullable String label, @NotNull Composite parent, @NotNull ShellScope shellScope) {
    super(label, parent);
    for (String theme : BUILT_IN) {
      addItem(theme);
    }
  }

  /**
   * Null selects "auto", the default of the appearance settings.
   */
  public void setThemeName(@Nullable String theme) {
    selectText(theme != null ? theme : BUILT_IN[0]);
  }

  /**
   * Null when the combo is empty.
   */
  @Nullable
  public String getThemeName() {
    // May be a typed custom name or path, not only a built-in name.
    return getValue();
  }

  public void attachTo(@NotNull MnemonicAssigner mnemonicAssigner) {
    layoutIn(mnemonicAssigner);
  }
}
