/*
 * Writes an object id as 20 raw bytes, or 20 zero bytes for null, through one buffer reused across
 * calls on the same writer.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectIdWriter {
    private final byte[] buffer = new byte[20];

    public void write(@Nullable Sha1Digest id, @NotNull DataOutputStream stream) throws IOException {
        if (id != null) {
            id.writeTo(buffer, 0);
        } else {
            Arrays.fill(buffer, (byte) 0);
        }

        stream.write(buffer);
    }
}
