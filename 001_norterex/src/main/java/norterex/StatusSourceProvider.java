/*
 * Creates a BlobHashSource for a repository-relative path under a root directory, rejecting paths
 * that cannot be resolved or whose files exceed maxSize. It owns the FilterManager shared by every
 * source it creates, and close() shuts that manager down while sources may still hold it.
 */
package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusSourceProvider implements AutoCloseable {
    private static final Logger2 LOG = Log.getLogger("norterex.core.status");
    private final AttributesProvider attributesProvider;
    private final FilterManager readerFactory;
    private final Path root;
    private final long maxSize;

    public static StatusSourceProvider create(@NotNull Path root, @NotNull AttributesProvider attributesProvider, long maxSize,
                                              @NotNull Path workDir, @NotNull Config config, @NotNull GitExecutable git, boolean disableCustomFilters) {
        // Builds the FilterManager with a StatusTiming of 0; it is later closed by close().
        return new StatusSourceProvider(attributesProvider, new FilterManager(workDir, config, git, disableCustomFilters, new StatusTiming(0L)), root, maxSize);
    }

    /**
     * Usable without a provider instance; a null attributesProvider makes the source fall back to
     * default attributes.
     */
    @NotNull
    public static BlobHashSource createSource(@NotNull FsPath path, @Nullable Path file, @Nullable AttributesProvider attributesProvider,
                                           FilterManager readerFactory) {
        return new FileStatusSource(path, file, readerFactory, attributesProvider);
    }

    private StatusSourceProvider(AttributesProvider attributesProvider, FilterManager readerFactory, Path root, long maxSize) {
        this.attributesProvider = attributesProvider;
        this.readerFactory = readerFactory;
        this.root = root;
        this.maxSize = maxSize;
    }

    @Override
    public void close() {
        this.readerFactory.close();
    }

    /**
     * Returns null in three cases: the path does not resolve under root, which is logged as an
     * error; the file is larger than maxSize, which is not logged (with maxSize 1000, 1001 bytes
     * is rejected and 1000 is accepted); or creating the source throws InvalidPathException.
     */
    @Nullable
    public BlobHashSource getSource(@NotNull FsPath path) {
        Path file = FsPath.resolveOrNull(this.root, path);
        if (file == null) {
            LOG.error("Invalid path '" + path + "'");
            return null;
        } else if (PathUtils.getSize(file) > this.maxSize) {
            return null;
        } else {
            try {
                return createSource(path, file, this.attributesProvider, this.readerFactory);
            } catch (InvalidPathException e) {
                LOG.error(e.getMessage());
                return null;
            }
        }
    }
}
