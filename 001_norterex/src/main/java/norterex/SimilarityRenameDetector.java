/*
 * Pairs source entries with target entries whose content and paths look alike, producing rename
 * and copy results. computeMatches scores every eligible source/target pair, packs each passing
 * score and both indices into one long, and sorts them. detect then walks those longs from best to
 * worst and lets each target be claimed once. detect replaces the sources and targets lists with
 * the entries left unmatched, so getResults, getSources and getTargets reflect a run only after
 * detect.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

/**
 * RenameDetector
 */
class SimilarityRenameDetector {

    /**
     * Compute a 0..100 similarity index for the given file names.
     *
     * @param sourcePath A path.
     * @param destPath   Another path.
     * @return An index indicating how similar these files are.
     */
    static int similarity(String sourcePath, String destPath) {
        // These are offsets just past the last slash, that is, where the file name starts and how
        // long the directory prefix is including its slash. A value of 0 means the path has no
        // directory.
        int firstSlash1 = sourcePath.lastIndexOf('/') + 1;
        int firstSlash2 = destPath.lastIndexOf('/') + 1;
        int firstSmallerSlash = Math.min(firstSlash1, firstSlash2);
        int firstLargerSlash = Math.max(firstSlash1, firstSlash2);

        int dirScoreLtoR;
        int dirScoreRtoL;
        if (firstLargerSlash == 0) {
            // Neither path has a prefix of any kind. Award both sides maximum points.
            dirScoreLtoR = 100;
            dirScoreRtoL = 100;
        } else {
            int dirMatchLtoR = 0;
            int dirMatchRtoL;

            // Counts equal leading characters of the two prefixes, bounded by the shorter one,
            // then scales by the longer one. Example: "a/b/x.txt" against "a/c/x.txt" has prefix
            // length 4 and 2 matching characters, which gives 50.
            for (; dirMatchLtoR < firstSmallerSlash; dirMatchLtoR++) {
                if (sourcePath.charAt(dirMatchLtoR) != destPath.charAt(dirMatchLtoR)) {
                    break;
                }
            }
            dirScoreLtoR = (100 * dirMatchLtoR) / firstLargerSlash;

            if (dirScoreLtoR == 100) {
                dirScoreRtoL = 100; // Its the same path!
            } else {
                // Does the same count backward from each prefix's end. In the example only the
                // trailing slashes match, which gives 25.
                dirMatchRtoL = 0;
                for (; dirMatchRtoL < firstSmallerSlash; dirMatchRtoL++) {
                    if (sourcePath.charAt(firstSlash1 - 1 - dirMatchRtoL) != destPath.charAt(firstSlash2 - 1 - dirMatchRtoL)) {
                        break;
                    }
                }
                dirScoreRtoL = (100 * dirMatchRtoL) / firstLargerSlash;
            }
        }

        int fileMatch = 0;
        int fileScoreLtoR;
        int minL = Math.min(sourcePath.length() - firstSlash1, destPath.length() - firstSlash2);
        int maxL = Math.max(sourcePath.length() - firstSlash1, destPath.length() - firstSlash2);

        // Compares the file names from their last character backward. In the example, "x.txt"
        // matches 5 of 5 characters, which gives 100.
        for (; fileMatch < minL; fileMatch++) {
            if (sourcePath.charAt(sourcePath.length() - 1 - fileMatch) != destPath.charAt(destPath.length() - 1 - fileMatch)) {
                break;
            }
        }
        fileScoreLtoR = (100 * fileMatch) / maxL;

        // Weight the filename match greater than the path match.
        int dirScore = (dirScoreLtoR + dirScoreRtoL) * 25;
        int fileScore = fileScoreLtoR * 50;

        // The file score counts for half and each directory score for a quarter. For the example,
        // (50 + 25) * 25 + 100 * 50 = 6875, and dividing by 100 gives 68.
        return ((dirScore + fileScore) / 100);
    }

