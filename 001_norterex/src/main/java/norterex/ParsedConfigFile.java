/*
 * Holds the lines of one config file in an unmodifiable list: set, setAll and unset each copy the
 * list, change the copy and wrap it in a new ParsedConfigFile, leaving lines pulled in from
 * includes (includeSource set) alone. Lookups scan visibleEntries and filter conditional lines
 * through isApplicable with the given HeadFile. toBytes writes the file's own lines back, copying
 * parsed lines byte for byte and formatting generated ones. Before set or setAll changes anything,
 * validateKey test-parses a snippet built from the section, subsection and key.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.SequencedSet;
import java.util.function.Predicate;

import org.eclipse.jgit.internal.JGitText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Immutable list of config entries, as parsed from a config file. */
class ParsedConfigFile {
  @SuppressWarnings("unused")
  public static ParsedConfigFile EMPTY = new ParsedConfigFile(Collections.emptyList(), false, false);

  /**
   * File order; the constructor numbers each line's index from 0 in this order.
   */
  final List entries;
  /**
   * Scan order for lookups: the same list when sharedList is set, otherwise
   * CollectionUtils.reversedCopy of it, so which match is found first depends on this choice.
   */
  private final List visibleEntries;
  private final boolean trusted;

  private final boolean sharedList;

  public static ParsedConfigFile parse(
      @NotNull ConfigFile source, boolean resolveRefs) throws IOException, SourceException {
    return new ConfigParser(source, 0, null, null, resolveRefs).parse();
  }

  /**
   * Matching own lines are gathered in scan order; all but the last of that order are removed and
   * the survivor is replaced in place by a copy holding the new value. With no match, the key goes
   * after the last own line of the section, or a new header and the key are appended.
   */
  public static ParsedConfigFile set(
      @NotNull ParsedConfigFile config,
      @NotNull String section,
      @Nullable String subsection,
      @NotNull String key,
      @NotNull String value) {
      validateKey(section, subsection, key);

      List entries = withoutIncluded(config.getEntries(section, subsection, key, null));
      var newEntries = new ArrayList<>(config.entries);
      // Example: matches [e1, e2, e3] in scan order lose e1 and e2, leaving e3; indexOf finds them
      // because the scan returns the very ConfigLine objects held in entries.
      while (entries.size() >= 2) {
          int pos = newEntries.indexOf(entries.removeFirst());
          Assertions.assertTrue(pos >= 0);
          newEntries.remove(pos);
      }

      if (entries.size() == 1) {
          ConfigLine entry = (ConfigLine) entries.getFirst();
          // withoutIncluded dropped included lines, and fromBytes allows a condition only with an
          // include source, so both are null here.
          Assertions.assertTrue(entry.includeSource == null && entry.condition == null);

          ConfigLine copy = ConfigLine.copy(entry);
          copy.value = value;

          int pos = newEntries.indexOf(entry);
          Assertions.assertTrue(pos >= 0);
          newEntries.set(pos, copy);
          return new ParsedConfigFile(newEntries, config.trusted, config.sharedList);
      }

      // Reached only with no match, so nothing was removed and positions in newEntries equal those
      // in config.entries; the backward scan stops at the last own line of the section, and n + 1
      // puts the key right after it. The section check ignores case, the subsection check does
      // not.
      for (int n = config.entries.size() - 1; n >= 0; n--) {
          ConfigLine entry = (ConfigLine) config.entries.get(n);
          if (section.equalsIgnoreCase(entry.section)
                  && Objects.equals(subsection, entry.subsection)
                  && entry.includeSource == null) {
              // Taking the stored section spelling keeps toBytes from writing a second header.
              ConfigLine newEntry = ConfigLine.newEntry();
              newEntry.section = entry.section;
              newEntry.subsection = entry.subsection;
              newEntry.name = key;
              newEntry.value = value;
              newEntries.add(n + 1, newEntry);
              return new ParsedConfigFile(newEntries, config.trusted, config.sharedList);
          }
      }

    // No own line of the section exists: a header line (section, no name) and then the key are
    // appended, which toBytes writes as [core] followed by a tab-indented bare = true.
    ConfigLine entry = ConfigLine.newEntry();
    entry.section = section;
    entry.subsection = subsection;
    newEntries.add(entry);

      entry = ConfigLine.newEntry();
      entry.section = section;
      entry.subsection = subsection;
      entry.name = key;
      entry.value = value;
      newEntries.add(entry);
      return new ParsedConfigFile(newEntries, config.trusted, config.sharedList);
  }

