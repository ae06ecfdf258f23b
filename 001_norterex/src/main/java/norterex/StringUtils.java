/*
 * Static string helpers for padding, trimming, splitting, replacing, hex and percent encoding,
 * line splitting and light validation, most of them null-tolerant and kept separate from one
 * another. A few build on each other: the padding overloads all end in padAt, the hex helpers all
 * end in appendHexDigits, and the trim, blank, join and initials helpers call into the split, trim
 * and null helpers. Hex output is uppercase unless a caller asks for lowercase through
 * appendHexDigits or toHexWithSeparator. The two logging and digit fields are the only shared
 * state, and both are read-only.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance state, so every method can be called in any order and from any thread.
 */
public class StringUtils {

    /**
     * Lowercase digit table for appendHexDigits when uppercase is false; its index is the nibble
     * value, just as in the uppercase table.
     */
    private static final String HEX_DIGITS_LOWER = "0123456789ABCDEF".toLowerCase();
    private static final Logger2 ENCODING_SETTING = Log.getLogger("q.core.encoding");

    /**
     * Empty strings are treated like null, and sep is written only when both sides survive, so
     * ("a", "-", "") gives "a" and (null, "-", "b") gives "b".
     */
    @NotNull
    public static String joinNonEmpty(@Nullable String s1, @Nullable String sep, @Nullable String s2) {
        if (s1 != null && s1.isEmpty()) {
            s1 = null;
        }
        if (s2 != null && s2.isEmpty()) {
            s2 = null;
        }
        StringBuilder sb = new StringBuilder();
        if (s1 != null) {
            sb.append(s1);
            if (s2 != null && sep != null) {
                sb.append(sep);
            }
        }
        if (s2 != null) {
            sb.append(s2);
        }
        return sb.toString();
    }

    /**
     * A string already longer than maxLength comes back unchanged, because the padding loop only
     * runs while the buffer is shorter.
     */
    @NotNull
    public static String padEnd(@NotNull String s, int maxLength, char padChar) {
        // Exact length needs no builder, so the same instance is returned.
        if (s.length() == maxLength) {
            return s;
        }
        StringBuilder buf = new StringBuilder(maxLength);
        buf.append(s);
        padEnd(buf, maxLength, padChar);
        return buf.toString();
    }

    /**
     * Pads by inserting padChar at index at, so ("ab12", 6, 2, '0') gives "ab0012"; an index
     * outside the string pads at the end instead.
     */
    @NotNull
    public static String padEndAt(@NotNull String s, int maxLength, int at, char padChar) {
        if (s.length() == maxLength) {
            return s;
        }
        StringBuilder buf = new StringBuilder(maxLength);
        buf.append(s);
        padAt(buf, maxLength, at, padChar);
        return buf.toString();
    }

    @NotNull
    public static StringBuilder padEnd(@NotNull StringBuilder buf, int maxLength, char padChar) {
        return padAt(buf, maxLength, -1, padChar);
    }

    /**
     * Works on the caller's builder in place and returns it for chaining; the target length is
     * reached one character at a time.
     */
    @NotNull
    public static StringBuilder padAt(@NotNull StringBuilder buf, int maxLength, int at, char padChar) {
        buf.ensureCapacity(maxLength);
        // A negative or past-the-end index means append, which is how padEnd asks for end padding
        // with -1.
        if (at < 0 || at >= buf.length()) {
            while (buf.length() < maxLength) {
                buf.append(padChar);
            }
        } else {
            // Every insert goes at the same index, so the new characters pile up in front of the
            // text that was there.
            while (buf.length() < maxLength) {
                buf.insert(at, padChar);
            }
        }
        return buf;
    }

    @Nullable
    public static String surround(@Nullable String s, @Nullable String what, boolean prefix, boolean suffix) {
        return s != null && what != null ? trimChars(s, prefix ? what : "", suffix ? what : "") : s;
    }

