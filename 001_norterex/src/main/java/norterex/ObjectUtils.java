package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectUtils {

  public static @NotNull Object orElse(@Nullable Object object, @NotNull Object elseValue) {
    Object result = object != null ? object : elseValue;

    return result;
  }

  public static @NotNull Object orElseGet(@Nullable Object object, @NotNull Supplier supplier) {
    // The supplier is only called when object is null.
    Object result = object != null ? object : supplier.get();

    return result;
  }

  @Contract("null, null -> null; _, _ -> !null")
  public static @Nullable Object coalesce(@Nullable Object real, @Nullable Object fallback) {
    return real != null ? real : fallback;
  }
}
