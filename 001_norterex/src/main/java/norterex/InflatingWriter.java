/*
 * Joins one pack input with two reusable output sources so that a destination can be filled from a
 * PackReader; ByteArrayData routes to inflateBytes and DirectBufferData to inflateBuffer. Each
 * call starts the ObjectInflater on the shared input with the matching output, then attaches the
 * caller's array or buffer to that output. Where the input reads from is set by
 * PackInflaterInput.reset.
 */
package norterex;

import java.nio.ByteBuffer;

class InflatingWriter {
    final ObjectInflater inflateLoop;
    final PackInflaterInput input;

    private final ArrayInflaterSource byteOutput;
    private final ByteBufferInflaterSource bufferOutput;

    public InflatingWriter(PackReader source) {
        this.inflateLoop = new ObjectInflater();
        this.input = new PackInflaterInput(source);
        this.byteOutput = new ArrayInflaterSource();
        this.bufferOutput = new ByteBufferInflaterSource();
    }

    public void inflateBytes(byte[] result) {
        this.inflateLoop.begin(this.input, this.byteOutput);
        // The whole array, from 0 to its length, is given as the output range.
        this.byteOutput.setBuffer(result, 0, result.length);
    }

    public void inflateBuffer(ByteBuffer result) {
        this.inflateLoop.begin(this.input, this.bufferOutput);
        this.bufferOutput.setBuffer(result);
    }
}
