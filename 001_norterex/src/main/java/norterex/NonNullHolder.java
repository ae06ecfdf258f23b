package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Mutable holder of a value that is never null.
 */
public final class NonNullHolder<T> {
  @NotNull
  private T value;

  public NonNullHolder(@NotNull T value) {
    // Null is rejected here and in setValue, so getValue never returns null.
    this.value = Objects.requireNonNull(value);
  }

  @NotNull
  public T getValue() {
    return value;
  }

  public void setValue(@NotNull T value) {
    this.value = Objects.requireNonNull(value);
  }
}