    static int decodeSourceIndex(long value) {
        return decodeIndex((int) (value >>> 28) & 0x0fffffff);
    }

    static int decodeTargetIndex(long value) {
        return decodeIndex((int) value & 0x0fffffff);
    }

    /**
     * The score sits in bits 56 and up, the source index in bits 28 to 55 and the target index in
     * the low 28 bits, so sorting these longs orders them by score first. Each index is stored
     * subtracted from 0x0fffffff, so among equal scores the lower index gives the larger value and
     * is read first from the high end.
     */
    static long encodePair(int score, int sourceIdx, int targetIdx) {
        return ((long) score << 56) | (encodeIndex(sourceIdx) << 28) | encodeIndex(targetIdx);
    }

    private static boolean isContentMode(GitFileMode mode) {
        return GitFileMode.isFile(mode);
    }

    private static int decodeIndex(int value) {
        return 0x0fffffff - value;
    }

    private static int decodeScore(long value) {
        return (int) (value >>> 56);
    }

    private static long encodeIndex(int value) {
        return 0x0fffffff - value;
    }

    private BlobAccessPair database;

    private int minSimilarity = 60;

    private List sources;

    private List targets;

    private List results;

    private long[] matches;

    private boolean errored;

    SimilarityRenameDetector(BlobAccessPair repo, List srcEntries, List dstEntries) {
        database = repo;
        sources = srcEntries;
        targets = dstEntries;
    }

    void setMinSimilarity(int deltaScore) {
        minSimilarity = deltaScore;
    }

    void detect(Defaults monitor) throws IOException, GitException {
        int numMatches = computeMatches(monitor);
        results = new ArrayList(Math.min(numMatches, targets.size()));

        // The matches are sorted ascending, so walking from the end handles the highest scores
        // first.
        for (int matchIndex = numMatches - 1; matchIndex >= 0; matchIndex--) {
            monitor.checkCancelled();
            long ent = matches[matchIndex];
            int pathIndex1 = decodeSourceIndex(ent);
            int pathIndex2 = decodeTargetIndex(ent);

            FileEntry4 m = (FileEntry4) sources.get(pathIndex1);
            FileEntry4 n = (FileEntry4) targets.get(pathIndex2);
            // A null slot means a higher-ranked pair already claimed this target, so each target
            // yields at most one result.
            if (n == null) {
                continue;
            }

            DiffEntryChangeType changeType = DiffEntryChangeType.COPY;
            // The first match of a deleted source turns it into a rename. Any later, lower-scoring
            // match of that source no longer sees DELETE and becomes a copy.
            if (m.changeType == DiffEntryChangeType.DELETE) {
                m.changeType = DiffEntryChangeType.RENAME;
                changeType = DiffEntryChangeType.RENAME;
            }

            results.add(FileEntry4.create(changeType, m, n, decodeScore(ent)));
            targets.set(pathIndex2, null);
        }
        // Leaves only the sources never renamed and the targets never claimed.
        this.sources = filterDeleted(sources);
        this.targets = filterNonNull(targets);
    }

    List getResults() {
        return results;
    }

    List getSources() {
        return sources;
    }

    List getTargets() {
        return targets;
    }

    boolean isErrored() {
        return errored;
    }

