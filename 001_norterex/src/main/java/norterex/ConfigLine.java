/*
 * Holds one config line either as the raw bytes it was read from or as a generated line with no
 * bytes, whose section, subsection, name, value, prefix and comment ParsedConfigFile formats.
 * fromBytes builds parsed lines tagged with their include source and condition; newEntry and copy
 * build generated ones.
 */
package norterex;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One line of a config file. */
public class ConfigLine {
  /** Raw entry. */
  @Nullable final byte[] raw;

  /** Prefix of the line (e.g. newline, tab)*/
  @Nullable String prefix;

  /**
   * Index in entry list.
   */
  int index;

  @Nullable String section;
  @Nullable String subsection;
  @Nullable String name;
  @Nullable String value;
  @Nullable ByteArrayOutputStream comment;

  /** Source of included entry; null for the file's own entries. */
  @Nullable ConfigFile includeSource;
  /** Condition on which entry shall be included; null for unconditional entries. */
  @Nullable IncludeCondition condition;

  public ConfigLine(@Nullable byte[] raw) {
    this.raw = raw;
  }

  @Override
  public String toString() {
    // Example: section core, name bare, value true gives core.bare=true; a line with no section
    // prints <empty>.
    if (section == null) {
      return "<empty>";
    }

    StringBuilder result = new StringBuilder(section);
    if (subsection != null) {
      result.append(".").append(subsection);
    }
    if (name != null) {
      result.append(".").append(name);
    }
    if (value != null) {
      result.append("=").append(value);
    }

    return result.toString();
  }

  @Nullable
  public Integer getIndex() {
    return index;
  }

  @Nullable
  public String getValue() {
    return value;
  }

  @NotNull
  static ConfigLine fromBytes(
      @NotNull byte[] bytes, @Nullable ConfigFile includeSource, @Nullable IncludeCondition condition) {
    // A condition is only allowed on a line that came from an include.
    Assertions.assertTrue(condition == null || includeSource != null);

    ConfigLine entry = new ConfigLine(bytes);
    entry.includeSource = includeSource;
    entry.condition = condition;
    return entry;
  }

  @NotNull
  static ConfigLine newEntry() {
    return new ConfigLine(null);
  }

  public static ConfigLine copy(ConfigLine entry) {
      // raw and index are not taken over, so the copy is formatted from its fields and renumbered
      // later; comment refers to the same stream object.
      ConfigLine copy = new ConfigLine(null);
      copy.prefix = entry.prefix;
      copy.section = entry.section;
      copy.subsection = entry.subsection;
      copy.name = entry.name;
      copy.value = entry.value;
      copy.comment = entry.comment;
      copy.includeSource = entry.includeSource;
      copy.condition = entry.condition;
      return copy;
  }
}
