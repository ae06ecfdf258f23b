/*
 * Implements ChangeCalculator to find where a block of lines came from. For each non-binary
 * FileDiff it reads the before side and takes each hunk whose first side is non-empty. It asks the
 * RowLayout to match the block against that hunk and turns each MatchBlock into a similar
 * BlameLineOrigin. calculate collects these as CommitItems and gives binary files a failure item.
 * It gives up, with a failure for every diff, once perfect matches exceed maxPerfectMatches. When
 * a previous match is given, candidates that hit its span or alias are folded into a single item
 * placed first in the result.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detects the origins of a block of lines by searching similar blocks in the changed files.
 */
class OriginDetector implements ChangeCalculator {

    private static final Logger2 log = Log.getLogger( "deepgit.core.origins.calculation" );

    /**
     * The whole block of lines: startIndex points at the selected line within it, and lineOffset,
     * the block's first line in the base file, is added to every base-side match position.
     */
    private final List<String> lines;
    private final int lineOffset;
    private final int startIndex;
    private final Charset charset;
    private final FsPath baseFile;
    private final Sha1Digest baseCommit;
    private final RowLayout similarity;
    private final BlameLineOrigin previousMatch;

    public OriginDetector(
        FsPath file, Sha1Digest commit, List<String> lines, int offset, int startIndex, Charset charset,
        RowLayout similarity, @Nullable BlameLineOrigin previousMatch) {
        BlameModel.flushUiTasks();
        // startIndex must address an element of lines, so lines cannot be empty.
        Assertions.assertTrue( startIndex < lines.size() );
        this.baseCommit = commit;
        this.baseFile = file;
        this.lines = lines;
        this.lineOffset = offset;
        this.startIndex = startIndex;
        this.charset = charset;
        this.similarity = similarity;
        this.previousMatch = previousMatch;
    }

    @Override
    public List calculate( @NotNull List diffs, @NotNull FileSession session, @NotNull NodeCache cache,
        @NotNull ProgressCallback progress, @NotNull Flag flag ) throws IOException, CancelledException4, GitException {
        List result = new ArrayList<>();

        FileContent content = session.getContent();
        ByteLineSplitter lineCache = new ByteLineSplitter( false );
        NodeCacheDelegate delegate = new NodeCacheDelegate( cache,
            SubtreeWalker.forRepository( content.getRepository() ) );
        SubtreeLogger each = new SubtreeLogger( delegate.getSession() );
        // Counted across all diffs, not per file.
        int perfectCount = 0;
        CommitItem aliasItem = null;
        CommitItem aliasFirst = null;
        // First pass, over diffs in the previous match's current repository: aliasItem holds the
        // previous match itself. aliasFirst holds the same item when there is no alias, or
        // otherwise an item with the promoted alias; both serve as fallbacks for the final
        // ordering.
        for ( FileDiff diff : (List<FileDiff>)diffs ) {
            if ( this.previousMatch == null || !diff.getRepository().equals( previousMatch.getCurrent().getSource() ) ) {
                continue;
            }
            aliasItem = new CommitItem( diff, previousMatch, null );
            if ( previousMatch.getAlias() == null ) {
                aliasFirst = aliasItem;
                continue;
            }
            aliasFirst = new CommitItem( diff, BlameLineOrigin.promoteAlias( previousMatch ), null );
        }
        for ( FileDiff diff : (List<FileDiff>)diffs ) {
            // Checked once per diff, so a cancel takes effect between files, not between the hunks
            // of one file.
            CancelledException4.throwIfRaised( flag );
            // A binary file counts as one progress step and gets a failure item instead of being
            // read.
            if ( diff.isBinary() ) {
                progress.increaseProgress();
                result.add( new CommitItem( diff, null, new FailureInfo( MatchFailure.BINARY_FILE, "file is binary",
                    diff.getRepository() ) ) );
                continue;
            }
            for ( BlameLineOrigin origin : (List<BlameLineOrigin>)detectMatches( diff, content, progress, lineCache, each ) ) {
                Double similar = Assertions.requireNotNull( origin.getSimilarity() );
                // The counter only advances for a similarity of 1.0 or more; if the cap is 16, the
                // seventeenth perfect match ends detection.
                if ( similar >= 1.0 && ++perfectCount > maxPerfectMatches ) {
                    log.info( "More than " + maxPerfectMatches + " perfect matches for " + this.baseFile + ":" +
                        this.startIndex + " (\"" + lines + "\") -- skipping origin detection" );
                    // The partial result, including binary failures already added, is dropped and
                    // replaced by one TOO_MANY_PERFECT_MATCHES failure per diff.
                    result.clear();
                    for ( FileDiff first : (List<FileDiff>)diffs ) {
                        result.add( new CommitItem( first, null,
                            new FailureInfo( MatchFailure.TOO_MANY_PERFECT_MATCHES,
                                "more than " + maxPerfectMatches + " perfect matches", first.getRepository() ) ) );
                    }
                    return result;
                }
                // Candidates that do not cover the previous match's before span or its alias are
                // kept as ordinary results.
                if ( this.previousMatch == null || !matchesOrigin( origin, this.previousMatch ) ) {

                    result.add( new CommitItem( diff, origin, null ) );
                    continue;
                }
                // A candidate that repeats the previous match is not added; instead, the previous
                // match is reissued with the new similarity, and aliasFirst gets that similarity
                // on its own origin, which requires aliasFirst to be set already.
                aliasItem = new CommitItem( diff,
                    BlameLineOrigin.withSimilarity( this.previousMatch, Assertions.requireNotNull( origin.getSimilarity() ) ), null );
                Double d = origin.getSimilarity();
                Assertions.requireNotNull( d );
                aliasFirst = new CommitItem( diff,
                    BlameLineOrigin.withSimilarity( Assertions.requireNotNull( Assertions.requireNotNull( aliasFirst ).getFileContent() ),
                        origin.getSimilarity().doubleValue() ),
                    null );
            }
        }
        // The previous-match item goes first: the plain aliasItem when nothing else was found,
        // otherwise aliasFirst ahead of the detected origins.
        if ( aliasItem != null ) {
            if ( result.isEmpty() ) {
                result.add( 0, aliasItem );
            } else {
                ((List<CommitItem>)result).add( 0, aliasFirst );
            }
        }
        return result;
    }

