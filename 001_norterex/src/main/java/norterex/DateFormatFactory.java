package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the configured date format and the formatter that shows dates relative to now.
 */
public interface DateFormatFactory {
  @NotNull
  DateFormatProvider getDefaultFileName();

  /**
   * Notifies its listeners when the way dates are shown changes.
   */
  @NotNull
  ObservableDateFormatter getFormatter();
}
