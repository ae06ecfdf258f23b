/*
 * Collects added and deleted blobs and then finds renames among them, using a
 * ConfiguredRenameDetector that is created for the repository and initialized in the constructor.
 * Callers can register plain additions and deletions, additions with a content loader, or
 * deletions with a known size. findRenames gives its own fileSizes and loaders maps to a
 * CachedContentSource, which serves sizes and content to the detector. Only entries of type RENAME
 * are returned, each as a RenamePair.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RenameFinder {
    public static int defaultLimit() {
        return SimilarityUtil.defaultLimit();
    }

    private final ConfiguredRenameDetector detector;
    final int renameLimit;
    final GitRepository repository;
    final Map fileSizes;
    final Map loaders;

    public RenameFinder(final @NotNull GitRepository _repository, final int _renameLimit) throws SourceException {
        this.fileSizes = new HashMap();
        this.loaders = new HashMap();

        this.repository = _repository;
        this.detector = RenameDetector.createDetector(_repository);
        this.renameLimit = _renameLimit;
        this.detector.initialize();
    }

    public void addAddition(final String _path, final Sha1Digest _newId) {
        detector.addChange(FileEntry4.added(_path, _newId));
    }

    public void addDeletion(final String _path, final Sha1Digest _oldId) {
        detector.addChange(FileEntry4.deleted(_path, _oldId));
    }

    /**
     * Loaders are keyed by blob id, so two paths with the same id share one loader, and the later
     * call replaces the earlier one.
     */
    public void addContent(final String _path, final Sha1Digest _newId, final ContentLoader _content) {
        //Store an accessor for the content reader.
        loaders.put(_newId, _content);

        //Register the blob as an addition.
        detector.addChange(FileEntry4.added(_path, _newId));
    }

    /**
     * Registers a deletion, not an addition. CachedContentSource later returns this size without
     * reading the blob, and its getBlob skips the loader cache for this id.
     */
    public void addSize(final String _path, final Sha1Digest _newId, final long _size) {
        //Register the file size.
        fileSizes.put(_newId, _size);

        //Register the blob as a deletion.
        detector.addChange(FileEntry4.deleted(_path, _newId));
    }

    public List findRenames() throws GitException {
        final var lookup = new CachedContentSource(this);

        try {
            final var entries = detector.detect(new BlobAccessPair(lookup, lookup), Defaults.NO_OP);
            final ArrayList result = new ArrayList();
            for (final Object _fileEntry : entries) {
                final var entry = (FileEntry4) _fileEntry;
                if (entry.getChangeType() == DiffEntryChangeType.RENAME) {
                    result.add(new RenamePair(entry.getOldPath(), entry.getOldId(), entry.getNewPath(), entry.getNewId(), entry.getScore()));
                }
            }
            return result;
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }
}
