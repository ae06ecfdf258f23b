/*
 * Serializes tree entries in git's binary tree format, appending them to one buffer that
 * toByteArray reads back. Each entry is written as the mode in octal ASCII digits, a space, the
 * name, a NUL byte and the 20 raw id bytes.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TreeEntryBuilder {

    private final byte[] checksumBuffer = new byte[20];
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    private byte[] lastName;
    private GitFileMode lastType;

    public void addEntry(byte[] name, GitFileMode type, Sha1Digest id) {
        Assertions.assertTrue(name.length > 0);
        for (byte c : name) {
            Assertions.assertTrue(c != '/');
        }
        // Entries must arrive in strictly ascending order by GitPathBytes.compareBytes, which also
        // takes whether each entry is a tree; a repeated name fails the assertion too.
        if (this.lastName != null) {
            Assertions.assertTrue(GitPathBytes.compareBytes(
                    this.lastName, 0, this.lastName.length, this.lastType == GitFileMode.TREE,
                    name, 0, name.length, type == GitFileMode.TREE) < 0);
        }
        id.writeTo(this.checksumBuffer, 0);
        try {
            content.write(toOctal(type.getBits()));
            content.write(' ');
            content.write(name);
            content.write(0);
            content.write(this.checksumBuffer);
        } catch (IOException e) {
            // ByteArrayOutputStream's write does not actually throw, so reaching this means a bug.
            throw new BugException(e);
        }
        this.lastName = name;
        this.lastType = type;
    }

    public byte[] toByteArray() {
        return content.toByteArray();
    }

    /**
     * Example: 0100644 octal (33188) gives the bytes "100644"; no leading zero is written, and
     * zero gives an empty array.
     */
    private static byte[] toOctal(int value) {
        final byte[] buffer = new byte[10];
        int start = buffer.length;
        while (value != 0) {
            buffer[--start] = (byte) (('0') + (value & 0x7));
            value >>= 3;
        }
        final byte[] result = new byte[buffer.length - start];
        for (int i = 0; i < result.length; i++) {
            result[i] = buffer[start + i];
        }
        return result;
    }
}
