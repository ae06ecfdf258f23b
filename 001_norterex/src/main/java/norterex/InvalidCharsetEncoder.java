/*
 * Encoder for the placeholder charset that refuses every character.
 */
package norterex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

class InvalidCharsetEncoder extends CharsetEncoder {

    InvalidCharsetEncoder(InvalidCharset invalidCharset, Charset charset2, float defaultReplacement, float maxBytesPerChar) {
        super(charset2, defaultReplacement, maxBytesPerChar);
    }

    @Override
    protected CoderResult encodeLoop(CharBuffer src, ByteBuffer dst) {
        // Any remaining character is reported as unmappable for length 1. Empty input underflows
        // at once, so encoding an empty string still succeeds.
        return src.remaining() > 0 ? CoderResult.unmappableForLength(1) : CoderResult.UNDERFLOW;
    }
}
