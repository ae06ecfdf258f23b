/*
 * Parses git-style config text into a ParsedConfigFile, one ConfigLine per logical line, each
 * holding its leading whitespace, comment, section, subsection, key and value. parse reads the
 * source with readLineBytes, then scans each line byte by byte. It hands section headers to
 * readSectionName and readQuotedString, and key lines to readKey and readValue. These helpers
 * share the ByteBuffer position and a BooleanFlag that marks the rest of the line as comment. A
 * key under an include or includeIf section makes handleInclude run a nested parser one level
 * deeper and splice its lines in ahead of the include line.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigParser {

    /**
     * The config text being read; its name labels the errors raised here, and it also resolves
     * include paths and includeIf conditions.
     */
    @NotNull
    private final ConfigFile source;
    /**
     * Include nesting level; parse refuses to run above 128, which stops circular includes from
     * recursing forever.
     */
    private final int depth;
    /**
     * The including file, passed unchanged to each ConfigLine this parser builds.
     */
    @Nullable
    private final ConfigFile parent;
    /**
     * Condition from the including includeIf, attached to every line this parser reads.
     */
    @Nullable
    private final IncludeCondition condition;
    /**
     * Only forwarded to ParsedConfigFile and to nested parsers.
     */
    private final boolean strict;

    ConfigParser(@NotNull ConfigFile source, int depth, @Nullable ConfigFile parent, @Nullable IncludeCondition condition, boolean strict) {
        this.source = source;
        this.depth = depth;
        this.parent = parent;
        this.condition = condition;
        this.strict = strict;
    }

    /**
     * Returns the lines in file order, with included lines placed before their include entry; a
     * missing file yields an empty list rather than an error.
     */
    final ParsedConfigFile parse() throws IOException, SourceException {
        if (depth > 128) throw SourceException.of(source.getName(), null, "Too many recursions; circular includes in config file(s)?");

        boolean seenIncludes = false;
        try (InputStream rd = new BufferedInputStream(source.open())) {
            List<ConfigLine> entries = new ArrayList<>();
            // Only the first line may begin with a byte order mark, so stripping is requested for
            // that call alone.
            boolean argBinary = true;
            String prevSection;
            String prevSubsection;
            ConfigLine entry;
            prevSubsection = prevSection = null;
            while (true) {
                byte[] lineBytes = readLineBytes(rd, argBinary);
                argBinary = false;
                // readLineBytes keeps the line feed, so an empty array can only mean the stream is
                // exhausted.
                if (lineBytes.length == 0) {
                    break;
                }

                entry = ConfigLine.fromBytes(lineBytes, parent, condition);

                // The prefix is rebuilt below from the line's leading whitespace.
                entry.prefix = "";
                // The entry is added before scanning, so entries.size() serves as the line number
                // in errors and handleInclude can find the entry's index.
                entries.add(entry);
                ByteBuffer line = ByteBuffer.wrap(lineBytes);
                boolean isOnlySpace = true;
                boolean hasSection = false;
                // Shared with readKey and readValue, which set it when they stop at a comment, so
                // this loop stores the rest of the line as comment text.
                BooleanFlag isCmt = new BooleanFlag(false);
                while (line.hasRemaining()) {
                    char c = (char) line.get();
                    if (c == '\n') break; // EOL
                    // Whitespace before the first other character goes to the prefix; two spaces
                    // before name = v give the prefix of two spaces.
                    if (isOnlySpace && !isCmt.getValue() && Character.isWhitespace(c)) {
                        entry.prefix += c;
                        continue;
                    }
                    isOnlySpace = false;
                    if (c == ';' || c == '#') isCmt.setValue(true);
                    if (isCmt.getValue() || (Character.isWhitespace(c) && hasSection)) {
                        // comment text or whitespace after a section header
                        if (entry.comment == null) entry.comment = new ByteArrayOutputStream();
                        entry.comment.write(c);
                        continue;
                    }
                    if (c == '[') {
                        hasSection = true;
                        // For [remote "origin"] the name stops at the space, the quote is read
                        // here, readQuotedString returns origin, and the closing ] must follow.
                        String section = readSectionName(line, entries.size());
                        char postSectionChar = (char) line.get();
                        String subsection;
                        if (postSectionChar == '\"') { // subsection
                            if (!line.hasRemaining()) {
                                throw SourceException.of(source.getName(), entries.size(), "End of file in quotes");
                            }
                            subsection = readQuotedString(line, entries.size());
                            if (!line.hasRemaining()) {
                                throw SourceException.of(source.getName(), entries.size(), "End of file after quotes");
                            }
                            postSectionChar = (char) line.get();
                        } else {
                            subsection = null;
                        }
                        if (postSectionChar == ']') {
                            // Later key lines inherit these until the next header.
                            prevSection = entry.section = section;
                            prevSubsection = entry.subsection = subsection;
                        } else throw SourceException.of(source.getName(), entries.size(), "Bad group header");

                        continue;
                    }
                    // A key on the same line as a header drops the whitespace that was collected
                    // as comment after the header.
                    entry.comment = null;
                    // Puts back the key's first character so readKey sees the whole name.
                    unreadChar(line, c);
                    entry.section = prevSection;
                    entry.subsection = prevSubsection;
                    entry.name = readKey(line, entries.size(), isCmt);
                    // readKey appends a line feed only when the line ends right after the name, as
                    // for a line holding just bare with no equals sign.
                    if (entry.name.endsWith("\n")) {
                        // name ended at the end of line, so there is no value
                        entry.name = entry.name.substring(0, entry.name.length() - 1);
                        entry.value = "";
                    } else {
                        entry.value = readValue(line, entries.size(), isCmt);
                    }
                    // One include entry anywhere in the file is enough to make the result report
                    // includes.
                    seenIncludes |= handleInclude(entries, source, entry, entries.size());
                }
            }

            return new ParsedConfigFile(entries, seenIncludes, strict);
        } catch (NoSuchFileException e) {
            return new ParsedConfigFile(Collections.emptyList(), seenIncludes, strict);
        }
    }

    /**
     * Returns whether the entry is an include; included entries are inserted before it.
     */
    private boolean handleInclude(@NotNull List<ConfigLine> entries, @NotNull ConfigFile current, @NotNull ConfigLine entry, int lineno)
            throws IOException, SourceException {
        // Keys above the first section header have no section and are never includes.
        if (entry.section == null) return false;
        final IncludeCondition thisCondition;

        // Section names match in any case, so [Include] path = x is also an include.
        if (entry.section.equalsIgnoreCase("include")) {
            thisCondition = null; // always include
        } else if (entry.section.equalsIgnoreCase("includeif")) {
            // An includeIf without a quoted subsection gets a null condition, the same as a plain
            // include.
            thisCondition = entry.subsection != null ? current.getCondition(entry.subsection, lineno) : null;
        } else {
            return false;
        }

        String line = entry.value;
        // Inside these sections only a key called path, in any case, is accepted; any other key
        // fails the parse.
        if (entry.name == null || !entry.name.equalsIgnoreCase("path") || line == null) {
            throw SourceException.of(current.getName(), lineno, "Invalid include in config file: '" + entry + "'");
        }

        // When getInclude returns null nothing is loaded, but the entry still counts as an
        // include.
        final ConfigFile include = current.getInclude(line, lineno);
        if (include != null) {
            // The nested parser records this file as parent and carries the condition onto every
            // included line.
            ParsedConfigFile includeData = new ConfigParser(include, depth + 1, current, thisCondition, strict).parse();
            // Inserting at the include entry's current index places the included lines before it;
            // entries.size() grows by their count.
            entries.addAll(entries.indexOf(entry), includeData.entries);
        }
        return true;
    }

    /**
     * Reads a header name of letters, digits, dots and dashes after the opening bracket, leaving
     * the position on the ] or on a subsection's opening quote so parse reads that character next.
     * Spaces or tabs may appear only between the name and a quote, so both [core x] and [a ] fail.
     */
    private String readSectionName(ByteBuffer line, int lineno) throws SourceException {
        StringBuilder section = new StringBuilder();
        while (true) {
            // Running out before the closing bracket reports no line number.
            if (line.remaining() == 0) throw unexpectedEndError();
            char c = (char) line.get();
            if (c != ']') {
                if (c == ' ' || c == '\t') {
                    while (true) {
                        if (line.remaining() == 0) throw unexpectedEndError();
                        c = (char) line.get();
                        if ('\"' == c) {
                            unreadChar(line, c);
                            return section.toString();
                        } else if (' ' == c || '\t' == c) {
                            continue;
                        } else {
                            throw SourceException.of(source.getName(), lineno, "Bad section entry '" + section + "'");
                        }
                    }
                } else if (Character.isLetterOrDigit(c) || '.' == c || '-' == c) {
                    section.append(c);
                } else {
                    throw SourceException.of(source.getName(), lineno, "Bad section entry '" + section + "'");
                }
            } else {
                unreadChar(line, c);
                break;
            }
        }
        return section.toString();
    }

    /**
     * Reads a key of letters, digits and dashes and stops after the equals sign, leaving the
     * position at the start of the value. Whitespace after the name must lead to the equals sign,
     * a comment or the line end; for a b = c the b raises Bad entry delimiter.
     */
    private String readKey(ByteBuffer line, int lineno, BooleanFlag isCmt) throws SourceException {
        StringBuilder name = new StringBuilder();

        while (true) {
            if (line.remaining() == 0) break;
            char c = (char) line.get();
            if (c == '=') break;
            if (c == ' ' || c == '\t' || c == '\r') {
                char c2;
                while (true) {
                    if (line.remaining() == 0) throw unexpectedEndError();
                    c2 = (char) line.get();
                    if ('=' == c2) {
                        return name.toString();
                    } else if (';' == c2 || '#' == c2 || '\n' == c2) {
                        break;
                    } else if (' ' == c2 || '\t' == c2 || '\r' == c2) {
                        // skip whitespace before '='
                    } else {
                        throw SourceException.of(source.getName(), lineno, "Bad entry delimiter");
                    }
                }
                // Steps back over the terminator and one whitespace byte, so readValue, called
                // next, finds only those and returns an empty value, and parse stores them as
                // comment.
                unreadChar(line, c2);
                unreadWhitespace(line);
                isCmt.setValue(true);
                break;
            } else if (Character.isLetterOrDigit(c) || c == '-') {
                name.append(c);
            } else if ('\n' == c) {
                unreadChar(line, c);
                name.append(c);
                break;
            } else {
                throw SourceException.of(source.getName(), lineno, "Bad entry name: '" + name + c + "'");
            }
        }
        return name.toString();
    }


    /**
     * Reads a subsection up to its closing quote; a backslash keeps the next character literally,
     * so a\"b yields a"b. write(int) keeps the low byte of each char, and the bytes are decoded as
     * UTF-8 at the end, so multibyte names survive.
     */
    private String readQuotedString(ByteBuffer line, int lineno) throws SourceException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        // If the buffer ends before a closing quote, the text so far is returned and parse then
        // reports End of file after quotes.
        while (line.remaining() != 0) {
            char c = (char) line.get();
            if ('\n' == c) throw SourceException.of(source.getName(), lineno, "Newline in quotes not allowed");
            if ('\\' == c) {
                if (line.hasRemaining()) {
                    char c2 = (char) line.get();
                    switch (c2) {
                        default:
                            bao.write((int) c2);
                    }
                } else throw SourceException.of(source.getName(), lineno, "End of file in escape");
            } else if (c == '"') {
                break;
            } else {
                bao.write((int) c);
            }
        }
        return bao.toString(StandardCharsets.UTF_8);
    }

    @Nullable
    private String readValue(ByteBuffer line, int lineno, BooleanFlag isCmt) throws IOException, SourceException {
        char c;
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        ByteArrayOutputStream spaceBuf = null;
        boolean quote = false;
        boolean leadingSpace = true;

        while (line.remaining() != 0) {
            c = (char) line.get();
            if (c == '\n') {
                if (quote) throw SourceException.of(source.getName(), lineno, "Newline in quotes not allowed");
                unreadChar(line, c);
                break;
            } else if (!quote && (c == ';' || c == '#')) {
                // The comment character and one whitespace byte before it are put back, so parse
                // stores them as comment.
                unreadChar(line, c);
                unreadWhitespace(line);
                isCmt.setValue(true);
                break;
            } else if (Character.isWhitespace(c)) {
                if (leadingSpace) continue;
                else if (spaceBuf == null) spaceBuf = new ByteArrayOutputStream();
                spaceBuf.write((int) c);
            } else {
                leadingSpace = false;
                if (spaceBuf != null) {
                    value.write(spaceBuf.toByteArray());
                    spaceBuf = null;
                }
                // Escapes are decoded the same way inside and outside quotes.
                if (c == '\\') {
                    if (line.remaining() == 0) throw SourceException.of(source.getName(), lineno, "End of file in escape");
                    char c2 = (char) line.get();
                    switch (c2) {
                        // A backslash before a line feed joins the next physical line, which
                        // readLineBytes already put in this buffer; x = b \ followed by c on the
                        // next line gives b c.
                        case '\n':
                            continue;

                        // Backslash, CR, LF also joins lines; a CR not followed by LF falls
                        // through to the Bad escape error.
                        case '\r':
                            if (line.hasRemaining()) {
                                char c3 = (char) line.get();
                                if (c3 == '\n') continue;
                                unreadChar(line, c3);
                            }
                            break;
                        case 'b':
                            value.write((int) '\b');
                            continue;
                        case 't':
                            value.write((int) '\t');
                            continue;
                        case 'n':
                            value.write((int) '\n');
                            continue;
                        case '"':
                            value.write((int) '"');
                            continue;
                        case '\\':
                            value.write((int) '\\');
                            continue;
                    }
                    throw SourceException.of(source.getName(), lineno, "Bad escape: " + (Character.isAlphabetic(c2) ? "\\" + c2 : toUnicodeEscape(c2)));
                }
                if ('"' == c) {
                    quote = !quote;
                } else value.write((int) c);
            }
        }

        return value.size() > 0 ? value.toString(StandardCharsets.UTF_8) : "";
    }

    private SourceException unexpectedEndError() {
        return SourceException.of(source.getName(), null, "Unexpected end of config file");
    }

    /**
     * Reads one line including its line feed; a line feed escaped by a backslash continues the line
     * unless it ends a comment.
     * A UTF-8 byte order mark is dropped when {@code binaryOrText} is set.
     */
    private static byte[] readLineBytes(InputStream rd, boolean binaryOrText) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        boolean prevWasStepBack = false;
        boolean inQuote = false;
        boolean inComment = false;
        // prevWasStepBack is true only after an odd run of backslashes, so two backslashes before
        // a line feed still end the line. A CR right after a backslash is stored but leaves that
        // state alone, so backslash, CR, LF continues the line.
        for (int value = rd.read(); value != -1; value = rd.read()) {
            stream.write(value);
            if (value != '\r' || !prevWasStepBack) {
                if (value == '\n' && (!prevWasStepBack || inComment)) break;
                // Escaped characters and characters inside a comment never change quote or comment
                // state, and a semicolon or hash inside quotes does not start a comment.
                if (!prevWasStepBack && !inComment) {
                    if (value == '"') inQuote = !inQuote;
                    else if (!inQuote && (value == ';' || value == '#')) inComment = true;
                }
                if (value == '\\') {
                    prevWasStepBack = !prevWasStepBack;
                } else prevWasStepBack = false;
            }
        }
        byte[] res = stream.toByteArray();
        // A file holding nothing but the mark reads as empty once it is stripped.
        if (binaryOrText && res.length >= 3 && res[0] == -17 && res[1] == -69 && res[2] == -65) {
            res = Arrays.copyOfRange(res, 3, res.length);
        }
        return res;
    }

    /**
     * Steps the position back one byte after asserting that the byte there is c; casting the
     * byte-derived char back to byte restores the original value, so the check also holds for
     * non-ASCII bytes.
     */
    private static void unreadChar(ByteBuffer buffer, char c) {
        byte b = (byte) c;
        int prevPos = buffer.position() - 1;
        Assertions.assertTrue(buffer.get(prevPos) == b);
        buffer.position(prevPos);
    }

    /**
     * Steps back at most one byte, and only over whitespace; for v, two spaces, ;c the value stops
     * at v and the comment keeps one space before the semicolon.
     */
    private static void unreadWhitespace(ByteBuffer buffer) {
        int prevPos = buffer.position() - 1;
        if (prevPos < 0) return;
        char c = (char) buffer.get(prevPos);
        if (Character.isWhitespace(c)) {
            buffer.position(prevPos);
        }
    }

    private static String toUnicodeEscape(int ch) {
        return String.format("\\u%04x", ch);
    }

}
