package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility functions for use with date values.
 */
public final class DateUtils {

  /**
   * The default date format of the current locale.
   */
  public static final DateFormat DEFAULT = wrapDateFormat(DateFormat.getDateInstance());

  @SuppressWarnings("MagicConstant") // Ignore that the fields may hold "invalid" values after setting
  public static Date createDate(int year, int month, int dayOfMonth) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, month - 1, dayOfMonth, 0, 0, 0);
    // Calendar.set leaves the milliseconds of the current time, so they are cleared to make equal
    // dates compare equal.
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }

  public static @NotNull Date laterDate(@NotNull Date a, @NotNull Date b) {
    // When both dates are equal, b is returned.
    Date result = a.after(b) ? a : b;
    return result;
  }

  /**
   * Checks a date/time format pattern for obviously wrong input.
   * It returns false for '\0' characters, for letters contained in {@code patternChars},
   * for more than four repetitions of a letter, or for a letter that is used again
   * in a separate run. Quoted text is skipped.
   *
   * @param pattern      - date/time format pattern string
   * @param patternChars - characters that must not be used as pattern letters
   * @return <code>true</code> when not obviously wrong
   */
  public static boolean isValidInput(String pattern, String patternChars) {
    Set<Character> usedPatternChars = new HashSet<>();
    char lastChar = '\0';
    int charRepeatCount = 0;
    boolean quote = false;

    for (int i = 0; i < pattern.length(); ++i) {
      char cur = pattern.charAt(i);
      if (cur == '\0')
        return false;

      // A quote toggles quoted text and ends the current letter run, so "d'x'd" counts 'd' as used
      // twice.
      if (cur == '\'') {
        lastChar = '\0';
        charRepeatCount = 0;
        quote = !quote;
        continue;
      }

      if (quote || !Character.isLetter(cur))
        continue;

      if (StringUtils.containsChar(patternChars, cur))
        return false;

      // A run continues only while the same letter repeats; five in a row, as in "yyyyy", fails.
      if (cur == lastChar) {
        ++charRepeatCount;

        if (charRepeatCount > 4)
          return false;
      }
      else {
        lastChar = cur;
        charRepeatCount = 1;

        // A letter starting a second, separate run is rejected, as in "dd.MM.dd".
        if (!usedPatternChars.add(cur))
          return false;
      }
    }

    return true;
  }

  public static @Nullable DateFormat createDateFormat(String pattern) {
    if (pattern == null)
      return null;

    try {
      // An invalid pattern is logged and yields null instead of throwing.
      return new SimpleDateFormat(pattern);
    }
    catch (IllegalArgumentException x) {
      logInvalidPattern(pattern, x);
    }

    return null;
  }

  public static String expandDateFormat(DateFormat dateFormat, String localizedPattern) {
    if (dateFormat instanceof SimpleDateFormat) {
      String pattern = ((SimpleDateFormat)dateFormat).toPattern();
      // Three 'y' in the localized pattern are enough to choose four-digit years.
      boolean fourDigitYear = (localizedPattern != null && localizedPattern.contains("yyy"));
      return expandPattern(pattern, fourDigitYear);
    }
    return localizedPattern;
  }

  public static DateFormat wrapDateFormat(DateFormat dateFormat) {
    return new DelegatingDateFormat(dateFormat);
  }

  public static void appendDuration(long millis, boolean aligned, StringBuilder result) {
    long ms = millis;
    // Splits into units, e.g. 90061001 ms gives 1d 1h 1m 1s 1ms; days are not limited to three
    // digits.
    int milliseconds = (int)(ms % 1000);
    ms /= 1000;
    int seconds = (int)(ms % 60);
    ms /= 60;
    int minutes = (int)(ms % 60);
    ms /= 60;
    int hours = (int)(ms % 24);
    int days = (int)(ms / 24);

    boolean nonZero = false;
    nonZero = appendPart(days, 3, "d", nonZero, aligned, result);
    nonZero = appendPart(hours, 2, "h", nonZero, aligned, result);
    nonZero = appendPart(minutes, 2, "m", nonZero, aligned, result);
    nonZero = appendPart(seconds, 2, "s", nonZero, aligned, result);
    // Milliseconds are always written, even when every larger part is zero.
    appendPart(milliseconds, 3, "", true, aligned, result);
  }

  private static String expandPattern(String pattern, boolean fourDigitYear) {
    StringBuilder result = new StringBuilder(30);
    for (int i = 0, len = pattern.length(); i < len; ++i) {
      char c = pattern.charAt(i);
      // Each listed field letter is written once, doubled, and later repeats are dropped; "d.M.yy"
      // becomes "dd.MM.yy", or "dd.MM.yyyy" with fourDigitYear.
      if (StringUtils.containsChar("dMyHhKkms", c)) {
        if (!StringUtils.builderContains(result, c)) {
          if (fourDigitYear && c == 'y')
            result.append(c).append(c);
          result.append(c).append(c);
        }
      }
      else
        result.append(c);
    }
    return result.toString();
  }

  private static void logInvalidPattern(String pattern, IllegalArgumentException x) {
    Logger2 log = Log.getLogger("sm.settings.date");
    log.error("Invalid date-pattern '" + pattern + "'", x);
  }

  /**
   * @return <code>true</code> when there was output, <code>false</code> otherwise
   */
  private static boolean appendPart(int value, int maxLength, String unit,
                                    boolean nonZero, boolean aligned,
                                    StringBuilder result) {
    // Leading zero parts are skipped, or written as blanks of the same width when aligned.
    if (!nonZero && value == 0) {
      if (aligned) {
        for (int i = maxLength + unit.length(); i-- > 0;)
          result.append(' ');
      }
      return false;
    }

    String string = String.valueOf(value);
    // After the first written part, smaller parts are padded to their width, so 1h 5m gives "1h
    // 5m".
    if (aligned || nonZero) {
      for (int i = maxLength; i-- > string.length();)
        result.append(' ');
    }
    result.append(string);
    result.append(unit);

    return true;
  }
}
