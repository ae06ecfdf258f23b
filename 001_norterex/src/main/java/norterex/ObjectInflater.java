/*
 * Inflates zlib-wrapped object data from a feed into a target using one reusable Inflater. Call
 * begin for each object before inflate: it resets the inflater and lets the feed set its input.
 * inflate then loops until the stream ends or the limit is reached.
 */
package norterex;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.jetbrains.annotations.NotNull;

class ObjectInflater {

    public static Inflater createInflater() {
        return new Inflater(false);
    }

    private final Inflater inflater = createInflater();
    private InflaterFeed source;
    private InflaterSource sink;

    public ObjectInflater() {
    }

    public void begin(InflaterFeed source, InflaterSource target) {
        this.source = source;
        this.sink = target;
        this.inflater.reset();
        source.setInput(this.inflater);
    }

    // Returns number of inflated bytes
    public int inflate(@NotNull Sha1Digest id, int totalUpperLimit) throws IOException, CorruptObjectException2 {

        int result = 0;

        long inAvailableGot = inflater.getBytesRead();
        while (!inflater.finished() && result < totalUpperLimit) {
            if (!source.fill(inflater)) {
                // Running out of input is accepted only when the count equals what the target
                // reports available; anything else is a truncated stream.
                if (result == this.sink.available()) {
                    return result;
                } else {
                    throw new CorruptObjectException2(id, "Premature end of inflater stream");
                }
            }

            try {
                result += sink.inflate(inflater);

                final long inAvailablePutted = inflater.getBytesRead();
                final long inUsed = inAvailablePutted - inAvailableGot;
                // Advances the feed past exactly the compressed bytes consumed; for example, bytes
                // read going from 100 to 160 skips 60.
                this.source.skip(inUsed);
                inAvailableGot = inAvailablePutted;
            } catch (DataFormatException e) {
                throw new CorruptObjectException2(id, e.getMessage(), e);
            }
        }

        return result;
    }

}
