/*
 * Static helpers that read and write big-endian (most significant byte first) 16- and 32-bit
 * values in byte arrays, plus a strict ASCII string-to-bytes conversion. None of them check
 * bounds, so callers must make sure that pos+1 (for shorts) or pos+3 (for ints) lies inside the
 * array.
 */
package norterex;

public class ByteUtils {
    public static int readInt(byte[] data, int pos) {
        // The first byte is not masked, so its sign spreads into the top bits and the result is
        // signed; for example, bytes FF 00 00 01 give -16777215.
        return (data[pos] << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }

    public static long readUnsignedInt(byte[] data, int pos) {
        // The first byte is widened to long before shifting, so values above 0x7FFFFFFF stay
        // positive; for example, FF FF FF FF gives 4294967295.
        return ((long) (data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }

    public static int readUnsignedShort(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
    }

    /**
     * Converts an ASCII string to bytes.
     */
    public static byte[] toBytes(String s) {
        byte[] bytes = new byte[s.length()];
        for (int i = bytes.length - 1; i >= 0; i--) {
            char ch = s.charAt(i);
            // Any char above 127 is rejected, so each char maps to exactly one byte and the array
            // length equals the string length.
            if (ch > 127) {
                throw new IllegalArgumentException();
            }
            bytes[i] = (byte) ch;
        }
        return bytes;
    }

    /**
     * Writes a 32-bit integer with the msb byte first.
     */
    public static void writeInt(byte[] data, int pos, int value) {
        data[pos + 3] = (byte) value;
        value >>>= 8;
        data[pos + 2] = (byte) value;
        value >>>= 8;
        data[pos + 1] = (byte) value;
        value >>>= 8;
        data[pos] = (byte) value;
    }
}
