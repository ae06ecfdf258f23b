package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a date into display text.
 */
public interface DateFormatter {
  /**
   * Formats the given date.
   */
  @NotNull String format(@NotNull Date date);
}
