/*
 * Off-heap destination for inflated data: it allocates a direct ByteBuffer of the requested
 * capacity, lets the InflatingWriter fill it, and on release hands the buffer to
 * DirectBuffers.unmap.
 */
package norterex;

import java.nio.ByteBuffer;

class DirectBufferData implements InflateDestination {
    ByteBuffer buffer;

    public DirectBufferData(int size) {
        this.buffer = ByteBuffer.allocateDirect(size);
    }

    @Override
    public int size() {
        return this.buffer.capacity();
    }

    @Override
    public void writeTo(InflatingWriter inflater) {
        inflater.inflateBuffer(this.buffer);
    }

    @Override
    public void release() {
        DirectBuffers.unmap(this.buffer);
    }
}