    public @NotNull RowLayout getSimilarity() {
        return this.similarity;
    }

    /**
     * Returns one similar BlameLineOrigin per MatchBlock found between the block and the hunks of
     * the diff's before side. A removed file is treated as one synthetic chunk over all its lines,
     * so every line is compared.
     */
    @NotNull
    private List detectMatches(
        FileDiff diff, FileContent content, ProgressCallback progress, ByteLineSplitter lineCache, SubtreeLogger each )
        throws IOException, GitException {
        Assertions.assertTrue( !diff.isBinary() );
        // A null renamed-from ref means there is no before side; the asserts require this to be a
        // plain addition without hunks, which yields no origins.
        RepositoryRef after = diff.getRenamedFrom();
        if ( after == null ) {
            Assertions.assertTrue( diff.getHunks() == null );
            Assertions.assertTrue( diff.getChangeType() == FileDiffChangeType.ADDITION );
            return Collections.emptyList();
        }
        CheckoutParams beforePath = Assertions.requireNotNull( after ).getKey();
        Sha1Digest beforeCommit = beforePath.getCommitId();
        FsPath afterPath = beforePath.getPath();
        ChangeHunks change;
        NullablePair<LineList, Charset> file;
        if ( diff.getChangeType() == FileDiffChangeType.REMOVAL ) {
            Assertions.assertTrue( diff.getHunks() == null );
            file = ByteLineSplitter.readRequired( beforePath, content, lineCache );
            LineList list = file.first;
            if ( list.size() < 1 ) {
                return Collections.emptyList();
            }
            // One synthetic chunk covers the whole removed file, from 0 to size-1; a 10-line file
            // gives 0 to 9.
            change = new ChangeHunks( Collections.singletonList(
                new Chunk( "different", 0, list.size() - 1, 0, -1 ) ), diff.getFile(), beforePath, null );
        } else {
            change = diff.getHunks();
            if ( change == null || change.getHunks().isEmpty() ) {
                return Collections.emptyList();
            }
            file = ByteLineSplitter.readRequired( beforePath, content, lineCache );
        }
        LineList lines = file.first;
        // A charset reported by the read wins; the constructor's charset is only the fallback.
        Charset fileCharset = file.second != null ? file.second : this.charset;
        List found = new ArrayList<>();
        for ( Chunk hunk : (List<Chunk>)change.getHunks() ) {
            List<String> content1 = new ArrayList<>();
            // Hunks with an empty first side have nothing to compare and are skipped without a
            // progress step.
            if ( hunk.getLength1() == 0 ) {
                continue;
            }
            // The end is inclusive, so a hunk from 3 to 5 yields three lines, each decoded with
            // the file charset.
            for ( int i = hunk.getStart1(); i <= hunk.getEnd1(); i++ ) {
                content1.add( new String( lines.get( i ).getBytes(), fileCharset ) );
            }
            log.debug(
                () -> "Checking similarity for '" + beforePath + "', block " + hunk.getStart1() + ":" + hunk.getEnd1() );
            for ( MatchBlock item : (List<MatchBlock>)similarity.layoutRows( this.lines, this.startIndex, content1, beforePath,
                hunk.getStart1(), hunk.getStart2() ) ) {
                // A commit that cannot be found aborts the whole calculation with a GitException.
                Sha1Digest commit = each.findSubtreeCommit( beforePath, content.getRepository(), Defaults.NO_OP );
                if ( commit == null ) {
                    throw new GitException( "Could not determine change commit for " + beforeCommit );
                }
                Commit2 change1 = content.readCommit( commit );
                found.add( BlameLineOrigin.similar(
                    new BlameRange( this.baseFile, this.baseCommit, this.lineOffset + item.getStart1(),
                        this.lineOffset + item.getEnd1(), this.lineOffset + item.getPosition1() ),
                    new BlameRange( afterPath, change1.getId(), hunk.getStart1() + item.getStart2(),
                        hunk.getStart1() + item.getEnd2(), hunk.getStart1() + item.getPosition2() ),
                    item.getSimilarity() ) );
            }
            // One progress step per compared hunk.
            progress.increaseProgress();
        }
        return found;
    }

    /**
     * True when the candidate's before span equals, by isSameSpan, either the previous match's
     * before span or its alias.
     */
    private static boolean matchesOrigin( @NotNull BlameLineOrigin origin, @NotNull BlameLineOrigin previousMatch ) {
        BlameRange alias = previousMatch.getAlias();
        return BlameLineOrigin.isSameSpan( origin.getBefore(), previousMatch.getBefore() ) ||
            (alias != null && BlameLineOrigin.isSameSpan( origin.getBefore(), alias ));
    }

    // max is 128
    private static final int maxPerfectMatches = SystemProperties.getInt( "moveDetection.maxPerfectMatches", 1, 128,
        16 );
}
