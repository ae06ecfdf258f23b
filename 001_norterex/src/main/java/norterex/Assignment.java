package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An assignment is a mapping between an action id and a layout.
 */
final class Assignment {
  /**
   * Key and owner are fixed at construction; only the value changes.
   */
  final Describable owner;
  final ActionEvent key;
  /**
   * Null means no key stroke is assigned to the action.
   */
  @Nullable
  private ControlLayout value;

  Assignment(@NotNull ActionEvent event, Describable owner, @Nullable ControlLayout layout) {
    key = event;
    this.owner = owner;
    value = layout;
  }

  @NotNull
  final ActionEvent getKey() {
    return key;
  }

  @Nullable
  final ControlLayout getValue() {
    return value;
  }

  /**
   * Sets the assigned key stroke.
   *
   * @param layout the assigned key stroke or null
   */
  final void setValue(@Nullable ControlLayout layout) {
    value = layout;
  }
}
