/*
 * Opens a decompressing stream over a pack entry's data from a fixed offset, with a new inflater
 * for each call, so no two streams share decoder state.
 */
package norterex;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

class InflatingStreamOpener
    implements StreamSource
{
    final PackReader pack;
    final long offset;

    InflatingStreamOpener(PackReader pack, long offset) {
        this.pack = pack;
        this.offset = offset;
    }

    @Override
    public InputStream openStream() {
        return new InflaterInputStream(
            this.pack.openStream(this.offset), ObjectInflater.createInflater());
    }
}