  /**
   * Replaces every own value of the key with values; an empty list just deletes the key. Section
   * and subsection switch to the spelling stored in a matched line so the new lines share its
   * header.
   */
  public static ParsedConfigFile setAll(
      @NotNull ParsedConfigFile config,
      @NotNull String section,
      @Nullable String subsection,
      @NotNull String key,
      @NotNull List values) {
      validateKey(section, subsection, key);

      List newEntries = new ArrayList<>();
      int keyEntryIndex = -1;
      for (Object entry1 : config.entries) {
          ConfigLine entry = (ConfigLine) entry1;
          if (entry.includeSource == null
                  && section.equalsIgnoreCase(entry.section)
                  && Objects.equals(subsection, entry.subsection)
                  && key.equalsIgnoreCase(entry.name)) {
              // Marks where the removed line sat in newEntries; the last match wins. Example: [H,
              // k=1, x=2, k=3] leaves [H, x] with index 2, so the values go where the last
              // occurrence was.
              keyEntryIndex = newEntries.size();
              section = entry.section;
              subsection = entry.subsection;
          } else {
              newEntries.add(entry);
          }
      }

      if (values.isEmpty()) {
          return new ParsedConfigFile(newEntries, config.trusted, config.sharedList);
      }

      // No key line existed, so nothing was dropped and newEntries still matches config.entries
      // position for position; the scan keeps the slot after the last own line of the section.
      if (keyEntryIndex < 0) {
          for (int n = 0; n < config.entries.size(); n++) {
              ConfigLine entry = (ConfigLine) config.entries.get(n);
              if (entry.includeSource == null
                      && section.equalsIgnoreCase(entry.section)
                      && Objects.equals(subsection, entry.subsection)) {
                  keyEntryIndex = n + 1;
                  section = entry.section;
                  subsection = entry.subsection;
              }
          }
      }

      if (keyEntryIndex < 0) {
          ConfigLine entry = ConfigLine.newEntry();
          entry.section = section;
          entry.subsection = subsection;
          newEntries.add(entry);
          keyEntryIndex = newEntries.size(); // increment so values are added to newly created section
      }

      // Each value is inserted at the same index, pushing earlier inserted ones down, so the file
      // gets them in the reverse of this loop's order; if reversedCopy gives [b, a] for values [a,
      // b], the file reads a then b.
      for (Object o : CollectionUtils.reversedCopy(values)) {
          String value = (String) o;

          ConfigLine entry = ConfigLine.newEntry();
          entry.section = section;
          entry.subsection = subsection;
          entry.name = key;
          entry.value = value;
          newEntries.add(keyEntryIndex, entry);
      }

      return new ParsedConfigFile(newEntries, config.trusted, config.sharedList);
  }

  /**
   * Drops every own line of the section and subsection, header included, and keeps included lines.
   * The section compares ignoring case and the subsection exactly, so a null subsection removes
   * only lines that have none.
   */
  public static ParsedConfigFile unset(
      @NotNull ParsedConfigFile config, @NotNull String section, @Nullable String subsection) {

      List newEntries = new ArrayList<>();
      for (Object entry1 : config.entries) {
          ConfigLine entry = (ConfigLine) entry1;
          if (entry.includeSource != null
                  || !section.equalsIgnoreCase(entry.section)
                  || !Objects.equals(subsection, entry.subsection)) {
              newEntries.add(entry);
          }
      }

      return new ParsedConfigFile(newEntries, config.trusted, config.sharedList);
  }