    /**
     * Strips leading characters that appear anywhere in prefix and trailing characters that appear
     * anywhere in suffix, treating both as sets; trimChars("--ab-", "-", "-") gives "ab". An empty
     * set disables that side.
     */
    @NotNull
    public static String trimChars(@NotNull String s, @NotNull String prefix, @NotNull String suffix) {
        int startAt = 0;
        int endAt = s.length();
        if (prefix.length() > 0) {
            while (startAt < endAt && containsChar(prefix, s.charAt(startAt))) {
                ++startAt;
            }
        }
        // endAt moves to the last character so the suffix loop can index it directly; the final
        // substring adds the one back.
        --endAt;
        if (suffix.length() > 0) {
            // Stopping at startAt keeps the two scans from crossing, so a string made only of
            // trimmed characters gives "" rather than an invalid range.
            while (endAt >= startAt && containsChar(suffix, s.charAt(endAt))) {
                --endAt;
            }
        }
        return s.substring(startAt, endAt + 1);
    }

    public static String removeSuffix(@NotNull String s, @NotNull String suffix) {
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    public static int indexOfAny(@NotNull String s, @NotNull String anyOf) {
        int length = s.length();
        for (int index = 0; index < length; ++index) {
            if (containsChar(anyOf, s.charAt(index))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Positions outside the string come back as spaces, so ("abc", -1, 4) gives " abc ", and the
     * result always has exactly endIndex - startIndex characters.
     */
    @NotNull
    public static String substringPadded(@NotNull String s, int startIndex, int endIndex) {
        if (endIndex < startIndex) {
            throw new IllegalArgumentException("endIndex < startIndex (" + endIndex + "<" + startIndex + ")");
        }
        if (startIndex == endIndex) {
            return "";
        }
        // Any out-of-range bound takes the slow path, which copies one position at a time; fully
        // in-range requests use substring.
        if (startIndex < 0 || startIndex >= s.length() || endIndex >= s.length()) {
            char[] data = new char[endIndex - startIndex];
            int at = 0;
            while (at < data.length) {
                if (startIndex < 0) {
                    data[at] = 32;
                } else if (startIndex >= s.length()) {
                    data[at] = 32;
                } else {
                    data[at] = s.charAt(startIndex);
                }
                ++at;
                ++startIndex;
            }
            return new String(data);
        }
        return s.substring(startIndex, endIndex);
    }

    /**
     * Bounds are clamped to the string instead of padded, so ("abc", -2, 10) gives "abc", and a
     * range lying wholly outside the string gives "".
     */
    @NotNull
    public static String substringClamped(@NotNull String s, int startIndex, int endIndex) {
        if (endIndex < startIndex || endIndex < 0 || startIndex >= s.length()) {
            return "";
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex >= s.length()) {
            endIndex = s.length();
        }
        return s.substring(startIndex, endIndex);
    }

    @Nullable
    public static String trimToNull(@Nullable String s) {
        if (s == null) {
            return null;
        }
        s = nullToEmpty(s.trim());
        if (s.isEmpty()) {
            return null;
        }
        return s;
    }

    @NotNull
    public static String trimToEmpty(@Nullable String s) {
        if (s == null) {
            return "";
        }
        s = nullToEmpty(s.trim());
        if (s.isEmpty()) {
            return "";
        }
        return s;
    }

    /**
     * Also true for whitespace-only strings, since trim removes every character up to U+0020.
     */
    @Contract("null -> true")
    public static boolean isBlank(@Nullable String s) {
        return trimToNull(s) == null;
    }

    /**
     * Every iterator() call on the returned Iterable wraps the same StringTokenizer, whose
     * position is not reset between calls.
     */
    @NotNull
    public static Iterable<String> tokenize(@NotNull String s, @NotNull String tokenSeparators) {
        final StringTokenizer tokenizer = new StringTokenizer(s, tokenSeparators);
        return () -> new TokenIterator(tokenizer);
    }

    /**
     * Splits at each single separator character, keeping empty fields, so "a,,b" gives [a, "", b],
     * ",a" gives ["", a] and "a," gives [a, ""]. With includeTokens each separator also appears as
     * its own entry.
     */
    @NotNull
    public static List<String> split(@NotNull String s, @NotNull String tokenSeparators, boolean includeTokens) {
        List<String> parts = new ArrayList<>();
        boolean first = true;
        boolean tokenAdded = false;
        StringTokenizer st = new StringTokenizer(s, tokenSeparators, true);
        while (st.hasMoreTokens()) {
            String part = st.nextToken();
            // The tokenizer is created with returnDelims true, so a one-character token that is a
            // separator marks a field boundary rather than data.
            if (part.length() == 1 && containsChar(tokenSeparators, part.charAt(0))) {
                if (first) {
                    parts.add("");
                }
                // Two separators in a row enclose an empty field, which has to be added explicitly
                // because the tokenizer returns nothing between them.
                if (tokenAdded) {
                    parts.add("");
                }
                if (includeTokens) {
                    parts.add(part);
                }
                tokenAdded = true;
            } else {
                parts.add(part);
                tokenAdded = false;
            }
            first = false;
        }
        // A trailing separator leaves one more empty field after it.
        if (tokenAdded) {
            parts.add("");
        }
        return parts;
    }

    @Nullable
    public static String internOrNull(@Nullable String s) {
        return s != null ? s.intern() : null;
    }

    @NotNull
    public static String truncate(@NotNull String s, int length) {
        return s.length() < length ? s : s.substring(0, length);
    }

    /**
     * Keeps the total within length when length is at least the suffix size, so ("abcde", 5, "..")
     * gives "abc..". A string exactly length long is also cut, because only strictly shorter
     * strings pass through.
     */
    @NotNull
    public static String truncateWithSuffix(@NotNull String s, int length, @NotNull String suffix) {
        return s.length() < length ? s : (s.substring(0, Math.max(0, length - suffix.length())) + suffix);
    }

    /**
     * Replaces the end of the first oldLength characters so the builder ends at oldLength with
     * newTail last. For "abcdefgh", 6 and "..", the builder becomes "abcd..", and anything beyond
     * oldLength is dropped as well. The check requires oldLength to exceed the tail length.
     */
    public static void replaceTail(@NotNull StringBuilder out, int oldLength, @NotNull String newTail) {
        Assertions.assertTrue(oldLength > newTail.length());
        if (out.length() < oldLength) {
            return;
        }
        // setLength cuts to the point where newTail must start, so the builder length after append
        // equals oldLength.
        out.setLength(oldLength - newTail.length());
        out.append(newTail);
    }

    @NotNull
    public static String nullToEmpty(@Nullable String s) {
        return s != null ? s : "";
    }

    @Nullable
    public static String emptyToNull(@Nullable String s) {
        return isNullOrEmpty(s) ? null : s;
    }

    /**
     * Replaces non-overlapping occurrences scanning left to right, so replacing "aa" in "aaa"
     * matches only at index 0. Text that is already replaced is never scanned again.
     */
    @NotNull
    public static String replaceAll(@NotNull String s, @NotNull String what, @NotNull String to) {
        // Equal search and replacement strings would produce an identical copy, so the input is
        // returned as is.
        if (Objects.equals(what, to)) {
            return s;
        }
        // Initial capacity of one and a quarter times the input leaves room for replacements that
        // grow the text without an immediate resize.
        StringBuilder out = new StringBuilder(s.length() * 5 / 4);

        int at = 0;
        for (;;) {
            int i = s.indexOf(what, at);
            if (i < 0) {
                break;
            }
            // Copies the unchanged text between the previous match end and this match before
            // writing the replacement.
            out.append(s, at, i);
            at = i;
            out.append(to);
            at += what.length();
        }
        out.append(s, at, s.length());

        return out.toString();
    }

    /**
     * Repeats replaceAll until a pass changes nothing; "aaa" with "aa" to "a" goes to "aa", then
     * "a", then stops. It returns only once a pass leaves the text equal.
     */
    @NotNull
    public static String replaceUntilStable(@NotNull String s, @NotNull String what, @NotNull String to) {
        String tmp = s;
        for (;;) {
            s = tmp;
            tmp = replaceAll(s, what, to);
            if (Objects.equals(s, tmp)) {
                return s;
            }
        }
    }

    /**
     * The empty string counts as not consisting of ch, and the same holds in consistsOnlyOfChars
     * below.
     */
    public static boolean consistsOnlyOf(@NotNull String s, char ch) {
        if (s.isEmpty()) {
            return false;
        }
        int i = s.length();
        while (i-- > 0) {
            if (s.charAt(i) != ch) {
                return false;
            }
        }
        return true;
    }

    public static boolean consistsOnlyOfChars(@NotNull String s, String acceptableChars) {
        if (s.isEmpty()) {
            return false;
        }
        int i = s.length();
        while (i-- > 0) {
            if (acceptableChars.indexOf(s.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsChar(@NotNull String s, char ch) {
        return s.indexOf(ch) >= 0;
    }

    public static boolean builderContains(@NotNull StringBuilder sb, char ch) {
        int i = sb.length();
        while (i-- > 0) {
            if (sb.charAt(i) == ch) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the low 4 * digits bits, so toHex(0x1234, 2) gives "34"; a negative value shows
     * its two's-complement nibbles, so toHex(-1, 4) gives "FFFF".
     */
    @NotNull
    public static String toHex(long value, int digits) {
        StringBuilder b = new StringBuilder(digits);
        appendHex(value, digits, b);
        return b.toString();
    }

    public static void appendHex(long value, int digits, @NotNull StringBuilder b) {
        appendHexDigits(value, digits, true, b);
    }

    /**
     * Digits are produced lowest nibble first, and each one is inserted at the starting position,
     * which pushes the earlier ones right so the output reads most significant first.
     */
    public static void appendHexDigits(long v, int digits, boolean uppercase, @NotNull StringBuilder b) {
        int mask = 0xf;
        String digitChars = uppercase ? "0123456789ABCDEF" : HEX_DIGITS_LOWER;
        int at = b.length();
        for (int i = 0; i < digits; ++i) {
            // The mask keeps the index within 0 to 15 even for negative values, and the arithmetic
            // shift moves the next nibble down.
            b.insert(at, digitChars.charAt((int) (v & mask)));
            v >>= 4;
        }
    }

    public static String toHex(byte[] data, boolean uppercase) {
        return toHexWithSeparator(data, uppercase, "");
    }

    public static String toHexWithSpaces(byte[] data, boolean uppercase, boolean withSpaces) {
        return toHexWithSeparator(data, uppercase, withSpaces ? " " : "");
    }

    /**
     * Two digits per byte; the byte is sign-extended, but the nibble mask still yields its correct
     * two hex digits.
     */
    @NotNull
    public static String toHexWithSeparator(byte[] data, boolean uppercase, String separator) {
        // Needed because with zero bytes the capacity formula becomes minus the separator length,
        // which a StringBuilder rejects when a separator is given.
        if (data.length == 0) {
            return "";
        }
        StringBuilder b = new StringBuilder(2 * data.length + separator.length() * (data.length - 1));
        for (int i = 0; i < data.length; ++i) {
            if (i > 0) {
                b.append(separator);
            }
            appendHexDigits(data[i], 2, uppercase, b);
        }
        return b.toString();
    }

    /**
     * Writes each byte read as two uppercase digits separated by single spaces; read returns 0 to
     * 255, so there is no sign extension here.
     */
    public static StringBuilder appendHexStream(InputStream stream, StringBuilder b) throws IOException {
        boolean first = true;
        for (int th = stream.read(); th != -1; th = stream.read()) {
            if (first) {
                first = false;
            } else {
                b.append(" ");
            }
            appendHex(th, 2, b);
        }
        return b;
    }

    /**
     * A ByteArrayInputStream read declares IOException but does not throw it, so the catch only
     * satisfies the checked signature.
     */
    public static StringBuilder appendHex(byte[] bytes, StringBuilder b) {
        try {
            return appendHexStream(new ByteArrayInputStream(bytes), b);
        } catch (IOException e) {
            throw new BugException(e);
        }
    }

    public static int countChar(@NotNull CharSequence s, char ch) {
        int result = 0;
        int i = s.length();
        while (i-- > 0) {
            if (s.charAt(i) == ch) {
                ++result;
            }
        }
        return result;
    }

    /**
     * Needs at least one character; an empty string makes charAt(0) throw.
     */
    @NotNull
    public static String capitalize(@NotNull String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Nullable
    public static String toLowerOrNull(@Nullable String s) {
        return s != null ? s.toLowerCase() : null;
    }

    /**
     * Each item is cast to String, so a non-String element throws ClassCastException.
     */
    public static void joinAsEnglishList(@NotNull Collection items, @NotNull StringBuilder b) {
        joinWithConjunction(items, b, obj -> (String) obj);
    }

    /**
     * Writes "a", "a and b" or "a, b and c" depending on size; only the element at the final index
     * gets " and ", every earlier gap gets ", ".
     */
    public static void joinWithConjunction(@NotNull Collection items, @NotNull StringBuilder b, @NotNull DisplayTextFormatter fmt) {
        int index = 0;
        int last = items.size() - 1;
        for (Object item : items) {
            if (index > 0) {
                // last is size - 1, so for a single item no separator is ever written.
                if (index == last) {
                    b.append(" and ");
                } else {
                    b.append(", ");
                }
            }

            b.append(fmt.toString(item));

            ++index;
        }
    }

    public static boolean isNullOrEmpty(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Encodes the UTF-8 bytes, so é becomes "%C3%A9" and a space becomes "%20".
     */
    @NotNull
    public static String percentEncode(@NotNull String s) {
        return percentEncode(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Capacity assumes the worst case of three characters per byte; bytes passing isSafeUrlByte
     * are copied, all others become % plus two uppercase hex digits.
     */
    @NotNull
    public static String percentEncode(byte[] data) {
        StringBuilder b = new StringBuilder(data.length * 3);
        for (byte datum : data) {
            if (isSafeUrlByte(datum)) {
                b.append((char) datum);
            } else {
                b.append('%');
                appendHex(datum, 2, b);
            }
        }
        return b.toString();
    }

    /**
     * Splits on CR, LF and CRLF, and when keepLineSeparators is set the separators appear as
     * separate entries between the lines. "a\r\nb" gives [a, "\r\n", b] with separators and [a, b]
     * without. The last segment is always added, so a trailing separator leaves a final "".
     */
    public static List<String> splitLines(String s, boolean keepLineSeparators) {
        List<String> lines = new ArrayList<>();
        int lineStart = 0;
        boolean pendingCR = false;
        char ch;
        for (int i = 0; i < s.length(); ++i) {
            ch = s.charAt(i);
            // A CR ends the line at once; pendingCR remembers it so a following LF joins it into
            // one CRLF separator instead of starting another line.
            if (ch == 13) {
                if (pendingCR) {
                    if (keepLineSeparators) {
                        lines.add("\r");
                    }
                    lines.add("");
                    pendingCR = true;
                    lineStart = i + 1;
                } else {
                    lines.add(s.substring(lineStart, i));
                    lineStart = i + 1;
                    pendingCR = true;
                }
            } else if (ch == 10) {
                if (pendingCR) {
                    if (keepLineSeparators) {
                        lines.add("\r\n");
                    }
                    pendingCR = false;
                    lineStart = i + 1;
                } else {
                    lines.add(s.substring(lineStart, i));
                    if (keepLineSeparators) {
                        lines.add("\n");
                    }
                    lineStart = i + 1;
                }
            } else if (pendingCR) {
                if (keepLineSeparators) {
                    lines.add("\r");
                }
                pendingCR = false;
                lineStart = i;
            }
        }
        // A CR at the very end was never resolved inside the loop, so it is emitted here before
        // the last segment.
        if (pendingCR && keepLineSeparators) {
            lines.add("\r");
        }
        lines.add(s.substring(lineStart));
        return lines;
    }

    /**
     * CRLF must be replaced first; otherwise its CR would turn into a separate newline and double
     * the line break.
     */
    public static String normalizeNewlines(@NotNull String s) {
        return s.replace("\r\n", "\n").replace("\r", "\n");
    }

    /**
     * When the flag is set both strings are lowercased in the US locale, but only if neither
     * changes length. A character whose lowercase form has a different length would shift every
     * index after it, so that case falls back to a case-sensitive comparison.
     */
    public static boolean startsWithIgnoreCase(String s, String prefix, boolean locale) {
        if (locale) {
            String s2 = s.toLowerCase(Locale.US);
            String prefix2 = prefix.toLowerCase(Locale.US);
            if (s2.length() == s.length() && prefix2.length() == prefix.length()) {
                s = s2;
                prefix = prefix2;
            }
        }
        return s.startsWith(prefix);
    }

    /**
     * Shifts each character by 5 minus its index modulo 10, so index 0 adds 5, index 5 adds
     * nothing and index 9 subtracts 4; the pattern repeats every ten characters.
     */
    public static String decodeShifted(String s) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            b.append((char) (s.charAt(i) - (i % 10 - 5)));
            ++i;
        }
        return b.toString();
    }

    public static String abbreviate(String s, int length) {
        return abbreviateWith(s, length, "...");
    }

    /**
     * Unlike truncateWithSuffix, the suffix comes after length characters, so the result can be up
     * to length plus the suffix length long.
     */
    public static String abbreviateWith(String s, int length, String suffix) {
        if (s.length() > length) {
            s = s.substring(0, length) + suffix;
        }
        return s;
    }

    /**
     * The "..." is added after cutting, so the builder ends up three characters longer than
     * maxLength.
     */
    public static void truncateBuilder(StringBuilder b, int maxLength) {
        if (b.length() > maxLength) {
            b.setLength(maxLength);
            b.append("...");
        }
    }

    /**
     * Compares s against the start of reference. Uppercase characters in s must match exactly,
     * while any other character must equal the lowercased reference character. "fooBar" matches
     * "FOOBarBaz" because f, o, o and a, r match case-insensitively and B matches exactly.
     */
    public static boolean matchesIgnoringLowerCase(String s, String reference) {
        int length = s.length();
        if (reference.length() < length) {
            return false;
        }
        int i = 0;
        while (i < length) {
            char ch = s.charAt(i);
            char refCh = reference.charAt(i);
            if (Character.isUpperCase(ch)) {
                if (refCh != ch) {
                    return false;
                }
            } else if (ch != Character.toLowerCase(refCh)) {
                return false;
            }
            ++i;
        }
        return true;
    }

    /**
     * Returns the separator at the very end, checking CRLF before LF so a Windows ending is not
     * reported as "\n"; "" if there is none.
     */
    public static String lineEnding(String s) {
        if (s.endsWith("\n")) {
            return s.endsWith("\r\n") ? "\r\n" : "\n";
        }
        return s.endsWith("\r") ? "\r" : "";
    }

    /**
     * The builder is created only when the first match appears, so a string without ch is returned
     * as the same instance.
     */
    public static String removeChar(String s, char ch) {
        StringBuilder b = null;
        int length = s.length();
        int i = 0;
        while (i < length) {
            char ch2 = s.charAt(i);
            if (ch2 == ch) {
                // The text before the first match is copied in one step; after that, non-matching
                // characters are appended one by one.
                if (b == null) {
                    b = new StringBuilder(length - 1);
                    b.append(s.substring(0, i));
                }
            } else if (b != null) {
                b.append(ch2);
            }
            ++i;
        }
        return b != null ? b.toString() : s;
    }

    /**
     * Returns text and matches alternating, starting and ending with text, so the list always has
     * twice the match count plus one entries; "a1b" split on digits gives [a, 1, b].
     */
    public static List<String> splitByPattern(String s, Pattern r) {
        Matcher m = r.matcher(s);
        List<String> result = new ArrayList<>();
        int prevEnd = 0;
        while (m.find()) {
            int intervalStart = m.start();
            int intervalEnd = m.end();
            result.add(s.substring(prevEnd, intervalStart));
            result.add(s.substring(intervalStart, intervalEnd));
            prevEnd = intervalEnd;
        }
        result.add(s.substring(prevEnd));
        return result;
    }

    /**
     * Returns the index only when ch occurs exactly once; absence and a second occurrence both
     * give -1.
     */
    public static int indexOfUniqueChar(String s, char ch) {
        int result = -1;
        int i = 0;
        int length = s.length();
        while (i < length) {
            if (s.charAt(i) == ch) {
                if (result != -1) {
                    return -1;
                }
                result = i;
            }
            ++i;
        }
        return result;
    }

    /**
     * Uses form encoding, which writes a space as '+', unlike percentEncode, which gives "%20".
     */
    @NotNull
    public static String urlEncode(@NotNull String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Removes each span from ESC '[' through the next 'm', both included. An escape with no later
     * 'm' is left in place along with everything after it. Text without escapes comes back as the
     * same instance.
     */
    public static String stripAnsiColors(String s) {
        StringBuilder b = null;
        int lastAt = 0;
        while (true) {
            int i = s.indexOf("\u001b[", lastAt);
            if (i < 0) {
                break;
            }
            // The search for 'm' starts at the escape, so the first 'm' after it ends the
            // sequence, even if that is far away.
            int j = s.indexOf("m", i);
            if (j < 0) {
                break;
            }
            if (b == null) {
                b = new StringBuilder(s.length());
            }
            b.append(s, lastAt, i);
            lastAt = j + 1;
        }
        // lastAt is only moved after the builder exists, so a positive value guarantees b is not
        // null here.
        if (lastAt > 0) {
            b.append(s.substring(lastAt));
        }
        return b != null ? b.toString() : s;
    }

    public static boolean isHighSurrogateAt(String s, int i) {
        return Character.isHighSurrogate(s.charAt(i));
    }

    public static String joinWith(Iterable items, String sep) {
        StringBuilder b = new StringBuilder();
        boolean first = true;
        for (Object o : items) {
            if (first) {
                first = false;
            } else {
                b.append(sep);
            }
            b.append((String) o);
        }
        return b.toString();
    }

    /**
     * The length check above one keeps a single symbol character from counting as both ends;
     * "\"\"" unwraps to "".
     */
    public static String unwrapChar(String text, char symbol) {
        int l = text.length();
        if (l > 1 && text.charAt(0) == symbol && text.charAt(l - 1) == symbol) {
            return text.substring(1, l - 1);
        }
        return text;
    }

    /**
     * Counts characters, moving to a tab stop after each tab. With tabLength 4, "\t" gives 4 and
     * "ab\t" gives 4, while "abc\t" gives 8, because the column is first increased by one and then
     * rounded up.
     */
    public static int displayWidth(String expr, int tabLength) {
        tabLength = Math.max(tabLength, 1);
        int result = 0;
        for (int i = 0; i < expr.length(); ++i) {
            if (expr.charAt(i) == '\t') {
                ++result;
                // result % tabLength is zero when the column just reached is already a stop, which
                // adds a full tabLength.
                result += tabLength - result % tabLength;
            } else {
                ++result;
            }
        }
        return result;
    }

    /**
     * tabSize is used as a modulus, so it must be positive; zero makes the remainder throw
     * ArithmeticException.
     */
    public static String expandTabs(int tabSize, String s) {
        int length = s.length();
        int numTabs = 0;
        for (int i = 0; i < length; ++i) {
            if (s.charAt(i) == '\t') {
                ++numTabs;
            }
        }
        if (numTabs == 0) {
            return s;
        }
        StringBuilder b = new StringBuilder(length + numTabs * tabSize);
        for (int i = 0; i < length; ++i) {
            char ch = s.charAt(i);
            if (ch == '\t') {
                // The builder length is the output column, so with tabSize 4 a tab after "ab" gets
                // two spaces and a tab after "abcd" gets four.
                int space = tabSize - b.length() % tabSize;
                while (space-- > 0) {
                    b.append(' ');
                }
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }

    /**
     * Takes the first character of each word split on spaces, dots and hyphens, so "Ann-Marie Lee"
     * gives "AML".
     */
    public static String initials(String s) {
        StringBuilder result = new StringBuilder();
        // split yields "" for leading, trailing or adjacent separators, which is why
        // removeAllEqual is called with "" before charAt(0) reads each part.
        List<String> parts = split(s, " .-", false);
        CollectionUtils.removeAllEqual(parts, "");
        CollectionUtils.removeAllEqual(parts, ".");
        CollectionUtils.removeAllEqual(parts, "-");
        if (result.isEmpty()) {
            for (String part : parts) {
                result.append(part.charAt(0));
            }
        }
        return result.toString();
    }

    /**
     * A rough shape check: no spaces or listed punctuation, exactly one '@' with text on both
     * sides, and a dot in the domain with rules on where dots may sit.
     */
    public static boolean isEmailAddress(@Nullable String expr) {
        if (expr == null) {
            return false;
        }
        if (containsChar(expr, ' ')) {
            return false;
        }
        if (containsChar(expr, ',')) {
            return false;
        }
        if (containsChar(expr, ';')) {
            return false;
        }
        if (containsChar(expr, ':')) {
            return false;
        }
        if (containsChar(expr, '(')) {
            return false;
        }
        if (containsChar(expr, ')')) {
            return false;
        }
        if (containsChar(expr, '<')) {
            return false;
        }
        if (containsChar(expr, '>')) {
            return false;
        }
        if (containsChar(expr, '/')) {
            return false;
        }
        if (containsChar(expr, '\\')) {
            return false;
        }
        if (containsChar(expr, '\"')) {
            return false;
        }
        if (containsChar(expr, '\'')) {
            return false;
        }
        // Comparing the first and last '@' rejects addresses with more than one.
        int ati = expr.indexOf('@');
        int lati = expr.lastIndexOf('@');
        if (ati != lati) {
            return false;
        }
        if (ati < 1) {
            return false;
        }
        if (lati >= expr.length() - 1) {
            return false;
        }
        // doti is the first dot after the '@'; it must not follow the '@' directly, so "a@.cd" is
        // rejected.
        int doti = expr.indexOf('.', ati);
        int ldoti = expr.lastIndexOf('.');
        if (doti <= ati + 1) {
            return false;
        }
        if (ldoti >= expr.length() - 2) {
            return false;
        }
        return ldoti == doti || ldoti > doti + 1;
    }

    public static int commonPrefixLength(@NotNull String s1, @NotNull String s2) {
        int length = 0;
        int maxLength = Math.min(s1.length(), s2.length());
        while (length < maxLength) {
            if (s1.charAt(length) != s2.charAt(length)) {
                break;
            }
            ++length;
        }
        return length;
    }

    /**
     * Walks both strings backwards in step; "running" and "jogging" share "ing", giving 3.
     */
    public static int commonSuffixLength(@NotNull String s1, @NotNull String s2) {
        int length = 0;
        int i2 = s2.length() - 1;
        int i1 = s1.length() - 1;
        int maxLength = Math.min(s1.length(), s2.length());
        while (length < maxLength) {
            if (s1.charAt(i1--) != s2.charAt(i2--)) {
                break;
            }
            ++length;
        }
        return length;
    }

    @Nullable
    @Contract("!null -> !null")
    public static String ensureTrailingDot(@Nullable String s) {
        return ensureTrailing(s, '.');
    }

    /**
     * The empty string gains the character, so "" becomes "." and "abc" becomes "abc.", while
     * "abc." is returned as is.
     */
    @Nullable
    @Contract("!null,_ -> !null")
    public static String ensureTrailing(@Nullable String s, char ch) {
        if (s == null) {
            return null;
        }
        int length = s.length();
        return length > 0 && s.charAt(length - 1) == ch ? s : s + ch;
    }

    /**
     * Delegates to String.stripIndent, which removes the smallest common leading whitespace from
     * all lines and normalizes line ends to LF.
     */
    @Nullable
    @Contract("!null -> !null; null -> null")
    public static String stripIndentation(@Nullable String s) {
        if (s == null) {
            return null;
        }
        return s.stripIndent();
    }

    /**
     * Accepts only printable ASCII from a fixed set; bytes are signed, so every byte of 0x80 or
     * above is negative and falls into the first test.
     */
    private static boolean isSafeUrlByte(byte b) {
        if (b <= 32 || b >= 127) {
            return false;
        }
        // '&' through ':' covers the digits and the marks &'()*+,-./:
        if (b >= '&' && b <= ':') return true;
        // A few further marks
        if (b == '!' || b == '$' || b == '=' || b == '_' || b == '~') return true;
        if (b >= '@' && b <= 'Z') return true;
        if (b >= 'a' && b <= 'z') return true;

        return false;
    }

}
