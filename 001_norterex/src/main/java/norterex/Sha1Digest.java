package norterex;

import java.util.Arrays;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores a SHA-1 digest in raw binary form.
 */
public final class Sha1Digest implements Comparable
{
    /**
     * Lowercase digits, so toHexString output matches the form Git itself prints for object ids.
     */
    private static final char[] hexDigits =
        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * The 20 digest bytes as five big-endian words; at least one is always non-zero, so an
     * all-zero digest is represented by null instead.
     */
    private final int word0;
    private final int word1;
    private final int word2;
    private final int word3;
    private final int word4;

    public static @NotNull Sha1Digest fromBytes(byte[] buf)
    {
        // Reads 20 bytes from the start of buf and fails on an all-zero digest instead of
        // returning null.
        return Assertions.requireNotNull(readFromNullable(buf, 0));
    }

    public static @Nullable Sha1Digest fromWords(int i0, int i1, int i2, int i3, int i4)
    {
        // All five words zero means "no digest", so null is returned rather than an instance.
        return (i0 | i1 | i2 | i3 | i4) == 0 ? null : new Sha1Digest(i0, i1, i2, i3, i4);
    }

    /**
     * Read a nullable hash (null means all-zero) from a byte array.
     * @param buf byte array
     * @param offset start offset into array
     * @return null or a valid Sha1Digest
     */
    public static @Nullable Sha1Digest readFromNullable(byte[] buf, int offset)
    {
        // Each word takes 4 bytes, so the digest spans buf[offset] to buf[offset + 19].
        int w0 = ByteUtils.readInt(buf, offset);
        int w1 = ByteUtils.readInt(buf, offset + 4);
        int w2 = ByteUtils.readInt(buf, offset + 8);
        int w3 = ByteUtils.readInt(buf, offset + 12);
        int w4 = ByteUtils.readInt(buf, offset + 16);

        return (w0 | w1 | w2 | w3 | w4) == 0 ? null : new Sha1Digest(w0, w1, w2, w3, w4);
    }

    /**
     * Read a hash from a 40-character ASCII hex string.
     * @param buf byte array with string.
     * @param offset start offset of the string within the array
     * @return null or a valid Sha1Digest
     * A null value is returned when all characters in the string are zero
     * @throws InvalidObjectIdException if the array is too short to hold 40 characters
     */
    @SneakyThrows
    public static @Nullable Sha1Digest tryRead(byte[] buf, int offset)
    {
        try
        {
            // Each word takes 8 hex characters, so the string spans offset to offset + 39.
            int w0 = GitTextUtils.parseHexInt(buf, offset);
            int w1 = GitTextUtils.parseHexInt(buf, offset + 8);
            int w2 = GitTextUtils.parseHexInt(buf, offset + 16);
            int w3 = GitTextUtils.parseHexInt(buf, offset + 24);
            int w4 = GitTextUtils.parseHexInt(buf, offset + 32);
            return (w0 | w1 | w2 | w3 | w4) == 0 ? null : new Sha1Digest(w0, w1, w2, w3, w4);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Only a too-short array is turned into this exception; parse errors from parseHexInt
            // pass through unchanged.
            throw new InvalidObjectIdException();
        }
    }

    /**
     * Like tryRead, but throws an exception rather than returning a null value.
     * @param buf byte array with string.
     * @param offset start offset of the string within the array
     * @return a valid Sha1Digest
     * @throws InvalidObjectIdException if the digest is all zero, or the array is too short
     */
    public static @NotNull Sha1Digest read(byte[] buf, int offset) throws InvalidObjectIdException
    {
        Sha1Digest digest = tryRead(buf, offset);
        if (digest == null)
            throw InvalidObjectIdException.ofNull();
        return digest;
    }

    /**
     * Create digest from a 40-character ASCII hex string.
     * @param s 40-character hex string
     * @return null or a valid Sha1Digest
     * @throws InvalidObjectIdException if the string is too short
     */
    public static @Nullable Sha1Digest fromString(@NotNull String s) throws InvalidObjectIdException
    {
        // The whole string is encoded, but only its first 40 characters are read.
        return tryRead(Constants.encodeASCII(s), 0);
    }

