/*
 * Supplies DeltaApplier's type-specific hooks for plain byte arrays. Sizes come from the array
 * length, and every copy, whether from delta bytes or from a base array, goes through
 * System.arraycopy.
 */
package norterex;

class ByteArrayCopier extends DeltaApplier {
    @Override
    protected int sizeOf(Object buf) {
        return sizeOfBytes((byte[]) buf);
    }

    protected int sizeOfBytes(byte[] buf) {
        return buf.length;
    }

    public void copyBytes(byte[] src, int srcpos, byte[] dest, int destpos, int count) {
        System.arraycopy(src, srcpos, dest, destpos, count);
    }

    @Override
    public void copyFromBytes(byte[] src, int srcpos, Object dest, int destpos, int count) {
        copyBytes(src, srcpos, (byte[]) dest, destpos, count);
    }

    @Override
    public void copy(Object src, int srcpos, Object dest, int destpos, int count) {
        copyBytes((byte[]) src, srcpos, (byte[]) dest, destpos, count);
    }
}
