/*
 * Byte-level text helpers for parsing Git object data: they scan byte arrays for delimiters and
 * line ends, parse decimal and hex numbers, decode text with charset fallbacks, and read identity
 * lines and object type names. Positions are plain int indices. The scanners return the index just
 * past a match, or the array length when there is none. The number parsers advance a shared
 * ParseCursor, so successive calls read consecutive fields. Lookup tables built in the static
 * blocks turn ASCII digits into values, with -1 marking a non-digit.
 */
package norterex;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class GitTextUtils {
    /**
     * Indexed by byte value, so it has 103 slots up to 'f'. A byte above 'f' or a negative
     * (non-ASCII) byte is outside the table and throws ArrayIndexOutOfBoundsException instead of
     * giving -1.
     */
    private static final byte[] hexDigitValues = new byte['f' + 1];

    static {
        Arrays.fill(hexDigitValues, (byte) -1);

        for (char i = '0'; i <= '9'; i++) {
            hexDigitValues[i] = (byte) (i - '0');
        }

        for (char i = 'a'; i <= 'f'; i++) {
            hexDigitValues[i] = (byte) (i - 97 + 10);
        }

        for (char i = 'A'; i <= 'F'; i++) {
            hexDigitValues[i] = (byte) (i - 65 + 10);
        }
    }

    /**
     * Same scheme for decimal digits, with 58 slots up to '9'; letters and non-ASCII bytes index
     * outside it.
     */
    private static final byte[] decimalDigitValues = new byte['9' + 1];

    static {
        Arrays.fill(decimalDigitValues, (byte) -1);

        for (char i = '0'; i <= '9'; i++) {
            decimalDigitValues[i] = (byte) (i - '0');
        }
    }

    /**
     * Never fails on bad encoding: if strict UTF-8, the given charset and the platform charset all
     * reject the bytes, each byte is taken as one Latin-1 character. A start/end range outside the
     * buffer still throws, from decodeWithFallback.
     */
    public static String decodeString(Charset defaultCharset, byte[] buffer, int start, int end) {
        try {
            return decodeWithFallback(defaultCharset, buffer, start, end);
        } catch (CharacterCodingException e) {
            return decodeLatin1(buffer, start, end);
        }
    }

    public static int findLineEnd(byte[] data, int start) {
        return findChar(data, start, '\n');
    }

    /**
     * Stops at the delimiter or at a newline (10), whichever comes first, and returns the index
     * after it; e.g. "ab<c" from 0 gives 3. It returns data.length if neither is found.
     */
    public static int findDelimiter(byte[] data, int start, char delimiter) {
        int i = start;

        for (int end = data.length; i < end; ++i) {
            byte b = data[i];
            if (b == delimiter || b == 10) {
                return i + 1;
            }
        }

        return i;
    }

    public static int findChar(byte[] data, int start, char separator) {
        int i = start;

        for (int end = data.length; i < end; ++i) {
            if (data[i] == separator) {
                return i + 1;
            }
        }

        return i;
    }

    /**
     * Walks backwards to the nearest '\n' at or before offset and returns the index just before
     * that newline. For "ab\ncd" with offset 4, it skips 'd' and 'c', meets '\n' at 2 and returns
     * 1. If there is no newline, the result is -1. An offset equal to the length starts at the
     * last byte.
     */
    public static int findPreviousLine(byte[] buffer, int offset) {
        if (offset == buffer.length) {
            --offset;
        }

        int i = offset;

        while (i >= 0) {
            if (buffer[i--] == '\n') {
                return i;
            }
        }

        return i;
    }

    /**
     * Reads exactly 8 hex digits into an int, high digit first; "0000001a" gives 26 and "ffffffff"
     * gives -1. A -1 from the table makes v negative and keeps it negative through the later
     * shifts, so one sign check after 7 digits, plus a check of the 8th, catches any non-hex
     * digit. The problem is reported as ArrayIndexOutOfBoundsException.
     */
    public static int parseHexInt(byte[] data, int start) {
        int v = hexDigitValues[data[start]] << 4 | hexDigitValues[data[start + 1]];
        v <<= 4;
        v |= hexDigitValues[data[start + 2]];
        v <<= 4;
        v |= hexDigitValues[data[start + 3]];
        v <<= 4;
        v |= hexDigitValues[data[start + 4]];
        v <<= 4;
        v |= hexDigitValues[data[start + 5]];
        v <<= 4;
        v |= hexDigitValues[data[start + 6]];
        byte finalByte = hexDigitValues[data[start + 7]];
        if (v < 0 || finalByte < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }

        v <<= 4;
        v |= finalByte;
        return v;
    }

    /**
     * Two characters make one byte, high nibble first, so "0aFF" gives {10, -1}. An odd length or
     * a non-hex character throws, and an empty string gives an empty array.
     */
    public static byte[] hexToBytes(String hex) throws RepositoryException {
        if (hex.length() % 2 != 0) {
            throw new RepositoryException("Invalid hex string '" + hex + "'");
        }

        byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < bytes.length; ++i) {
            int h = hexDigitValue(hex.charAt(i * 2));
            int l = hexDigitValue(hex.charAt(i * 2 + 1));
            if (h < 0 || l < 0) {
                throw new RepositoryException("Invalid hex string '" + hex + "'");
            }

            bytes[i] = (byte) (h << 4 | l);
        }

        return bytes;
    }

    /**
     * Parses "name <email> seconds tz". For "A <e> 60 +0130\n" from 0: end is 15, trim is 3 (just
     * past '<'), emailEnd is 5 (just past '>'). The email is bytes 3..4, "e", and the name is
     * bytes 0..1, "A", because trim-2 drops the '<' and the space before it. The time is 60 s and
     * the tz is 90 minutes.
     */
    public static PersonIdent2 parseIdent(byte[] raw, int start) {
        int end = findLineEnd(raw, start);
        int trim = findDelimiter(raw, start, '<');
        int emailEnd = findDelimiter(raw, trim, '>');
        String email;
        // If no '>' comes before the line end, the email becomes "invalid" and the time and tz
        // become 0.
        if (emailEnd < end) {
            email = decodeUtf8(raw, trim, emailEnd - 1);
        } else {
            email = "invalid";
        }

        String name;
        if (trim < end) {
            // A '<' at start leaves no room for a name and a space, so the name is empty.
            if (trim < start + 2) {
                name = "";
            } else {
                name = decodeUtf8(raw, start, trim - 2);
            }
        } else {
            // With no '<' before the newline, trim reaches end and the name is decoded from start
            // to end.
            name = decodeUtf8(raw, start, end);
        }

        long time;
        int tz;
        if (emailEnd < end) {
            ParseCursor ptr = new ParseCursor(emailEnd + 1);
            time = parseLong(raw, ptr);
            tz = parseTimezoneOffset(raw, ptr);
        } else {
            time = 0L;
            tz = 0;
        }

        return new PersonIdent2(name, email, new Date(time * 1000L), tz);
    }

    // Returns the position after the matched prefix, or -1 if it does not match.
    public static int matchPrefix(byte[] data, int start, byte[] prefix) {
        if (start + prefix.length > data.length) {
            return -1;
        }

        for (int i = 0; i < prefix.length; ++i, ++start) {
            if (data[start] != prefix[i]) {
                return -1;
            }
        }

        return start;
    }

    public static String decodeUtf8(byte[] buffer, int start, int end) {
        return decodeString(StandardCharsets.UTF_8, buffer, start, end);
    }

    /**
     * Skips spaces (32), takes an optional '+' (43) or '-' (45), then accumulates digits, leaving
     * ptr on the first non-digit. A line of only spaces gives 0. A byte past the decimal table,
     * such as a letter, throws inside the loop. The catch then returns the digits read so far,
     * with ptr left on that byte.
     */
    static long parseLong(byte[] b, ParseCursor ptr) {
        long r = 0L;
        int c = 0;
        boolean neg = false;

        try {
            int sz = b.length;
            for (; ptr.position < sz && b[ptr.position] == 32; ++ptr.position) {
            }

            if (ptr.position >= sz) {
                return 0L;
            }

            switch (b[ptr.position]) {
                case 43:
                    ++ptr.position;
                    break;
                case 45:
                    neg = true;
                    ++ptr.position;
            }

            while (ptr.position < sz && ((c = decimalDigitValues[b[ptr.position]]) >= 0)) {
                r *= 10L;
                r += c;
                ++ptr.position;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        return neg ? -r : r;
    }

    private static int hexDigitValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - 48;
        } else if (c >= 97 && c <= 102) {
            return c - 97 + 10;
        } else {
            return c >= 65 && c <= 70 ? c - 65 + 10 : -1;
        }
    }

    private static String decodeLatin1(byte[] buffer, int start, int end) {
        StringBuilder sb = new StringBuilder(end - start);

        for (int i = start; i < end; ++i) {
            // Masking with 255 maps each byte to the code point of the same value, 0..255.
            sb.append((char) (buffer[i] & 255));
        }

        return sb.toString();
    }

    private static int parseTimezoneOffset(byte[] buffer, ParseCursor cursor) {
        int offset = parseInt(buffer, cursor);
        // The value is read as decimal hhmm. "+0130" is 130, giving 1*60+30 = 90. For "-0130" it
        // is -130: % and / keep the sign, giving -1*60-30 = -90.
        int mins = offset % 100;
        int hours = offset / 100;
        return hours * 60 + mins;
    }

    public static int parseInt(byte[] b, ParseCursor position) {
        long n = parseLong(b, position);
        // A value outside the int range becomes 0 rather than wrapping.
        return n >= -2147483648L && n <= 2147483647L ? (int) n : 0;
    }

    private static String decodeWithFallback(Charset defaultCharset, byte[] buffer, int start, int end) throws CharacterCodingException {
        ByteBuffer bytes;
        try {
            bytes = ByteBuffer.wrap(buffer, start, end - start);
        } catch (IndexOutOfBoundsException e) {
            // A start/end outside the buffer becomes a DiffException carrying the range and a hex
            // dump of the buffer.
            throw new DiffException("charset=" + defaultCharset.name(), "charset=" + defaultCharset.name() + "\nstart=" + start + "\nend=" + end + "\nbuffer=" + StringUtils.toHexWithSpaces(buffer, false, true), e);
        }

        // A failed decode moves the buffer's position; reset returns it to this mark so each
        // charset tries again from start.
        bytes.mark();

        try {
            return decodeStrict(bytes, StandardCharsets.UTF_8);
        } catch (CharacterCodingException e) {
            bytes.reset();
        }

        // The given charset is tried only if it differs from UTF-8. The platform default is tried
        // only if it differs from both, so no charset is tried twice.
        if (!defaultCharset.equals(StandardCharsets.UTF_8)) {
            try {
                return decodeStrict(bytes, defaultCharset);
            } catch (CharacterCodingException e) {
                bytes.reset();
            }
        }

        Charset defaultCharset2 = Charset.defaultCharset();
        if (!defaultCharset2.equals(defaultCharset) && !defaultCharset2.equals(StandardCharsets.UTF_8)) {
            try {
                return decodeStrict(bytes, defaultCharset2);
            } catch (CharacterCodingException e) {
                bytes.reset();
            }
        }

        throw new CharacterCodingException();
    }

    private static String decodeStrict(ByteBuffer bytes, Charset charset) throws CharacterCodingException {
        CharsetDecoder d = charset.newDecoder();
        // REPORT makes bad input throw instead of being replaced, which is what lets the caller
        // move on to the next charset.
        d.onMalformedInput(CodingErrorAction.REPORT);
        d.onUnmappableCharacter(CodingErrorAction.REPORT);
        return d.decode(bytes).toString();
    }

    /**
     * Finds the end of a header: the first newline not followed by a space, since a line that
     * starts with a space continues the one before. For "a\n b\nc" the newline at 1 is skipped and
     * 4 is returned. With no such newline, it returns data.length-1.
     */
    public static int findHeaderEnd(byte[] data, int start) {
        int eol = start;
        int end = data.length;

        while (eol < end) {
            if (data[eol++] == '\n' && (eol == end || data[eol] != ' ')) {
                return eol - 1;
            }
        }

        return eol - 1;
    }

    /**
     * Accepts only "blob", "commit", "tag" or "tree" followed by terminator, and leaves pos just
     * past the terminator on success. The && chain stops at the first mismatch, so pos then sits
     * just after the mismatched byte. Reading past the array end throws
     * ArrayIndexOutOfBoundsException, not the corrupt-object exception.
     */
    public static ObjectType parseObjectType(byte[] data, byte terminator, ParseCursor pos, Sha1Digest expectedId) throws CorruptObjectException2 {
        switch (data[pos.next()]) {
            case 'b':
                if (data[pos.next()] == 'l'
                    && data[pos.next()] == 'o'
                    && data[pos.next()] == 'b'
                    && data[pos.next()] == terminator) {
                    return ObjectType.blob;
                }
                throw invalidObjectType(expectedId);
            case 'c':
                if (data[pos.next()] == 'o'
                    && data[pos.next()] == 'm'
                    && data[pos.next()] == 'm'
                    && data[pos.next()] == 'i'
                    && data[pos.next()] == 't'
                    && data[pos.next()] == terminator) {
                    return ObjectType.commit;
                }
                throw invalidObjectType(expectedId);
            case 't':
                switch (data[pos.next()]) {
                    case 'a':
                        if (data[pos.next()] == 'g' && data[pos.next()] == terminator) {
                            return ObjectType.tag;
                        }
                        throw invalidObjectType(expectedId);
                    case 'r':
                        if (data[pos.next()] == 'e'
                            && data[pos.next()] == 'e'
                            && data[pos.next()] == terminator) {
                            return ObjectType.tree;
                        }
                        throw invalidObjectType(expectedId);
                    default:
                        throw invalidObjectType(expectedId);
                }
            default:
                throw invalidObjectType(expectedId);
        }
    }

    @NotNull
    private static CorruptObjectException2 invalidObjectType(Sha1Digest expectedId) {
        return new CorruptObjectException2(expectedId, "Invalid object type");
    }
}
