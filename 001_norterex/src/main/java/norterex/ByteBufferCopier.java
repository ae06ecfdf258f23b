/*
 * Supplies DeltaApplier's type-specific hooks for ByteBuffer bases and results, sizing a buffer by
 * its limit and copying one byte at a time.
 */
package norterex;

import java.nio.ByteBuffer;

class ByteBufferCopier extends DeltaApplier {
    @Override
    protected int sizeOf(Object buf) {
        return sizeOfBuffer((ByteBuffer) buf);
    }

    protected int sizeOfBuffer(ByteBuffer buf) {
        // Uses the limit, not the capacity, so the size written in the delta must equal the
        // buffer's limit.
        return buf.limit();
    }

    public void copyBuffer(ByteBuffer src, int srcpos, ByteBuffer dest, int destpos, int count) {
        // Absolute get and put by index leave the position of both buffers as it was.
        for (int ii = 0; ii < count; ii++) {
            dest.put(destpos + ii, src.get(srcpos + ii));
        }
    }

    public void copyBytesToBuffer(
        byte[] src,
        int srcpos,
        ByteBuffer dest,
        int destpos,
        int count
    ) {
        for (int ii = 0; ii < count; ii++) {
            dest.put(destpos + ii, src[srcpos + ii]);
        }
    }

    @Override
    public void copyFromBytes(byte[] src, int srcpos, Object dest, int destpos, int count) {
        copyBytesToBuffer(src, srcpos, (ByteBuffer) dest, destpos, count);
    }

    @Override
    public void copy(Object src, int srcpos, Object dest, int destpos, int count) {
        copyBuffer((ByteBuffer) src, srcpos, (ByteBuffer) dest, destpos, count);
    }
}
