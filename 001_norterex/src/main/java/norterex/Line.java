/*
 * Holds one line's bytes and its offset. Equality and hashing use only the bytes, so equal lines
 * at different offsets match.
 */
package norterex;

public final class Line
{
    private final long offset;
    private final byte[] bytes;

    public Line(long offset, byte[] bytes)
    {
        this.offset = offset;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || o.getClass() != getClass())
        {
            return false;
        }
        byte[] bytes = ((Line)o).bytes;
        if (this.bytes.length != bytes.length)
        {
            return false;
        }
        for (int i = 0; i < this.bytes.length; i++)
        {
            if (this.bytes[i] != bytes[i])
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hashCode = 0;
        for (byte b : bytes)
        {
            // Bytes are signed: {1, 2} hashes to 31*1+2 = 33, and a 0xFF byte adds -1.
            hashCode = 31*hashCode + b;
        }

        return hashCode;
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset.
        return new String(bytes);
    }

    public byte[] getBytes() {
        // Returns the internal array itself, not a copy.
        return bytes;
    }
}