  /**
   * Lines with raw bytes are copied unchanged; any other line is built from its fields, with a
   * header only when its section or subsection differs exactly from the last written section, so
   * Core after core gets a fresh header.
   */
  public static byte[] toBytes(@NotNull ParsedConfigFile config) {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    boolean newline = false;
    String currentSection = null;
    String currentSubsection = null;
    for (Object entry1 : config.entries) {
        ConfigLine entry = (ConfigLine) entry1;

        try {
            if (entry.includeSource != null) {
                continue;
            }

            if (entry.raw != null) {
                buffer.writeBytes(entry.raw);

                // An empty raw line or one with no final newline sets the flag, so the next
                // generated line starts with a newline instead of running on.
                newline = entry.raw.length == 0 || entry.raw[entry.raw.length - 1] != '\n';
                continue;
            }

            StringBuilder part = new StringBuilder();
            if (newline) {
                part.append("\n");
                newline = false;
            }

            boolean hasSection = false;
            if (entry.section != null) {
                if (!Objects.equals(currentSection, entry.section)
                        || !Objects.equals(currentSubsection, entry.subsection)) {
                    part.append(getPrefix(entry, ""));
                    part.append('[');
                    part.append(entry.section);
                    if (entry.subsection != null) {
                        part.append(' ');
                        String subsection = entry.subsection;
                        // A subsection already wrapped in double quotes is written as is; any
                        // other gets quotes added, e.g. origin becomes [remote "origin"].
                        boolean quoted = subsection.startsWith("\"") && subsection.endsWith("\"");
                        if (!quoted) {
                            part.append("\""); // TODO: escape
                        }
                        part.append(subsection);
                        if (!quoted) {
                            part.append("\"");
                        }
                    }
                    part.append(']');

                    hasSection = true;
                }
            }

            // After a header on this line the key follows on the same line after a space, e.g.
            // [core] bare = true; otherwise the line starts with the stored prefix or a tab.
            if (entry.name != null) {
                if (!hasSection) {
                    part.append(getPrefix(entry, "\t"));
                } else {
                    part.append(" ");
                }

                part.append(entry.name);
                // A null value gives "name =" with nothing after it; an empty one gives "name = "
                // since escapeValue returns an empty string unquoted.
                part.append(" =");
                if (entry.value != null) {
                    part.append(' ');
                    part.append(escapeValue(entry.value));
                }
            }

            buffer.writeBytes(part.toString().getBytes(StandardCharsets.UTF_8));

            if (entry.comment != null) {
                buffer.writeBytes(entry.comment.toByteArray());
            }
            buffer.write('\n');
        } finally {
            // This also runs on continue, so raw entries set the current section too; included
            // entries are not written, so they leave it. A generated key that follows a raw header
            // of the same section gets no second header.
            if (entry.section != null && entry.includeSource == null) {
                currentSection = entry.section;
                currentSubsection = entry.subsection;
            }
        }
    }

    return buffer.toByteArray();
  }

  /**
   * set, setAll and unset pass ConfigLine objects taken from an existing file, so numbering here
   * also rewrites the index those objects carry there. entries is a view over the given list, and
   * with sharedList visibleEntries is that same list.
   */
  ParsedConfigFile(List entries, boolean trusted, boolean sharedList) {
    int n = 0;
      for (Object value : entries) {
          ConfigLine entry = (ConfigLine) value;
          entry.index = n++;
      }

    this.entries = Collections.unmodifiableList(entries);
    this.visibleEntries = sharedList ? entries : CollectionUtils.reversedCopy(entries);
    this.trusted = trusted;
    this.sharedList = sharedList;
  }

