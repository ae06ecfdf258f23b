package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Serves sizes and content from the finder's registered sizes and loaders, falling back to the
 * repository.
 */
class CachedContentSource extends BlobAccess {
    private final Map cache;

    final RenameFinder finder;

    CachedContentSource(final RenameFinder renameFinder) {
        this.cache = new HashMap();
        this.finder = renameFinder;
    }

    @Override
    public long getBlobSize(final Sha1Digest _blob) throws IOException {
        //First handle explicitly registered sizes.
        final var registeredSize = (Long) finder.fileSizes.get(_blob);
        if (registeredSize != null) {
            return (int) registeredSize.longValue();
        }

        //Handle loaded/cached files.
        try {
            final var cachedContent = getCachedContent(_blob);
            if (cachedContent != null) {
                //The file is already inside the cache; return its size.
                return cachedContent.getSize();
            } else {
                //The file is not present in cache; read its size from the repository.
                return finder.repository.openBlobStream(_blob).getSize();
            }
        } catch(MissingObjectException2 ex) {
            // A missing object counts as size 0 instead of failing the detection.
            return 0;
        } catch (GitException ex) {
            // Wrapped because the overridden signature allows only IOException.
            throw new IOException(ex);
        }
    }

    @Override
    public BlobContent getBlob(final Sha1Digest _blob) throws IOException, MissingObjectException2 {
        //Entries with an explicitly registered size, declared via addSize, bypass the cache.
        if (!finder.fileSizes.containsKey(_blob)) {
            //Handle loaded/cached files.
            final var cachedContent = getCachedContent(_blob);
            if (cachedContent != null)
                return cachedContent;
        }

        //Read from the repository.
        try {
            return finder.repository.openBlobStream(_blob);
        } catch(MissingObjectException2 ex) {
            // Rethrown unwrapped so callers can tell a missing object apart from other failures.
            throw ex;
        } catch (GitException ex) {
            throw new IOException(ex);
        }
    }

    @Nullable
    private LazyContent getCachedContent(final Sha1Digest _blob) {
        // Each blob with a loader gets one LazyContent that is reused, so its bytes are loaded at
        // most once.
        var entry = (LazyContent) cache.get(_blob);
        if (entry == null) {
            final var loader = (ContentLoader) finder.loaders.get(_blob);
            entry = loader != null ? new LazyContent(loader, finder.renameLimit) : null;
            cache.put(_blob, entry);
        }
        return entry;
    }
}
