/*
 * Supplies the typed getters of Config on top of two lookups that each subclass provides:
 * findEntry for a single entry and listValues for every entry of a key. getInt and getBoolean trim
 * the raw text and fall back to the caller's default when the entry is missing or blank. Text that
 * is present but cannot be parsed raises SourceException instead of using the default.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractGitConfigReader implements Config {
  @NotNull private final String description;

  protected AbstractGitConfigReader(@NotNull String description) {
    this.description = description;
  }

  @Override
  public final int getInt(@NotNull String section, @Nullable String subsection, @NotNull String name, int defaultValue) throws SourceException {
    ConfigLine entry = findEntry(section, subsection, name);
    // For example, " 42 " yields 42, a missing or blank value yields defaultValue, and "abc"
    // raises SourceException carrying this reader's description and the entry's line index.
    return entry != null ? parseInt(entry.getValue(), entry.getIndex(), defaultValue) : defaultValue;
  }

  @Override
  public final boolean getBoolean(@NotNull String section, @NotNull String name, boolean defaultValue) throws SourceException {
    return getBoolean(section, null, name, defaultValue);
  }

  @Override
  public final boolean getBoolean(@NotNull String section, @Nullable String subsection, @NotNull String name, boolean defaultValue) throws SourceException {
    ConfigLine entry = findEntry(section, subsection, name);
    // A value that is empty or only whitespace counts as absent, so it returns the default rather
    // than failing.
    String value = entry != null ? StringUtils.trimToNull(entry.getValue()) : null;

    if (value == null) {
      return defaultValue;
    }

    // parseBoolean returns null for text it does not recognise, and that case is reported with the
    // key name and line index.
    Boolean result = Config.parseBoolean(StringUtils.trimToNull(value));
    if (result == null) {
      throw SourceException.of(name, entry.getIndex(), "Invalid boolean value '" + value + "'");
    }

    return Assertions.requireNotNull(result);
  }

  @Override
  public final @Nullable String getValue(@NotNull String section, @Nullable String subsection, @NotNull String name) {
    ConfigLine entry = findEntry(section, subsection, name);
    return entry != null ? entry.getValue() : null;
  }

  protected abstract @Nullable ConfigLine findEntry(@NotNull String section, @Nullable String subsection, @NotNull String name);

  protected abstract @NotNull List<ConfigLine> listValues(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull ConfigFormat format);

  @Override
  public final @NotNull String[] getAllValues(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull ConfigFormat format) {
    // The array keeps whatever order listValues produces for the requested format.
    return listValues(section, subsection, name, format).stream().map(v -> v.getValue()).collect(Collectors.toList()).toArray(String[]::new);
  }

  private int parseInt(@Nullable String value, @Nullable Integer lineNumber, int defaultValue) throws SourceException {
    value = StringUtils.trimToNull(value);
    if (value == null) {
      return defaultValue;
    }

    try {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      throw SourceException.ofCause(this.description, lineNumber, e);
    }
  }
}
