/*
 * Wraps a possibly null object so that functions run only when a value is present; static helpers
 * do the same without a wrapper.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullableValue {

  @NotNull
  public static NullableValue of(@Nullable Object value) {
    return new NullableValue(value);
  }

  @NotNull
  public static NullableValue ofType(@Nullable Object value, Class aClass) {
    // A null value, or one not of aClass, is stored as null, so later map calls skip the function.
    return new NullableValue(aClass.isInstance(value) ? value : null);
  }

  /**
   * @see #mapOr(Object, Function, Object)
   */
  @Nullable
  public static <T, R> R map(@Nullable T value, @NotNull Function<? super T, ? extends R> function) {
    return mapOr(value, function, null);
  }

  @Nullable
  @Contract("_, _, null -> _; _, _, !null -> !null")
  public static <T, R> R mapOr(@Nullable T value, @NotNull Function<? super T, ? extends R> function, @Nullable R elseValue) {
    // The function never runs for null: mapOr(null, f, 0) yields 0, while a present value returns
    // whatever f gives, null included.
    if (value == null)
      return elseValue;

    return function.apply(value);
  }

  private final Object value;

  private NullableValue(@Nullable Object value) {
    this.value = value;
  }

  @NotNull
  public NullableValue map(@NotNull Function function) {
    // Each call returns a new wrapper; an empty one stays empty and the function is not called.
    if (value == null)
      return new NullableValue(null);

    return new NullableValue(function.apply(value));
  }

  @Nullable
  public Object get() {
    return value;
  }
}
