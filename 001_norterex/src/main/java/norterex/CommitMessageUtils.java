package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains utility methods for shortening commit messages. Line breaks are replaced by {@link #LINE_FEED_SYMBOL}.
 */
public class CommitMessageUtils {

  @NotNull
  public static String shortenToShortLimit(@NotNull String message) {
    return shortenToLimit(message, SHORT_LIMIT);
  }

  @NotNull
  public static String shortenToMediumLimit(@NotNull String message) {
    return shortenMessage(message, MEDIUM_LIMIT, MEDIUM_ONLY_TITLE);
  }

  @NotNull
  public static String shortenToFixedLimit(@NotNull String message) {
    return shortenToLimit(message, 512);
  }

  @NotNull
  public static String shortenToLimit(@NotNull String message, int limit) {
    return shortenMessage(message, limit, SHORT_ONLY_TITLE);
  }

  /** Same as {@link #shortenToLimit(java.lang.String, int)} but may return {@code null} if message is {@code null}. */
  @Nullable
  public static String shortenToLimitOrNull(@Nullable String message, int limit) {
    return message != null ? shortenToLimit(message, limit) : null;
  }

  /**
   * Shortens the given text to the given limit. If {@code onlyTitle} is set, the text is terminated at the first empty line following a
   * non-empty line.
   *
   * @throws BugException if the given text cannot be parsed
   */
  private static String shortenMessage(@NotNull String message, int limit, boolean onlyTitle) {
    // A limit of 3 or less would leave no room beyond the appended "...".
    Assert.check(limit > 3);

    StringBuilder result = new StringBuilder(message.length());

    try {
      BufferedReader reader = new BufferedReader(new StringReader(message));

      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String trimmedLine = StringUtils.trimChars(line, "", "\t ");

        if (trimmedLine.isEmpty()) {
          // Leading blank lines are always skipped; a blank line only ends the text after content
          // when onlyTitle is set.
          if (result.length() > 0 && onlyTitle) {
            break;
          }
          else {
            continue;
          }
        }

        /* Tabs are replaced by spaces. */
        trimmedLine = StringUtils.replaceAll(trimmedLine, "\t", " ");

        if (result.length() > 0) {
          result.append(LINE_FEED_SYMBOL);
        }

        result.append(trimmedLine);
      }
    }
    catch (IOException e) {
      throw new BugException("error parsing: " + message, e);
    }


    // The result can be limit+3 characters long, e.g. with limit 100 a 150-char text becomes 100
    // chars plus "...", 103 in total.
    if (result.length() > limit) {
      result.setLength(limit);
      result.append("...");
    }

    return result.toString();
  }

  /**
   * These values are read once at class load, so changes to the properties need a restart to take
   * effect.
   */
  public static final String LINE_FEED_SYMBOL = new LineFeedSymbolProperty().getValue();
  public static final int SHORT_LIMIT = new ShortLimitProperty().getValue();

  private static final int MEDIUM_LIMIT = new MediumLimitProperty().getValue();

  private static final boolean SHORT_ONLY_TITLE = new ShortOnlyTitleProperty().getValueSynchronized();
  private static final boolean MEDIUM_ONLY_TITLE = new MediumOnlyTitleProperty().getValueSynchronized();
}
