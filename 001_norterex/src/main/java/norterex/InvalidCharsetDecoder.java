/*
 * Decoder for the placeholder charset that refuses every byte.
 */
package norterex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

class InvalidCharsetDecoder extends CharsetDecoder {

    InvalidCharsetDecoder(InvalidCharset invalidCharset, Charset charset2, float defaultReplacement, float maxCharsPerByte) {
        super(charset2, defaultReplacement, maxCharsPerByte);
    }

    @Override
    protected CoderResult decodeLoop(ByteBuffer src, CharBuffer dst) {
        // Any remaining byte is reported as unmappable for length 1. Under CharsetDecoder's
        // default REPORT action decoding fails; under REPLACE each byte becomes the replacement.
        return src.remaining() > 0 ? CoderResult.unmappableForLength(1) : CoderResult.UNDERFLOW;
    }
}
