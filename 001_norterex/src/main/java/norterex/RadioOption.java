/*
 * Holds one radio button, its value and an option-level enabled flag that starts true; RadioGroup
 * combines that flag with the group's own state and reads the button field directly.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class RadioOption {
  final Button button;
  private final Object value;
  private boolean enabled;

  protected RadioOption(@NotNull Button button, Object value) {
    if (button == null) {
      $$$reportNull$$$0(0);
    }

    this.enabled = true;
    this.button = button;
    this.value = value;
  }

  protected Button getButton() {
    return this.button;
  }

  protected Object getValue() {
    return this.value;
  }

  protected boolean isEnabled() {
    return this.enabled;
  }

  protected void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * The button argument is the only guarded one, so the message always names position 0.
   */
  private static void $$$reportNull$$$0(int guardIndex) {
    String formatted = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(formatted);
  }
}
