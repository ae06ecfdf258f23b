/*
 * Base parser for object header lines that keeps per-object state: message, gpg signature and text
 * encoding. setObject resets that state before each object. parseHeader handles "encoding" and
 * "gpgsig" headers and skips any other line, returning the index just past what it consumed.
 * Subclasses recognise their own headers first and fall back to this method.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ObjectHeaderParser {

    @Nullable
    protected String message;

    @Nullable
    protected BytesKey signature;

    protected Charset encoding;

    protected GitObject object;

    protected int parseHeader(byte first, byte[] raw, int ptr, Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException {
        if (first == 'e') {
            int eB = GitTextUtils.matchPrefix(raw, ptr, CommitParser.ENCODING);
            if (eB >= 0) {
                int eE = GitTextUtils.findLineEnd(raw, ptr);
                // eE is just past the newline, so eE - eB - 1 drops it; "encoding ISO-8859-1\n"
                // yields "ISO-8859-1".
                String encodingName = new String(raw, eB, eE - eB - 1, StandardCharsets.UTF_8);
                try {
                    this.encoding = Charset.forName(encodingName);
                } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
                    // An unusable name is recorded as the placeholder charset instead of failing
                    // the parse.
                    this.encoding = InvalidCharset.INVALID;
                }
                return eE;
            }
        }
        if (first == 'g') {
            int sB = GitTextUtils.matchPrefix(raw, ptr, CommitParser.GPGSIG);
            if (sB >= 0) {
                // A signature may span continuation lines, so its end is found with findHeaderEnd
                // rather than at the first newline.
                int sE = GitTextUtils.findHeaderEnd(raw, sB);
                this.signature = BytesKey.wrap(Arrays.copyOfRange(raw, sB, sE));
                return GitTextUtils.findLineEnd(raw, sE);
            }
        }
        // Unrecognised headers, and 'e' or 'g' lines that match neither prefix, are skipped whole.
        return GitTextUtils.findLineEnd(raw, ptr);
    }

    protected void setObject(@NotNull GitObject obj) {
        this.object = obj;
        this.message = null;
        this.signature = null;
        // Without an encoding header, the message is decoded as UTF-8.
        this.encoding = StandardCharsets.UTF_8;
    }
}
