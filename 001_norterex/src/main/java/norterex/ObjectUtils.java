/*
 * Null-fallback helpers that return the first argument when it is non-null, and otherwise a given
 * or supplied fallback.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectUtils {

  @NotNull
  public static <T> T orElse(@Nullable T object, @NotNull T elseValue) {
    T result = object != null ? object : elseValue;

    return result;
  }

  @NotNull
  public static <T> T orElseGet(@Nullable T object, @NotNull Supplier<? extends T> supplier) {
    // The supplier runs only when object is null, so the default is not built otherwise.
    T result = object != null ? object : supplier.get();

    return result;
  }

  @Contract("null, null -> null; _, _ -> !null")
  @Nullable
  public static <T> T coalesce(@Nullable T real, @Nullable T fallback) {
    // Unlike orElse, the fallback here may itself be null.
    return real != null ? real : fallback;
  }
}
