/*
 * Placeholder charset used when a declared encoding name is illegal or unsupported; its decoder
 * and encoder report every input unit as unmappable.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

class InvalidCharset extends Charset {

    protected static final InvalidCharset INVALID = new InvalidCharset();

    private InvalidCharset() {
        super("Invalid", new String[0]);
    }

    @Override
    public boolean contains(Charset cs) {
        // Reports containing no charset, not even itself.
        return false;
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new InvalidCharsetDecoder(this, this, 1.0F, 1.0F);
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new InvalidCharsetEncoder(this, this, 4.0F, 4.0F);
    }
}
