/*
 * Receives the entries of a tree walk and adds each one to an IndexBuilder. It keeps the existing
 * CachedEntry when its sha1 and mode are unchanged, and counts each newly created entry in
 * LoadStats. Cancellation is checked once per entry.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CacheEntryLoader implements EntryVisitor {

    final Defaults cancellation;
    final IndexBuilder cache;
    final LoadStats stats;
    private byte[] lastKey;

    CacheEntryLoader(Defaults cancellation, IndexBuilder cache, LoadStats stats) {
        this.cancellation = cancellation;
        this.cache = cache;
        this.stats = stats;
    }

    @Override
    public void visit(@NotNull byte[] key, @Nullable Sha1Digest id, @NotNull GitFileMode mode) throws GitException {
        // Keys must arrive in strictly increasing unsigned byte order, so a repeated or smaller
        // key fails this assertion.
        Assertions.assertTrue(lastKey == null || Arrays.compareUnsigned(lastKey, key) < 0);
        lastKey = key;
        cancellation.checkCancelled();
        if (id == null) {
            throw new GitException("cache entry has null sha1: " + new String(key, StandardCharsets.UTF_8));
        }
        // The callback gets the item already stored under this key, or null. Returning that item
        // keeps the old object; otherwise a new entry is built from the context's file name and
        // digest.
        cache.add(key, key.length, (w, path, ctx) -> {
            CachedEntry w1 = (CachedEntry) w;
            if (w1 != null && w1.matches(id, mode)) {
                return w1;
            }
            stats.count++;
            return new CachedEntry(ctx.fileName, ctx.fileDigest, path, id, mode);
        });
    }
}
