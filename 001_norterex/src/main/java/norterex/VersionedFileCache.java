/*
 * Base for a cache stored as one file in a directory. The file holds the UTF-8 bytes of a magic
 * string, then one format-version byte, then a payload that subclasses read and write. load takes
 * the first existing file among the given names, checks the header and hands the rest to
 * readCache. It then records the file's size and modification time and calls onLoaded. write runs
 * only after markModified, and refuses if the file's size or time differ from those recorded. It
 * writes a temp file and renames it onto the first name.
 */
package norterex;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

abstract class VersionedFileCache {

    private static final Logger2 LOG = Log.getLogger("git.node.cache");

    private final Path cacheDir;
    private final int formatVersion;
    private final byte[] magic;
    private final String[] fileNames;

    /**
     * Set by markModified and cleared only after a successful atomic write.
     */
    private boolean modified;
    /**
     * Together with fileSize, this is the stamp of the file last loaded or written; both stay 0
     * until then.
     */
    private long lastModified;
    private long fileSize;

    protected abstract ReadResult readCache(final int version, final ChannelByteReader reader, Path cacheFile) throws IOException;
    protected abstract String writeCache(final DataOutputStream out, Path file) throws IOException;
    protected abstract void onLoaded();

    protected VersionedFileCache(final Path cacheDir, final String magic, final int formatVersion, final String... fileNames) {
        this.cacheDir = cacheDir;
        this.formatVersion = formatVersion;
        this.magic = magic.getBytes(StandardCharsets.UTF_8);
        this.fileNames = fileNames;
    }

    /**
     * With no cache file present this returns without changing any state or calling onLoaded.
     */
    public final void load() throws IOException {
        final Path file = findCacheFile();
        if (file == null) {
            return;
        }

        final long t0 = System.currentTimeMillis();

        final ReadResult result;
        try (final ReadableByteChannel channel = Files.newByteChannel(file)) {
            final ChannelByteReader reader = new ChannelByteReader(channel, 65536);
            try {
                final byte[] actualMagic = new byte[this.magic.length];
                reader.readBytes(actualMagic);
                if (!Arrays.equals(actualMagic, this.magic)) {
                    throw new IOException("Invalid cache file '" + file + "'");
                }

                final int actualFormatVersion = reader.readByte();
                // Versions 1 through formatVersion are accepted, and readCache receives the
                // version actually found. With formatVersion 3, a byte of 2 reads as version 2,
                // while 0 or 4 fails.
                if (actualFormatVersion < 1 || actualFormatVersion > this.formatVersion) {
                    throw new IOException("Invalid cache file version for '" + file + "'");
                }

                result = readCache(actualFormatVersion, reader, file);
            } catch (final BufferUnderflowException e) {
                throw new IOException(e);
            }
        }

        // Stamps are taken only after a successful read, so a failed load leaves the old ones in
        // place.
        updateStamps(file);
        onLoaded();

        final long t1 = System.currentTimeMillis();
        final String description = "Reading node cache '" + file + "' took " + (t1 - t0) + "ms: " + result.description;
        if (result.reloaded) {
            LOG.warn(description);
        } else {
            LOG.debug(description);
        }

        if (result.callback != null) {
            result.callback.run();
        }
    }

    public final void write() throws IOException {
        if (!this.modified) {
            return;
        }

        // The target is always the first name, even if load read a later one.
        final Path file = this.cacheDir.resolve(this.fileNames[0]);

        // refuse to overwrite a file that changed on disk since it was last read or written
        final long size = PathUtils.getSize(file);
        final long lastModified = PathUtils.getLastModifiedMillis(file);
        if (size != this.fileSize || lastModified != this.lastModified) {
            throw new CacheModifiedException("Concurrent modification to '" + file + "' detected.");
        }
        final long t0 = System.currentTimeMillis();
        final String description = writeAtomically(file);
        final long t1 = System.currentTimeMillis();
        LOG.debug("Writing node cache '" + file + "' took " + (t1 - t0) + "ms: " + description);
    }

    public final void delete() throws IOException {
        for (final String name : this.fileNames) {
            FileUtils2.deleteWithRetry(this.cacheDir.resolve(name));
        }
    }

    /**
     * A missing file counts as up to date. Otherwise both modification time and size must equal
     * the recorded stamps.
     */
    public boolean isUpToDate() {
        final Path file = findCacheFile();
        if (file == null) {
            return true;
        }

        final long lastModified = PathUtils.getLastModifiedMillis(file);
        final long size = PathUtils.getSize(file);
        return lastModified == this.lastModified && size == this.fileSize;
    }

    protected final void markModified() {
        this.modified = true;
    }

    /**
     * True only while no stamps are recorded, so typically before any load or write.
     */
    protected final boolean isEmpty() {
        return this.lastModified == 0 && this.fileSize == 0;
    }

    protected final String writeAtomically(final Path file) throws IOException {
        final Path parent = file.getParent();
        Files.createDirectories(parent);
        // The temp file sits beside the target, using the target's name as prefix, so the rename
        // stays within one directory.
        final Path tempFile = Files.createTempFile(parent, PathUtils.getName(file), "");
        final String description;
        try {
            try (final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tempFile)))) {
                out.write(this.magic);
                out.writeByte(this.formatVersion);

                description = writeCache(out, tempFile);
            }

            // The old file is deleted before the rename, so the rename does not fail on an
            // existing target.
            Files.deleteIfExists(file);
            FileUtils2.renameWithRetry(tempFile, file);
        } finally {
            // The temp path is deleted whether or not writing or renaming succeeded.
            PathUtils.deleteFile(tempFile);
        }

        // Reached only on success, so after a failure the flag stays set and a later write tries
        // again.
        this.modified = false;

        // The stamps are refreshed so the next write's concurrent-change check matches the file
        // just written.
        updateStamps(file);
        onLoaded();
        return description;
    }

    @Nullable
    private Path findCacheFile() {
        // Names are tried in the given order, and the first regular file wins.
        for (final String name : this.fileNames) {
            final Path f = this.cacheDir.resolve(name);
            if (Files.isRegularFile(f)) {
                return f;
            }
        }
        return null;
    }

    private void updateStamps(final Path file) {
        this.lastModified = PathUtils.getLastModifiedMillis(file);
        this.fileSize = PathUtils.getSize(file);
    }
}