    private int computeMatches(Defaults monitor) throws IOException, GitException {
        // There is one slot per possible pair, and only the first cnt slots get filled.
        matches = new long[sources.size() * targets.size()];
        long[] srcSizes = new long[sources.size()];
        long[] dstSizes = new long[targets.size()];
        BitSet dstTooBig = null;

        int cnt = 0;
        for (int srcIdx = 0; srcIdx < sources.size(); srcIdx++) {
            FileEntry4 src = (FileEntry4) sources.get(srcIdx);
            if (!isContentMode(src.oldMode)) {
                continue;
            }

            SimilarityIndex srcIdx1 = null;
            DST:
            for (int dstIdx = 0; dstIdx < targets.size(); dstIdx++) {
                monitor.checkCancelled();
                FileEntry4 dst = (FileEntry4) targets.get(dstIdx);
                // Skips non-file modes, pairs of different kinds and targets whose content failed
                // to load earlier.
                if (!isContentMode(dst.newMode) || !SimilarityUtil.isSameKind(src.oldMode, dst.newMode)
                        || (dstTooBig != null && dstTooBig.get(dstIdx))) {
                    continue;
                }

                // Sizes are cached as length plus one, so 0 means the size has not been read yet.
                long srcSz = srcSizes[srcIdx];
                if (srcSz == 0) {
                    srcSz = contentLength(ChangeSide.OLD, src) + 1;
                    srcSizes[srcIdx] = srcSz;
                }

                long dstSz = dstSizes[dstIdx];
                if (dstSz == 0) {
                    dstSz = contentLength(ChangeSide.NEW, dst) + 1;
                    dstSizes[dstIdx] = dstSz;
                }

                long max = Math.max(srcSz, dstSz);
                long min = Math.min(srcSz, dstSz);

                // The size ratio as a percentage limits how similar the pair can be. For example,
                // sizes 1001 and 501 give 50, which is below the default minimum of 60, so no
                // content is loaded.
                long cutoff = (min * 100) / max;
                if (max <= SimilarityUtil.maxLength() && cutoff >= minSimilarity) {
                    if (srcIdx1 == null) {
                        try {
                            srcIdx1 = loadContent(ChangeSide.OLD, src);
                        } catch (ContentUnavailableException e) {
                            // If a source's content cannot be loaded, that source is not compared
                            // with any further targets.
                            errored = true;
                            break;
                        }
                    }
                    SimilarityIndex dstIdx1;
                    try {
                        dstIdx1 = loadContent(ChangeSide.NEW, dst);
                    } catch (ContentUnavailableException e) {
                        // Marks the target so later sources skip it. The BitSet is created only on
                        // the first failure.
                        if (dstTooBig == null) {
                            dstTooBig = new BitSet(targets.size());
                        }
                        dstTooBig.set(dstIdx);
                        errored = true;
                        continue DST;
                    }
                    // The content score weighs 99 parts against one part of path similarity scaled
                    // by 100. For example, a content score of 8000 and a path similarity of 68
                    // give (792000 + 6800) / 10000 = 79.
                    int q = (99 * srcIdx1.score(dstIdx1, 10000)) + (1 * similarity(src.oldPath, dst.newPath) * 100);
                    int score = q / 10000;
                    if (score >= minSimilarity) {
                        matches[cnt++] = encodePair(score, srcIdx, dstIdx);
                    }
                }
            }
        }
        Arrays.sort(matches, 0, cnt);
        return cnt;
    }

    private SimilarityIndex loadContent(ChangeSide side, FileEntry4 ent) throws IOException, GitException, ContentUnavailableException {
        SimilarityIndex idx = new SimilarityIndex();
        idx.add(database.getBlob(side, ent));
        idx.finish();
        return idx;
    }

    private long contentLength(ChangeSide side, FileEntry4 ent) throws IOException {
        return database.getBlobSize(side, ent);
    }

    /**
     * Returns the entries still of type DELETE, that is, the sources that detect did not turn into
     * renames.
     */
    private static List filterDeleted(List l) {
        List r = new ArrayList(l.size());
        for (Iterator i = l.iterator(); i.hasNext(); ) {
            FileEntry4 e = (FileEntry4) i.next();
            if (e.changeType == DiffEntryChangeType.DELETE) {
                r.add(e);
            }
        }
        return r;
    }

    private static List filterNonNull(List l) {
        List r = new ArrayList(l.size());
        for (Iterator i = l.iterator(); i.hasNext(); ) {
            FileEntry4 e = (FileEntry4) i.next();
            if (e != null) {
                r.add(e);
            }
        }
        return r;
    }
}
