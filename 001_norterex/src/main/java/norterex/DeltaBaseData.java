/*
 * Pairs an object's bytes with its numeric pack type code.
 */
package norterex;

public class DeltaBaseData
{
    public final byte[] data;
    public final int type;

    DeltaBaseData(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }
}