  public boolean hasSection(@NotNull String section, @Nullable HeadFile head) {
      for (Object entry1 : visibleEntries) {
          ConfigLine entry = (ConfigLine) entry1;
          if (section.equalsIgnoreCase(entry.section)
                  && isApplicable(entry, head)) {
              return true;
          }
      }

      return false;
  }

  /**
   * Collects distinct subsections in scan order, then reverses the set. With a reversed scan,
   * lines s.x, s.y, s.x give the set {x, y} and the result y, x: ordered by each subsection's last
   * line in the file.
   */
  public SequencedSet getSubsections(@NotNull String section, @Nullable HeadFile head) {
      SequencedSet result = new LinkedHashSet<>();
      for (Object entry1 : visibleEntries) {
          ConfigLine entry = (ConfigLine) entry1;
          if (section.equalsIgnoreCase(entry.section)
                  && entry.subsection != null
                  && isApplicable(entry, head)) {
              result.add(entry.subsection);
          }
      }

      return result.reversed();
  }

  /**
   * A bare header does not count; at least one applicable named line is needed.
   */
  public boolean hasKey(@NotNull String section, @Nullable String subsection, @Nullable HeadFile head) {
      for (Object entry1 : visibleEntries) {
          ConfigLine entry = (ConfigLine) entry1;
          if (section.equalsIgnoreCase(entry.section)
                  && Objects.equals(subsection, entry.subsection)
                  && entry.name != null
                  && isApplicable(entry, head)) {
              return true;
          }
      }

      return false;
  }

  public boolean hasEntry(
      @NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable HeadFile head) {
      for (Object entry1 : visibleEntries) {
          ConfigLine entry = (ConfigLine) entry1;
          if (section.equalsIgnoreCase(entry.section)
                  && Objects.equals(subsection, entry.subsection)
                  && key.equalsIgnoreCase(entry.name)
                  && isApplicable(entry, head)) {
              return true;
          }
      }

      return false;
  }

  /**
   * Returns the first applicable match in scan order; when visibleEntries is reversed, that is the
   * last such line in the file.
   */
  @Nullable
  public ConfigLine getEntry(
          @NotNull String section, @Nullable String subsection, @NotNull String key, @Nullable HeadFile head) {
      for (Object entry1 : visibleEntries) {
          ConfigLine entry = (ConfigLine) entry1;
          if (section.equalsIgnoreCase(entry.section)
                  && Objects.equals(subsection, entry.subsection)
                  && key.equalsIgnoreCase(entry.name)
                  && isApplicable(entry, head)) {
              return entry;
          }
      }

      return null;
  }

  @NotNull
  public List getEntries(
      String section, @Nullable String subsection, @NotNull String key, @Nullable HeadFile head) {
    List result = new ArrayList<>();
      for (Object entry1 : visibleEntries) {
          ConfigLine entry = (ConfigLine) entry1;
          if (section.equalsIgnoreCase(entry.section)
                  && Objects.equals(subsection, entry.subsection)
                  && key.equalsIgnoreCase(entry.name)
                  && isApplicable(entry, head)) {
              result.add(entry);
          }
      }

    return result;
  }

  public boolean isTrusted() {
    return trusted;
  }

