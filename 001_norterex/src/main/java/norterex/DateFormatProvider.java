package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The date format chosen in the preferences.
 */
public interface DateFormatProvider {
  /**
   * DateFormat instances are not thread-safe; DateFormatSettings builds a new one on each call.
   */
  @NotNull
  DateFormat getDateFormat();
}