    /**
     * Comare two digests inside byte arrays
     * @return <0, 0 or >0, similar to String.compare()
     */
    public static int compareRaw(byte[] buf1, int offset1, byte[] buf2, int offset2)
    {
        // Compares unsigned byte by byte over the 20-byte digests, which gives the same order as
        // compareDigest.
        return Arrays.compareUnsigned(buf1, offset1, offset1 + Constants.OBJECT_ID_LENGTH,
                              buf2, offset2, offset2 + Constants.OBJECT_ID_LENGTH);
    }

    private Sha1Digest(int i0, int i1, int i2, int i3, int i4)
    {
        // Every factory filters out all-zero words first, so this only fires if a new caller skips
        // that check.
        Assertions.assertTrue((i0 | i1 | i2 | i3 | i4) != 0);
        word0 = i0;
        word1 = i1;
        word2 = i2;
        word3 = i3;
        word4 = i4;
    }

    @Override
    public String toString()
    {
        return toHexString();
    }

    public int compareDigest(@NotNull Sha1Digest d2)
    {
        if (this == d2)
            return 0;
        // Unsigned word comparison keeps the byte order of the raw digest, so a leading byte 0x80
        // sorts after 0x7f.
        int x = Integer.compareUnsigned(word0, d2.word0);
        if (x != 0)
            return x;
        x = Integer.compareUnsigned(word1, d2.word1);
        if (x != 0)
            return x;
        x = Integer.compareUnsigned(word2, d2.word2);
        if (x != 0)
            return x;
        x = Integer.compareUnsigned(word3, d2.word3);
        if (x != 0)
            return x;
        return Integer.compareUnsigned(word4, d2.word4);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Sha1Digest))
            return false;
        Sha1Digest d2 = (Sha1Digest)o;
        // Any word would do here; the digest is uniformly distributed, so comparison order has no
        // effect on the result.
        return word2 == d2.word2 &&
               word3 == d2.word3 &&
               word4 == d2.word4 &&
               word0 == d2.word0 &&
               word1 == d2.word1;
    }


    @Override
    public int hashCode()
    {
        // Word0 is left for DigestMap slot selection, so the hash uses a different word.
        return word1;
    }

    public String toHexString()
    {
        return new String(toHexChars());
    }

    public int getWord0()
    {
        return word0;
    }

    /**
     * The first byte of the hash value
     */
    public int firstByte()
    {
        // The high byte of word0 is the first raw byte, e.g. word0 0xab12cd34 gives 0xab.
        return (word0 >>> 24) & 0xFF;
    }

    public void writeTo(byte[] buf, int offset)
    {
        ByteUtils.writeInt(buf, offset, word0);
        ByteUtils.writeInt(buf, offset + 4, word1);
        ByteUtils.writeInt(buf, offset + 8, word2);
        ByteUtils.writeInt(buf, offset + 12, word3);
        ByteUtils.writeInt(buf, offset + 16, word4);
    }

    public int compareToRaw(byte[] buf, int offset)
    {
        // Same order as compareDigest, taking the other side from 20 raw bytes at offset.
        int x = Integer.compareUnsigned(word0, ByteUtils.readInt(buf, offset));
        if (x != 0)
            return x;
        x = Integer.compareUnsigned(word1, ByteUtils.readInt(buf, offset + 4));
        if (x != 0)
            return x;
        x = Integer.compareUnsigned(word2, ByteUtils.readInt(buf, offset + 8));
        if (x != 0)
            return x;
        x = Integer.compareUnsigned(word3, ByteUtils.readInt(buf, offset + 12));
        if (x != 0)
            return x;
        return Integer.compareUnsigned(word4, ByteUtils.readInt(buf, offset + 16));
    }

    private char[] toHexChars()
    {
        char[] chars = new char[Constants.OBJECT_ID_STRING_LENGTH];
        writeHex(word0, chars, 0);
        writeHex(word1, chars, 8);
        writeHex(word2, chars, 16);
        writeHex(word3, chars, 24);
        writeHex(word4, chars, 32);
        return chars;
    }

    private static void writeHex(int w, char[] chars, int offset)
    {
        // Fills from the last character backwards, so the low nibble lands rightmost: 0x1a gives
        // "0000001a".
        int i = offset + 7;
        while (i >= offset)
        {
            chars[i--] = hexDigits[w & 0xf];
            w >>>= 4;
        }
    }

    @Override
    public int compareTo(@NotNull Object o)
    {
        return compareDigest((Sha1Digest)o);
    }
}
