/*
 * Heap byte array destination for inflated data: its size is the array length, writeTo has the
 * InflatingWriter fill the array in place, and release does nothing because only heap memory is
 * held.
 */
package norterex;

class ByteArrayData implements InflateDestination {
    final byte[] bytes;

    /**
     * Every byte of buffer is copied into a new array, so later changes to buffer do not show in
     * the result.
     */
    public static ByteArrayData copyOf(byte[] buffer) {
        ByteArrayData copy = new ByteArrayData(buffer.length);
        System.arraycopy(buffer, 0, copy.bytes, 0, buffer.length);
        return copy;
    }

    public ByteArrayData(int size) {
        this.bytes = new byte[size];
    }

    @Override
    public int size() {
        return this.bytes.length;
    }

    @Override
    public void writeTo(InflatingWriter inflater) {
        inflater.inflateBytes(this.bytes);
    }

    @Override
    public void release() {
    }
}
