/*
 * Supplies one working-tree file for blob hashing. Attributes for the path are fetched once from
 * the AttributesProvider and reused by every accessor. createReader uses their filter to choose a
 * filtered reader from FilterManager or a plain FileSizedSource, and it records that filter for
 * toString.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

class FileStatusSource implements BlobHashSource {
    final FsPath path;
    final Path file;
    final FilterManager readerFactory;
    final AttributesProvider attributesProvider;
    private GitTextAttributes cachedAttributes;
    @Nullable
    private String filter;

    FileStatusSource(FsPath path, Path file, FilterManager readerFactory, AttributesProvider attributesProvider) {
        this.path = path;
        this.file = file;
        this.readerFactory = readerFactory;
        this.attributesProvider = attributesProvider;
    }

    @Override
    public FsPath getPath() {
        return this.path;
    }

    @Override
    public SizedSource createReader(@Nullable Logger2 logger) throws IOException, GitException {
        // Returns null, before any attributes are loaded, when no file is set or the file is not a
        // regular file, such as a directory or a missing path.
        if (this.file != null && this.file.toFile().isFile()) {
            filter = loadAttributes().filter;
            if (logger != null) {
                logger.info(path + ": createReader: filter=" + filter);
            }
            return filter != null
                    ? readerFactory.createFilteredContentReader(path, file, filter, logger)
                    : new FileSizedSource(file);
        } else {
            if (logger != null) {
                logger.info(path + ": createReader: no file");
            }
            return null;
        }
    }

    @Override
    @Nullable
    public AttributeState getTextAttribute() throws IOException, GitException {
        return this.loadAttributes().text;
    }

    @Override
    public boolean isBinaryAttribute() throws IOException, GitException {
        // Reports the ident flag of the attributes, which GitBlobHasher uses as its trigger for
        // collapsing keywords.
        return this.loadAttributes().ident;
    }

    @Override
    public String toString() {
        return "path=" + this.path + ";file=" + this.file + ";filter=" + this.filter;
    }

    /**
     * Without a provider, a default GitTextAttributes built from null and false arguments is
     * cached. An exception from the provider leaves the cache empty, so the next call asks again.
     */
    private GitTextAttributes loadAttributes() throws IOException, GitException {
        if (this.cachedAttributes == null) {
            if (this.attributesProvider == null) {
                this.cachedAttributes = new GitTextAttributes(null, null, false, null);
            } else {
                this.cachedAttributes = this.attributesProvider.getTextAttributes(this.path);
            }
        }

        return this.cachedAttributes;
    }
}
