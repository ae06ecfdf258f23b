/*
 * Opens readers for byte streams, choosing the charset from a byte order mark, or from a UTF-8
 * check when no mark exists, or else leaving the choice to the delegate factory. Each createReader
 * call resets and then records the chosen charset and whether a mark was found. Subclasses such as
 * CharsetWriterFactory read this afterwards, so it reflects only the latest call. Static helpers
 * detect and skip UTF-8 marks and test byte arrays for UTF-8 content.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextReaderFactory implements ReaderFactory {
    private static final BooleanProperty detectUtf8Prop = new DetectUtf8WithoutBomProp();
    public static final IntegerProperty maxCharsProp = new DetectUtf8MaxCharsProp();

    private final ReaderFactory delegate;
    private final boolean detectUtf8WithoutBom;
    private final int maxChars;

    /**
     * Null until a byte order mark or the UTF-8 check picks a charset; stays null when the
     * delegate decodes.
     */
    @Nullable
    private Charset charset;
    private boolean bomDetected;

    public static boolean isUtf8Bom(int b1, int b2, int b3) {
        // UTF-8 BOM = EF BB BF
        return b1 == 239 && b2 == 187 && b3 == 191;
    }

    /**
     * Returns how many leading bytes a UTF-8 mark takes, either 3 or 0; the byte casts are needed
     * because Java bytes are signed, so 0xef compares as -17.
     */
    public static int getBomLength(final byte[] array) {
        if (array.length >= 3 && array[0] == (byte) 0xef && array[1] == (byte) 0xbb && array[2] == (byte) 0xbf) {
            // UTF-8 BOM
            return 3;
        }

        return 0;
    }

    /**
     * A NUL byte ends the scan for high bytes, so data starting with a, NUL, then high bytes
     * counts as not UTF-8, and pure ASCII is rejected too. Otherwise the whole array must decode
     * strictly: C3 A9 passes, while a lone C3 fails.
     */
    public static boolean isValidUtf8(final byte[] array) {
        // look for a byte that MUST be written as multiple bytes
        boolean hasSpecialUTF8 = false;
        for (final byte b : array) {
            if (b == 0) {
                break;
            }

            if (b < 0) {
                hasSpecialUTF8 = true;
                break;
            }
        }

        if (!hasSpecialUTF8) {
            // if we didn't see any, it's not very likely to be UTF-8
            return false;
        }

        // see if it's valid UTF-8
        final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        decoder.onMalformedInput(CodingErrorAction.REPORT);
        decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            decoder.decode(ByteBuffer.wrap(array));
        } catch (final CharacterCodingException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns a stream that skips a leading UTF-8 mark and otherwise yields every byte unchanged;
     * the pushback capacity of 3 covers the three peeked bytes. For a two-byte stream a, b the
     * third read hits the end, then b and a are unread in that order, so reading resumes at a.
     */
    public static InputStream fromStream(@NotNull final InputStream in) throws IOException {
        final PushbackInputStream pbs = new PushbackInputStream(in, 3);
        final int i1 = pbs.read();
        if (i1 >= 0) {
            final int i2 = pbs.read();
            if (i2 >= 0) {
                final int i3 = pbs.read();
                if (i3 >= 0) {
                    if (isUtf8Bom(i1, i2, i3)) {
                        // consume UTF-8 BOM
                        return pbs;
                    } else {
                        // unread 3rd byte
                        pbs.unread(i3);
                    }
                }

                // unread 2nd byte
                pbs.unread(i2);
            }

            // unread 1st byte
            pbs.unread(i1);
        }

        return pbs;
    }

    public static BufferedReader createUtf8Reader(final InputStream in) throws IOException {
        final InputStream ins = fromStream(in);
        return new BufferedReader(new InputStreamReader(ins, StandardCharsets.UTF_8));
    }

    /**
     * Captures both settings once, so a later change to either setting affects only factories
     * built afterwards.
     */
    protected TextReaderFactory(@NotNull final ReaderFactory delegate) {
        this(delegate, detectUtf8Prop.getValueSynchronized(), maxCharsProp.getValue());
    }

    TextReaderFactory(@NotNull final ReaderFactory delegate, final boolean detectUtf8WithoutBom, final int maxChars) {
        this.delegate = delegate;
        this.detectUtf8WithoutBom = detectUtf8WithoutBom;
        this.maxChars = maxChars;
    }

    @NotNull
    @Override
    public Reader createReader(@NotNull final InputStream in) throws IOException {
        // Reset here so that a stream decoded by the delegate does not report the previous
        // stream's charset or mark.
        charset = null;
        bomDetected = false;

        // bytes are read from the original stream and pushed back into pbs if no BOM is found
        final PushbackInputStream pbs = new PushbackInputStream(in, 3);
        // Peeking happens on the original stream; pbs gets the peeked bytes back through the
        // finally blocks, which unread the third, second, then first byte, so pbs replays them in
        // their original order.
        InputStream s = in;
        final int b1 = s.read();
        if (b1 >= 0) {
            try {
                final int b2 = s.read();
                if (b2 >= 0) {
                    try {
                        // check UTF-16LE
                        if ((b1 == 0xff && b2 == 0xfe)) {
                            // Both mark bytes are already consumed from s, so the reader starts at
                            // the first character; FF FE is matched before any third byte is read.
                            return createCharsetReader("UTF-16LE", StandardCharsets.UTF_16LE, s, true);
                        }

                        // check UTF-16BE
                        if (b1 == 0xfe && b2 == 0xff ) {
                            return createCharsetReader("UTF-16BE", StandardCharsets.UTF_16BE, s, true);
                        }

                        final int b3 = s.read();
                        if (b3 >= 0) {
                            try {
                                // check UTF-8
                                if (b1 == 0xef && b2 == 0xbb && b3 == 0xbf ) {
                                    return createCharsetReader("UTF-8", StandardCharsets.UTF_8, s, true);
                                }
                            } finally {
                                pbs.unread(b3);
                            }
                        }
                    } catch (final UnsupportedEncodingException e) {
                        // should not happen
                    } finally {
                        pbs.unread(b2);
                    }
                }
            } finally {
                pbs.unread(b1);
            }
        }

        // no BOM found

        if (!detectUtf8WithoutBom) {
            //noinspection ConstantConditions
            return delegate.createReader(pbs);
        }

        //noinspection ConstantConditions
        return createDetectedReader(pbs);
    }

    @Nullable
    public Charset getCharset() {
        return charset;
    }

    /**
     * True only when the last createReader found a mark; UTF-8 found by the check returns false
     * even though a charset is set.
     */
    public boolean hasDetectedBom() {
        return bomDetected && charset != null;
    }

    /**
     * The tee passes the bytes read during the test on to bos, whose contents are replayed ahead
     * of the rest of the buffered stream, so the chosen reader sees the whole input, including
     * bytes the test reader pulled ahead.
     */
    private Reader createDetectedReader(final InputStream in) throws IOException {
        // decode input stream
        final BufferedInputStream bis = new BufferedInputStream(in, 32000);

        // test whether input looks like UTF-8
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final TeeInputStream teeIns = new TeeInputStream(bis, bos);
        final boolean isUtf8 = looksLikeUtf8(teeIns);

        final InputStream actIns = new SequenceInputStream(new ByteArrayInputStream(bos.toByteArray()), bis);

        if (isUtf8) {
            return createCharsetReader("UTF-8", StandardCharsets.UTF_8, actIns, false);
        }

        // decode with the delegate
        return delegate.createReader(actIns);
    }

    /**
     * Uses the charset name for InputStreamReader, whose String constructor can throw
     * UnsupportedEncodingException, and records the charset and mark flag only after the reader is
     * built.
     */
    @NotNull
    private Reader createCharsetReader(@NotNull final String charsetName, @NotNull final Charset charset, @NotNull final InputStream ins, final boolean bomDetected) throws UnsupportedEncodingException {
        //noinspection ConstantConditions
        final Reader res = new InputStreamReader(ins, charsetName);
        this.charset = charset;
        this.bomDetected = bomDetected;
        return res;
    }

    /**
     * Reads up to maxChars decoded characters, or all of them when maxChars is 0 or less. Returns
     * true only if a character of 128 or above appeared and no NUL or decoding error occurred;
     * pure ASCII returns false, so the delegate decides. With maxChars 3 the loop stops after the
     * third character.
     */
    private boolean looksLikeUtf8(final InputStream stream) {
        final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        decoder.onMalformedInput(CodingErrorAction.REPORT);
        decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
        int charsLeft = maxChars;
        boolean sawNonAscii = false;
        boolean hasError = false;
        final Reader reader = new InputStreamReader(stream, decoder);
        try {
            for (int ch; ((ch = reader.read()) >= 0); ) {
                if (ch == 0) {
                    hasError = true;
                    break;
                } else if (ch >= 128) {
                    sawNonAscii = true;
                }

                if (maxChars > 0 && --charsLeft == 0) {
                    break;
                }
            }
        } catch (final IOException e) {
            hasError = true;
        }

        // if we didn't see any non-ascii ones, it seems more like plain 7-bit encoding
        return sawNonAscii && !hasError;
    }

}
