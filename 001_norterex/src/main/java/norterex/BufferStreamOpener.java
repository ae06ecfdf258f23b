/*
 * Supplies input streams over an in-memory object buffer, so the same content can be read more
 * than once.
 */
package norterex;

import java.io.InputStream;
import java.nio.ByteBuffer;

class BufferStreamOpener
    implements StreamSource
{
    final PackReader pack;
    final ByteBuffer buffer;
    final DirectBufferData holder;

    BufferStreamOpener(PackReader pack, ByteBuffer buffer, DirectBufferData holder) {
        this.pack = pack;
        this.buffer = buffer;
        this.holder = holder;
    }

    @Override
    public InputStream openStream() {
        // Each call takes a read-only duplicate and rewinds it, so every stream starts at byte
        // zero with its own position.
        ByteBuffer buffer = this.buffer.asReadOnlyBuffer();
        buffer.rewind();
        return new ByteBufferInputStream(buffer);
    }
}
