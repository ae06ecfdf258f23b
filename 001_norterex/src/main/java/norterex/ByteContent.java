/*
 * Holds a byte array and a Line value, and hands both back unchanged through its getters.
 */
package norterex;

public class ByteContent {
    private final byte bytes[];
    private final Line type;

    public ByteContent(byte[] bytes, Line type) {
        this.bytes = bytes;
        this.type  = type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public Line getType() {
        return type;
    }
}
