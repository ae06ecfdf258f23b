/*
 * Reads and writes a PO-style file in which msgctxt carries the key, msgid the source text and
 * msgstr the translation. parse collects each entry's lines into a PoEntry, and flushEntry turns
 * it into a MessageKey and TextPattern for the catalog. When merging, flushEntry also stores a
 * CacheKey in entries. readCatalog returns the catalog; mergeFrom validates it and copies entries
 * into the caller's map, the shape writeTo writes back with empty msgstr lines.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PoFile {

  /**
   * A .pot file name turns on template mode.
   */
  public static MessageCatalog readCatalog(Path file) throws IOException {
    try (InputStream is = Files.newInputStream(file)) {
      return readCatalogStream(is, file.getFileName().toString().endsWith(".pot"));
    }
  }

  @NotNull
  public static MessageCatalog readCatalogStream(InputStream is, boolean withEmptyMsgstr) throws IOException {
    return new PoFile(withEmptyMsgstr, false).parse(is).catalog;
  }

  public static void write(@NotNull Path file, @NotNull Map translations, @Nullable String fileComment) throws IOException {
    try (Writer writer = PathUtils.openWriter(file)) {
      writeTo(writer, translations, fileComment);
    }
  }

  public static void writeTo(@NotNull Writer writer, @NotNull Map translations, @Nullable String fileComment) {
    // Closing the PrintWriter also closes the given writer.
    try (PrintWriter printWriter = new PrintWriter(writer)) {
      if (fileComment != null) {
        for (String line : StringUtils.splitLines(fileComment, false)) {
          printWriter.print("# ");
          printWriter.println(line);
        }
        printWriter.println();
      }
      boolean start = false;
      // Each map value must be a CacheKey of source text, previous source text or null, and
      // comment lines; entries are separated by one blank line.
      for (String msgid : (List<String>) MessageCatalog.sortKeys(translations.keySet())) {
        if (start) {
          printWriter.println();
        }
        CacheKey<String, String, List> cacheKey = (CacheKey) translations.get(msgid);
        String msgstr = cacheKey.first;
        String oldMsgid = cacheKey.second;
        List extraComments = cacheKey.third;
        int stringStart = msgid.indexOf("\"");
        int stringEnd = msgid.lastIndexOf("\"");
        String msgctxt = msgid;
        // Shortens the context when the key ends in a quoted string equal to the escaped source
        // text: key btn"OK" is written as btn:, which flushEntry expands back into the key.
        if (stringStart < stringEnd && stringEnd == msgid.length() - 1 && msgid.substring(stringStart + 1, stringEnd).equals(PoStringTokenizer.escape(msgstr, true))) {
          msgctxt = msgid.substring(0, stringStart) + ":";
        }
        if (extraComments != null && extraComments.size() > 0) {
          for (Iterator iterator2 = extraComments.iterator(); iterator2.hasNext(); ) {
            String comment = (String) iterator2.next();
            printWriter.println("#. " + comment);
          }
        }
        if (oldMsgid != null) {
          printWriter.println("#| msgid \"" + escape(oldMsgid) + "\"");
        }
        printWriter.println("msgctxt " + "\"" + escape(msgctxt) + "\"");
        printWriter.println("msgid" + " \"" + escape(msgstr) + "\"");
        printWriter.println("msgstr" + " \"\"");
        start = true;
      }
    }
  }

  /**
   * An absent file leaves storedTranslations as it was. Otherwise, after validate accepts the
   * catalog, every entry is copied in, replacing same-key ones, including entries with empty
   * translations.
   */
  public static void mergeFrom(Path file, Map storedTranslations) throws IOException {
    if (!Files.exists(file)) {
      return;
    }
    try (InputStream is = Files.newInputStream(file)) {
      PoFile pot = new PoFile(file.getFileName().toString().endsWith(".pot"), true);
      pot.parse(is);
      MessageCatalog.validate(pot.catalog);
      storedTranslations.putAll(pot.entries);
    }
  }

  /**
   * In template mode an empty msgstr counts as equal to the source text.
   */
  private final boolean template;
  /**
   * Key text to CacheKey; null unless merging, which also turns on the handling of #| and #.
   * lines.
   */
  private final Map entries;
  private final MessageCatalog catalog;

  private PoFile(boolean isPot, boolean inverse) {
    this.catalog = MessageCatalog.create();
    this.template = isPot;
    this.entries = inverse ? new HashMap() : null;
  }

  /**
   * A line that can start an entry calls flushEntry first, which completes the pending entry only
   * once it has source text and otherwise returns it unchanged. That way context and comments read
   * before msgid stay with it. Quoted continuation lines extend whichever of msgid or msgstr came
   * last.
   */
  private PoFile parse(InputStream is) throws IOException {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
      String line;
      PoKeyword lastKeyword = null;
      PoEntry poEntry = new PoEntry();
      while ((line = reader.readLine()) != null) {
        line = StringUtils.surround(line, " ", false, true);
        // Blank lines neither flush nor reset anything.
        if (line.isEmpty()) {
        } else if (line.startsWith("msgctxt")) {
          poEntry = flushEntry(poEntry);
          poEntry.msgid = extractValue(line, "msgctxt", "msgctxt \"");
        } else if (line.startsWith("msgid")) {
          poEntry = flushEntry(poEntry);
          poEntry.msgstr = extractValue(line, "msgid", "msgid \"");
          lastKeyword = PoKeyword.msgid;
        } else if (line.startsWith("#| msgid") && entries != null) {
          poEntry = flushEntry(poEntry);
          poEntry.comment = extractValue(line, "#| msgid", "#| msgid \"");
        } else if (line.startsWith("#. ") && entries != null) {
          poEntry = flushEntry(poEntry);
          if (poEntry.extraLines == null) {
            poEntry.extraLines = new ArrayList();
          }
          poEntry.extraLines.add(line.substring("#. ".length()));
        } else if (line.startsWith("msgstr")) {
          // No flush here: msgstr completes the entry begun by the preceding msgid.
          poEntry.msgctxt = extractValue(line, "msgstr", "msgstr \"");
          lastKeyword = PoKeyword.msgstr;
        } else if (line.startsWith("\"") && line.endsWith("\"")) {
          if (lastKeyword == PoKeyword.msgid) {
            if (poEntry.msgstr == null) {
              throw new IOException("Can't append to null msgid");
            } else {
              poEntry.msgstr += line.substring(1, line.length() - 1);
            }
          } else if (lastKeyword == PoKeyword.msgstr) {
            if (poEntry.msgctxt == null) {
              throw new IOException("Can't append to null msgstr");
            } else {
              poEntry.msgctxt += line.substring(1, line.length() - 1);
            }
          } else {
            throw new IOException("Multiline string not allowed outside of msgid or msgstr");
          }
        } else if (line.startsWith("#")) {
          // other comments are ignored
        } else {
          poEntry = flushEntry(poEntry);
        }
      }
      // The last entry has no following line to flush it.
      flushEntry(poEntry);
    }
    return this;
  }

  /**
   * An entry with neither source nor translation is still pending. One whose source text is empty,
   * such as a header, is dropped before reaching the catalog.
   */
  private PoEntry flushEntry(@NotNull PoEntry poEntry) throws IOException {
    String msgid = poEntry.msgid;
    String msgstr = poEntry.msgstr;
    String msgctxt = poEntry.msgctxt;
    if (msgstr == null) {
      if (msgctxt == null) {
        return poEntry;
      }
      throw new IOException("Missing msgid");
    }
    if (msgctxt == null) {
      throw new IOException("Missing msgstr");
    }
    if (msgstr.isEmpty()) {
      return new PoEntry();
    }
    if (msgid == null) {
      throw new IOException("Missing msgctxt for '" + msgstr + "'");
    }
    // Example: in a .pot, msgid "Open" with an empty msgstr maps Open to itself.
    if (template && msgctxt.isEmpty()) {
      msgctxt = msgstr;
    }
    String l;
    if (msgid.endsWith(":")) {
      String code = msgid.substring(0, msgid.length() - 1);
      l = code + "\"" + msgstr + "\"";
    } else {
      l = msgid;
    }
    MessageKey key = MessageKey.parse(l);
    // Empty translations reach entries but not the catalog.
    if (msgctxt.length() > 0) {
      // The flag is true only outside template mode, when the translation equals the source text.
      TextPattern value = TextPattern.compile(msgctxt, !template && msgstr.equals(msgctxt));
      catalog.add(key, value);
    }
    if (entries != null) {
      entries.put(key.getText(), new CacheKey(msgstr, poEntry.comment, poEntry.extraLines != null ? poEntry.extraLines : List.of()));
    }
    return new PoEntry();
  }

  /**
   * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are not
   * doubled again: a"b\ becomes a\"b\\.
   */
  private static String escape(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /**
   * The line must start with keyword, space and quote and end with a quote; a line holding only
   * that opening, such as msgid ", is rejected. NUL stands in for an escaped backslash, so input
   * with NUL is refused. Example: content \\\" becomes NUL plus \", then NUL plus a quote, then
   * \".
   */
  private static String extractValue(String line, String prefix, String key) throws IOException {
    if (line.startsWith(key) && line.endsWith("\"")) {
      if (line.contains("\0")) {
        throw new IOException("Invalid " + prefix + " line: " + line + " (contains \0)");
      }
      int start = key.length();
      if (start >= line.length()) {
        throw new IOException("Invalid " + prefix + " line: " + line);
      }
      return line.substring(start, line.length() - 1).replace("\\\\", "\0").replace("\\\"", "\"").replace("\0", "\\");
    }
    throw new IOException("Invalid " + prefix + " line: " + line);
  }

}
