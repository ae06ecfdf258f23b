/*
 * Applies a binary delta to a base buffer and writes the rebuilt data into a result buffer whose
 * size is already known. The delta starts with two little-endian base-128 varints, the base size
 * and the result size, and each is checked against sizeOf. Copy commands then take ranges from the
 * base, and insert commands take literal bytes from the delta. Subclasses supply only sizing and
 * the two copy routines, and the two shared instances serve byte arrays and ByteBuffers.
 */
package norterex;

public abstract class DeltaApplier {
    public static final DeltaApplier byteCopier = new ByteArrayCopier();
    public static final DeltaApplier byteBufferCopier = new ByteBufferCopier();

    // type-specific
    protected abstract int sizeOf(Object buf);
    protected abstract void copy(Object src, int srcpos, Object dest, int destpos, int len);
    protected abstract void copyFromBytes(
        byte[] src,
        int srcpos,
        Object dst,
        int dstpos,
        int count
    );

    /**
     * Reads the result size from a delta header: the first varint, the base size, is skipped, and
     * the second is gathered into a long. Example: bytes 05 90 01 skip 05, then 0x10 plus 1
     * shifted left by 7 gives 144.
     */
    public static long readVarint(byte[] base) {
        // skip size; not needed
        int pos = 0;
        while (((base[pos++] & 0xff) & 0x80) != 0) {
        // do nothing
        }

        // Accumulate - can be really big
        long cpy = 0;
        int shift = 0;
        while (true) {
            final int b = base[pos++] & 0xff;
            cpy |= (long) (b & 0x7f) << shift;
            shift += 7;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return cpy;
    }

    public final void applyDelta(Object base, byte[] delta, Object result) {
        int pos = 0;

        // Base size; must match the given base
        int baseSize = 0;
        int shift = 0;
        while (true) {
            final int b = delta[pos++] & 0xff;
            baseSize |= (b & 0x7f) << shift;
            shift += 7;
            if ((b & 0x80) == 0) {
                break;
            }
        }

        if (sizeOf(base) != baseSize) {
            throw new IllegalArgumentException();
        }

        // Result size; must match the given result
        int resultSize = 0;
        shift = 0;
        while (true) {
            final int b = delta[pos++] & 0xff;
            resultSize |= (b & 0x7f) << shift;
            shift += 7;
            if ((b & 0x80) == 0) {
                break;
            }
        }

        if (sizeOf(result) != resultSize) {
            throw new IllegalArgumentException();
        }

        int dpos = 0;
        while (pos < delta.length) {
            final int cmd = delta[pos++] & 0xff;
            // High bit set means copy from the base. The low four bits say which offset bytes
            // follow and the next three say which length bytes follow, least significant first.
            // For example, 0x91 carries one offset byte and one length byte.
            if ((cmd & 0x80) != 0) {
                int cpy = 0;
                if ((cmd & 0x01) != 0) {
                    cpy = delta[pos++] & 0xff;
                }
                if ((cmd & 0x02) != 0) {
                    cpy |= (delta[pos++] & 0xff) << 8;
                }
                if ((cmd & 0x04) != 0) {
                    cpy |= (delta[pos++] & 0xff) << 16;
                }
                if ((cmd & 0x08) != 0) {
                    cpy |= (delta[pos++] & 0xff) << 24;
                }
                int cplen = 0;
                if ((cmd & 0x10) != 0) {
                    cplen = delta[pos++] & 0xff;
                }
                if ((cmd & 0x20) != 0) {
                    cplen |= (delta[pos++] & 0xff) << 8;
                }
                if ((cmd & 0x40) != 0) {
                    cplen |= (delta[pos++] & 0xff) << 16;
                }
                // A length that encodes as zero means 65536.
                if (cplen == 0) {
                    cplen = 65536;
                }

                copy(base, cpy, result, dpos, cplen);
                dpos += cplen;
            } else {
                // Commands 1 to 127 insert that many literal bytes that follow in the delta;
                // command 0 is refused.
                if (cmd == 0) {
                    throw new IllegalArgumentException();
                }

                copyFromBytes(delta, pos, result, dpos, cmd);
                pos += cmd;
                dpos += cmd;
            }
        }
    }
}