  /**
   * Compares only section, subsection, name and value, position by position and case-sensitively;
   * raw bytes, prefixes, comments and include data are ignored, so a reformatted file with the
   * same entries counts as equal.
   */
  public boolean hasSameEntries(@NotNull ParsedConfigFile other) {
    int entryCount = entries.size();
    if (entryCount != other.entries.size()) {
      return false;
    }

    for (int n = 0; n < entryCount; n++) {
        ConfigLine entry = (ConfigLine) entries.get(n);
        ConfigLine otherEntry = (ConfigLine) other.entries.get(n);
      if (!Objects.equals(entry.section, otherEntry.section)
          || !Objects.equals(entry.subsection, otherEntry.subsection)
          || !Objects.equals(entry.name, otherEntry.name)
          || !Objects.equals(entry.value, otherEntry.value)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Walks entries in file order rather than scan order and reports only lines with both a section
   * and a name.
   */
  public void forEachEntry(@Nullable HeadFile head, @NotNull ConfigEntryConsumer consumer) {
      for (Object entry1 : entries) {
          ConfigLine entry = (ConfigLine) entry1;
          if (entry.section != null && entry.name != null && isApplicable(entry, head)) {
              consumer.process(entry.section, entry.subsection, entry.name, entry.value);
          }
      }
  }

  /**
   * Builds a two-line snippet and parses it without resolving refs; e.g. section core, key bare
   * gives [core] then bare=1. A parse failure becomes InvalidConfigSetException, whose message
   * shows the snippet with newlines written as \n.
   */
  private static void validateKey(
      @NotNull String section, @Nullable String subsection, @NotNull String key) {
      StringBuilder part = new StringBuilder();
      part.append("[");
      part.append(section);
      if (subsection != null) {
          part.append(" \"");
          part.append(subsection);
          part.append("\"");
      }
      part.append("]\n");

      part.append(key);
      part.append("=");
      part.append("1");

        ConfigParser parser = new ConfigParser(new StringConfigSource(part), 0, null, null, false);
        try {
            parser.parse();
        } catch (IOException | SourceException e) {
            throw new InvalidConfigSetException("invalid set: " + part.toString().replace("\n", "\\n"));
        }
  }

  /**
   * Unconditional lines always apply; conditional ones need a HeadFile for
   * IncludeCondition.matches, so a null head hides them all.
   */
  private static boolean isApplicable(@NotNull ConfigLine entry, @Nullable HeadFile head) {
      if (entry.condition == null) {
          return true;
      } else if (head == null) {
          return false;
      } else {
          return entry.condition.matches(head);
      }
  }

  private static String getPrefix(ConfigLine entry, String defaultPrefix) {
    return entry.prefix == null ? defaultPrefix : entry.prefix;
  }

  private static List withoutIncluded(List entries) {
      List result = new ArrayList<>(entries);
      result.removeIf((Predicate<ConfigLine>) entry -> entry.includeSource != null);
      return result;
  }

  /**
   * Backslash-escapes newline, tab, backspace, backslash and double quote, rejects a NUL char with
   * IllegalArgumentException, and wraps the result in double quotes when it starts or ends with a
   * space or contains ; or #. Examples: a;b gives "a;b", and a"b gives a\"b.
   */
  private static String escapeValue(String output) {
    if (output.isEmpty()) {
      return "";
    }
    // git trims leading and trailing whitespace (including
    // tabs!) unless the value is wrapped in quotes! We must wrap
    // the output in quotes if we have whitespace at the end, or
    // we won't get our whitespace back on the next read. We must
    // also wrap if we have a comment character, as that is still
    // valid inside a value and would be removed otherwise.
    boolean wrapQuotes =
        output.charAt(0) == ' '
            || output.charAt(output.length() - 1) == ' ';
    StringBuilder r = new StringBuilder(output.length());
    for (int k = 0; k < output.length(); k++) {
      char c = output.charAt(k);
      switch (c) {
        case '\0':
          throw new IllegalArgumentException(JGitText.get().configValueContainsNullByte);
        case '\n':
          r.append('\\').append('n');
          break;
        case '\t':
          r.append('\\').append('t');
          break;
        case '\b':
          r.append('\\').append('b');
          break;
        case '\\':
          r.append('\\').append('\\');
          break;
        case '"':
          r.append('\\').append('"');
          break;
        case ';':
        case '#':
          wrapQuotes = true;
          r.append(c);
          break;
        default:
          r.append(c);
      }
    }
    return wrapQuotes ? '"' + r.toString() + '"' : r.toString();
  }
}
