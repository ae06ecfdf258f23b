/*
 * Value key that pairs a ConfigEntry with an optional label; two keys are equal when both parts
 * are equal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TargetLabelKey {
  private final ConfigEntry target;
  private final String      label;

  public TargetLabelKey(final @NotNull ConfigEntry entry, final @Nullable String label) {
    target = entry;
    this.label = label;
  }

  @Override
  public int hashCode() {
    // A null label contributes 0, so a key with a null label hashes to the entry's hash alone.
    return target.hashCode()
      ^
        (label == null ? 0 : label.hashCode());
  }

  @Override
  public boolean equals(final Object obj) {
    // Only an object of exactly this class can be equal, and Objects.equals lets two null labels
    // match.
    if (obj == null || obj.getClass() != TargetLabelKey.class) {
      return false;
    }
    final TargetLabelKey that = (TargetLabelKey)obj;

    return Objects.equals(target, that.target)
      && Objects.equals(label, that.label);
  }

  public ConfigEntry getConfigEntry() {
    return target;
  }

  @Nullable
  public String getLabel() {
    return label;
  }
}
