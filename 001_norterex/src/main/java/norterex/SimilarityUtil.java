package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detects renames and copies among a set of file changes: first additions and deletions with the
 * same content id, then those with similar content (see SimilarityRenameDetector). Changes are added, then
 * detect returns all of them with the found pairs joined into renames and copies.
 */
public class SimilarityUtil {
    private static volatile int fileSizeLimit = 1000 * 1000 * 1000;
    private static volatile int matrixSize = 100 * 1000 * 1000;

    /**
     * Output order: by path (the old one for deletions), then modify, add, delete, rename, copy.
     */
    private static final Comparator<FileEntry4> ENTRY_ORDER = Comparator
            .comparing((FileEntry4 e) -> e.changeType == DiffEntryChangeType.DELETE ? e.oldPath : e.newPath)
            .thenComparingInt(e -> switch (e.changeType) {
                case MODIFY -> 0;
                case ADD -> 1;
                case DELETE -> 2;
                case RENAME -> 3;
                case COPY -> 4;
            });

    /**
     * Files larger than this many bytes are not compared by content.
     */
    public static void registerFileSizeLimit(int limit) {
        fileSizeLimit = limit;
    }

    /**
     * Content comparison is skipped when deletions times additions exceed this size.
     */
    public static void registerMatrixSize(int size) {
        matrixSize = size;
    }

    public static int maxLength() {
        return fileSizeLimit;
    }

    /**
     * The default byte bound for loading content to compare, the registered file size limit.
     */
    public static int defaultLimit() {
        return fileSizeLimit;
    }

    /**
     * Whether both modes are of the same type, e.g. both files or both symlinks; the executable
     * bit is not compared.
     */
    public static boolean isSameKind(GitFileMode a, GitFileMode b) {
        return (a.getBits() & 0170000) == (b.getBits() & 0170000);
    }

    private final BlobContentSource source;
    private int renameLimit;
    private int similarity = 60;
    private List<FileEntry4> entries;
    private List<FileEntry4> added;
    private List<FileEntry4> deleted;
    private boolean overRenameLimit;

    /**
     * @param renameLimit at most this many additions or deletions are compared by content; 0 for
     *                    no limit
     */
    public SimilarityUtil(int renameLimit, BlobContentSource source) {
        this.renameLimit = renameLimit;
        this.source = source;
        loadSources();
    }

    public void setLimit(int renameLimit) {
        this.renameLimit = renameLimit;
    }

    /**
     * Minimum similarity in percent for two files to count as a rename or copy.
     */
    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }

    /**
     * Drops all changes added so far, to start a new detection.
     */
    public void loadSources() {
        entries = new ArrayList<>();
        added = new ArrayList<>();
        deleted = new ArrayList<>();
        overRenameLimit = false;
    }

    public void addChange(FileEntry4 entry) {
        switch (entry.changeType) {
            case ADD -> added.add(entry);
            case DELETE -> deleted.add(entry);
            case MODIFY -> {
                if (isSameKind(entry.oldMode, entry.newMode)) {
                    entries.add(entry);
                } else {
                    // a change of type is taken apart into a deletion and an addition
                    FileEntry4 del = FileEntry4.deleted(entry.oldPath, entry.oldId);
                    del.oldMode = entry.oldMode;
                    FileEntry4 add = FileEntry4.added(entry.newPath, entry.newId);
                    add.newMode = entry.newMode;
                    deleted.add(del);
                    added.add(add);
                }
            }
            default -> entries.add(entry);
        }
    }

    public void addChanges(List changes) {
        for (Object change : changes) {
            addChange((FileEntry4) change);
        }
    }

    /**
     * False when the last detection skipped content comparison because of the limits.
     */
    public boolean isComplete() {
        return !overRenameLimit;
    }

    public int countChanges() {
        return entries.size() + added.size() + deleted.size();
    }

    public List detect(Defaults monitor) throws IOException, GitException {
        BlobAccess access = BlobAccess.of(source);
        return detect(new BlobAccessPair(access, access), monitor);
    }

    public List detect(BlobAccessPair reader, Defaults monitor) throws IOException, GitException {
        if (!added.isEmpty() && !deleted.isEmpty()) {
            findExactRenames(monitor);
        }
        if (!added.isEmpty() && !deleted.isEmpty()) {
            findContentRenames(reader, monitor);
        }
        // the leftover additions and deletions join the result, so a second call returns the same
        entries.addAll(added);
        entries.addAll(deleted);
        entries.sort(ENTRY_ORDER);
        added = new ArrayList<>();
        deleted = new ArrayList<>();
        return new ArrayList<>(entries);
    }

    private void findContentRenames(BlobAccessPair reader, Defaults monitor) throws IOException, GitException {
        int count = Math.max(added.size(), deleted.size());
        if ((renameLimit != 0 && count > renameLimit) || (long) added.size() * deleted.size() > matrixSize) {
            overRenameLimit = true;
            return;
        }
        SimilarityRenameDetector d = new SimilarityRenameDetector(reader, deleted, added);
        d.setMinSimilarity(similarity);
        d.detect(monitor);
        deleted = d.getSources();
        added = d.getTargets();
        entries.addAll(d.getResults());
    }

    /**
     * Pairs additions with deletions of the same content id and type. Each deletion becomes a
     * rename once; further additions of its content become copies. Among several candidates the
     * one with the most similar path is taken.
     */
    private void findExactRenames(Defaults monitor) throws GitException {
        Map<Sha1Digest, List<FileEntry4>> deletedById = new HashMap<>();
        for (FileEntry4 d : deleted) {
            deletedById.computeIfAbsent(d.oldId, k -> new ArrayList<>()).add(d);
        }

        List<FileEntry4> left = new ArrayList<>();
        for (FileEntry4 a : added) {
            monitor.checkCancelled();
            List<FileEntry4> candidates = deletedById.get(a.newId);
            FileEntry4 best = null;
            int bestScore = -1;
            boolean bestUnused = false;
            if (candidates != null) {
                for (FileEntry4 d : candidates) {
                    if (!isSameKind(d.oldMode, a.newMode)) {
                        continue;
                    }
                    // a deletion not yet renamed wins over one already used
                    boolean unused = d.changeType == DiffEntryChangeType.DELETE;
                    int score = SimilarityRenameDetector.similarity(d.oldPath, a.newPath);
                    if (best == null || (unused && !bestUnused) || (unused == bestUnused && score > bestScore)) {
                        best = d;
                        bestScore = score;
                        bestUnused = unused;
                    }
                }
            }
            if (best == null) {
                left.add(a);
            } else if (bestUnused) {
                best.changeType = DiffEntryChangeType.RENAME;
                entries.add(FileEntry4.create(DiffEntryChangeType.RENAME, best, a, 100));
            } else {
                entries.add(FileEntry4.create(DiffEntryChangeType.COPY, best, a, 100));
            }
        }

        added = left;
        List<FileEntry4> stillDeleted = new ArrayList<>();
        for (FileEntry4 d : deleted) {
            if (d.changeType == DiffEntryChangeType.DELETE) {
                stillDeleted.add(d);
            }
        }
        deleted = stillDeleted;
    }
}
