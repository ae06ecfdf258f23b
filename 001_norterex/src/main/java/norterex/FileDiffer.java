/*
 * Adds one revision of a file to a blame graph and maps its lines onto an earlier revision.
 * diffRevisions reads the new content, registers a node for it with the BlameBuilder and connects
 * it to the node of the earlier position. With no earlier position, every line is new. Otherwise
 * the lines are diffed by type against the nearest enabled ancestor, and applyDiff copies,
 * rewrites or links entries chunk by chunk. computeRanges spreads each block of new lines over the
 * old block it replaces, and applyEqualLine handles the lines between chunks.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileDiffer
{
    /**
     * Filled once by the static initializer with the names of installed charsets whose decoders
     * average about one character per byte.
     */
    private static final Set textCharsets = new HashSet();

    private final BlameBuilder blameBuilder;

    private final GitRepository repository;

    private final ByteLineSplitter lineSplitter;

    static
    {
        Collection<Charset> availableCharsets = ( Charset.availableCharsets().values() );

        for( Charset c : availableCharsets )
        {
            if ( IntMath.isNearlyEqual( c.newDecoder().averageCharsPerByte(), 1.0D ) )
            {
                textCharsets.add( c.name() );
            }
        }
    }

    public FileDiffer( @NotNull BlameBuilder blameLines_,
                        @NotNull GitRepository git_,
                        @NotNull ByteLineSplitter lineSplitter_ )
    {
        blameBuilder = blameLines_;
        repository = git_;
        lineSplitter = lineSplitter_;
    }

    /**
     * With a null first position, the new revision becomes a root whose lines all originate in it.
     * The result is always null; all the work happens on the builder's nodes.
     */
    @Nullable
    public Sha1Digest diffRevisions( @Nullable RepositoryPosition a_,
                                      @NotNull RepositoryPosition b_,
                                      boolean optimizeWithSimilarRevisions_ )
            throws GitException
    {
        BlameNode a = a_ != null ? blameBuilder.requirePosition( a_.repository ) : null;
        List aEntries;
        boolean aFlags;

        // The earlier node's lines are copied as content and line pairs so they can be diffed
        // against the new revision.
        if ( a != null )
        {
            aEntries = new ArrayList();
            aFlags = a.isFlagged();

            for( Iterator i = a.getEntriesView().iterator(); i.hasNext(); )
            {
                BlameEntry e = ( BlameEntry ) i.next();
                aEntries.add( new ByteContent( e.getContent(), e.getLine() ) );
            }
        }
        else
        {
            aEntries = null;
            aFlags = false;
        }

        // A position may be added to the builder only once, so b_ must still be new to it.
        Assertions.assertTrue( blameBuilder.getPosition( b_.repository ) == null );

        Commit2 commit = repository.readTree( b_.repository.getCommitId() );
        Charset charset = blameBuilder.getCharset();
        List bEntries;
        BlameNode b;
        boolean binary;

        try
        {
            FsPath repo = b_.repository.getPath();
            // Only regular or executable files are read. Other entries yield null content and fall
            // back to loadLines, which returns a single No file line.
            byte[] content = readContent( b_ );
            boolean bom = false;
            if ( content != null )
            {
                binary = GitRepository.isBinary( content );
            }
            else
            {
                binary = false;
            }

            // Binary content is not split from its bytes; the lines come from loadLines instead.
            if ( binary )
            {
                bEntries = toLineEntries( loadLines( b_, repository ) );
            }
            else
            {
                // A byte order mark or valid UTF-8 switches the charset to UTF-8. The split offset
                // is then getBomLength(content), and otherwise 0.
                if ( content != null && ( TextReaderFactory.getBomLength( content ) > 0 || TextReaderFactory.isValidUtf8( content ) ) )
                {
                    charset = StandardCharsets.UTF_8;
                    bom = true;
                }

                if ( content != null )
                {
                    bEntries = lineSplitter.splitLines( content, bom ? TextReaderFactory.getBomLength( content ) : 0 );
                }
                else
                {
                    bEntries = toLineEntries( loadLines( b_, repository ) );
                }
            }

            // The node is registered with the binary flag and with whether the entry is a regular
            // file. An IOException from reading is rethrown as a GitException.
            b = blameBuilder.addPosition( new RepositoryRef( commit, repo ), binary, isRegularFile( b_ ) );
        }
        catch ( IOException ex )
        {
            throw new GitException( ex );
        }

        blameBuilder.connect( b, a, optimizeWithSimilarRevisions_ );
        // Root case: each line becomes a new, unchanged entry whose origin is itself, with no
        // source in an older revision.
        if ( a == null )
        {
            Iterator j = bEntries.iterator();

            while( j.hasNext() )
            {
                ByteContent line = ( ByteContent ) j.next();
                BlameEntry e = b.addEntry( line.getBytes(), line.getType(), null, charset );
                e.setRef( b.getModel(), b );
                e.setChanged( false );
                e.setOrigin( e, b, null, null, null, false );
            }
        }
        else
        {
            List parentEntries;
            boolean parentFlagged;
            BlameNode parent;
            BlameNode next;

            // walk up to the nearest enabled ancestor, stopping at the topmost one
            for( parent = a; !parent.isEnabled(); parent = next )
            {
                next = parent.getParentOf( true );
                if ( next == null )
                {
                    break;
                }
            }

            // When ancestors were skipped, the reached ancestor's lines and flag replace those
            // copied from a, and that ancestor becomes the diff base.
            if ( parent != a )
            {
                parentEntries = new ArrayList();

                for( Iterator iterator = parent.getEntriesView().iterator(); iterator.hasNext(); )
                {
                    BlameEntry e = ( BlameEntry ) iterator.next();
                    parentEntries.add( new ByteContent( e.getContent(), e.getLine() ) );
                }
                parentFlagged = parent.isFlagged();
            }
            else
            {
                parentEntries = aEntries;
                parentFlagged = aFlags;
            }

            List diffChunks;
            // Only unflagged, non-binary pairs get a real diff over line types. Otherwise one
            // chunk marks everything as different: for example, 4 old and 6 new lines give old
            // 0..3 against new 0..5.
            if ( !parentFlagged && !binary )
            {
                LineList aLines = buildDiffSequence( parentEntries );
                LineList bLines = buildDiffSequence( bEntries );
                diffChunks = RevisionLineTracker.diff( aLines, bLines );
            }
            else
            {
                diffChunks = Collections.singletonList( new Chunk( "different", 0, parentEntries.size() - 1, 0, bEntries.size() - 1 ) );
            }

            applyDiff( diffChunks, parentEntries, bEntries, parent, b, charset );
        }

        return null;
    }

    /**
     * Reads the whole blob of a regular or executable file at the position's commit id; any other
     * entry gives null.
     */
    @Nullable
    private byte[] readContent( RepositoryPosition position_ )
            throws GitException
    {
        if ( !isRegularFile( position_ ) )
        {
            return null;
        }
        else
        {
            return (byte[]) GitRepository.readBlob( repository, position_.commitId, in_ -> ContentStreamSource.readBytes( in_ ) );
        }
    }

    private static int[][] computeRanges( int aStart_, int aEnd_,
                                              int bStart_, int bEnd_ )
    {
        int aLen = aEnd_ - aStart_ + 1;
        int bLen = bEnd_ - bStart_ + 1;
        int[][] ranges = new int[aLen][2];
        int max;

        if ( aLen != 0 && aLen < bLen )
        {
            for( max = 0; max < aLen; ++max )
            {
                ranges[max][0] = RevisionLines.interpolate( aStart_, aEnd_, aStart_ + max, bStart_, bEnd_ );
                if ( max > 0 )
                {
                    ranges[max - 1][1] = ranges[max][0] - 1;
                }
            }

            ranges[aLen - 1][1] = bEnd_;
        }
        else
        {
            for( max = 0; max < aLen; ++max )
            {
                ranges[max][0] = ranges[max][1] = RevisionLines.interpolate( aStart_, aEnd_, aStart_ + max, bStart_, bEnd_ );
            }
        }

        // The assertions require that no range is reversed and, when expensive checks are enabled,
        // that every b index falls inside some range.
        Set visited = DebugFlags.isExpensiveCheckEnabled() ? new HashSet() : null;
        int[][] arr = ranges;

        for( int i = 0, cnt = arr.length; i < cnt; ++i )
        {
            int[] r = arr[i];
            Assertions.assertTrue( r[0] <= r[1] );
            if ( visited != null )
            {
                for( int x = r[0]; x <= r[1]; ++x )
                {
                    visited.add( x );
                }
            }
        }

        if ( visited != null && ranges.length > 0 )
        {
            for( max = bStart_; max <= bEnd_; ++max )
            {
                Assertions.assertTrue( visited.contains( max ) );
            }
        }

        return ranges;
    }

    /**
     * The diff compares only the type value of each entry, kept in order.
     */
    private static LineList buildDiffSequence( List entries_ )
    {
        LineList result = new LineList();
        Iterator i = entries_.iterator();

        while( i.hasNext() )
        {
            ByteContent entry = ( ByteContent ) i.next();
            result.add( entry.getType() );
        }

        return result;
    }

    /**
     * Produces lines for content not split from raw bytes: a single No file line for non-regular
     * entries, or else the lines that appendFileDetails writes. A GitException recorded by the
     * ReadHandler is rethrown wrapped in an IOException.
     */
    @NotNull
    private static List loadLines( @NotNull RepositoryPosition position_,
                                     @NotNull GitRepository git_ )
            throws IOException
    {
        ArrayList result = new ArrayList();
        if ( !isRegularFile( position_ ) )
        {
            List file = Collections.singletonList( "No file" );
            return file;
        }
        else
        {
            ObjectHolder foundError = new ObjectHolder();
            ReadHandler reader = new ReadHandler( git_, position_, foundError );
            FileComparisonDetails.appendFileDetails( new FileContentState(), result, reader );
            GitException ex = (GitException) foundError.getValue();
            if ( ex != null )
            {
                throw new IOException( ex );
            }

            return result;
        }
    }

    private static boolean isRegularFile( RepositoryPosition position_ )
    {
        return position_.refTarget == GitFileMode.REGULAR_FILE || position_.refTarget == GitFileMode.EXECUTABLE_FILE;
    }

    /**
     * Wraps each string as its UTF-8 bytes, paired with a Line built from 0L and the same bytes.
     */
    private static List toLineEntries( @NotNull List lines_ )
    {
        List result = new ArrayList();
        Iterator i = lines_.iterator();

        while( i.hasNext() )
        {
            String content = ( String ) i.next();
            byte[] contentBytes = content.getBytes( StandardCharsets.UTF_8);
            Line line = new Line( 0L, contentBytes );
            result.add( new ByteContent( contentBytes, line ) );
        }

        return result;
    }

    /**
     * Builds bRoot_'s entries in new-file order by walking the chunks in sequence. Lines before
     * each chunk pair one to one as equal. Lines inside a chunk become new entries linked to the
     * old lines that computeRanges assigns, and lines after the last chunk pair up again. Pure
     * deletions are recorded, and once all entries exist their old lines are attached as removed
     * lines to a nearby new entry.
     */
    private static void applyDiff( List diffChunks_, List aEntries_,
                                   List bEntries_, BlameNode aRoot_,
                                   BlameNode bRoot_, @Nullable Charset charset_ )
    {
        int aLineNumber = 0;
        int bLineNumber = 0;
        List removeChunks = new ArrayList();
        Iterator chunks = diffChunks_.iterator();

        while( chunks.hasNext() )
        {
            Chunk chunk = ( Chunk ) chunks.next();
            int lineIndex;

            // Unchanged lines before the chunk advance both counters together, and the new-side
            // line is passed first.
            for( lineIndex = chunk.getStart1(); aLineNumber < lineIndex; ++bLineNumber )
            {
                applyEqualLine( (ByteContent) bEntries_.get( bLineNumber ), (ByteContent) aEntries_.get( aLineNumber ), bRoot_, aRoot_, charset_, aLineNumber );
                ++aLineNumber;
            }

            // New-side bounds go first here, so each new line gets an old-side range; a chunk with
            // no new lines yields none.
            int[][] ranges = computeRanges( chunk.getStart2(), chunk.getEnd2(), chunk.getStart1(), chunk.getEnd1() );

            for( lineIndex = chunk.getStart2(); lineIndex <= chunk.getEnd2(); ++lineIndex )
            {
                ByteContent line = (ByteContent) bEntries_.get( lineIndex );
                BlameEntry entry = bRoot_.addEntry( line.getBytes(), line.getType(), null, charset_ );
                entry.setRef( bRoot_.getModel(), bRoot_ );
                // A new line counts as changed when the chunk replaces the same number of lines.
                // Its origin is flagged as inserted when the chunk has no old lines.
                entry.setChanged( chunk.getLength1() == chunk.getLength2() );
                int[] ranges2 = ranges[lineIndex - chunk.getStart2()];
                int first = ranges2[0];
                int last = ranges2[1];
                int sizeInA = aRoot_.size();
                Assertions.assertTrue( first < sizeInA && last < sizeInA || sizeInA == 0 );

                BlameEntry aFirstLine;
                BlameEntry aLastLine;
                BlameNode aRoot;

                if ( sizeInA > 0 )
                {
                    aFirstLine = Assertions.requireNotNull( aRoot_.getEntry( first ) );
                    aLastLine = Assertions.requireNotNull( aRoot_.getEntry( last ) );
                    aRoot = aRoot_;
                    entry.setSourceRange( aFirstLine, aLastLine, aRoot_ );
                }
                else
                {
                    aFirstLine = null;
                    aLastLine = null;
                    aRoot = null;
                }

                entry.setOrigin( entry, bRoot_, aFirstLine, aLastLine, aRoot, chunk.getLength1() == 0 );
            }

            Assertions.assertTrue( chunk.getLength2() == ranges.length );
            // Zero new lines means a pure deletion, which is handled after all entries exist.
            if ( chunk.getLength2() == 0 )
            {
                removeChunks.add( chunk );
            }

            // Both counters jump past the chunk because both of its sides were handled above.
            aLineNumber = chunk.getEnd1() + 1;
            bLineNumber = chunk.getEnd2() + 1;
        }

        while( aLineNumber < aEntries_.size() )
        {
            applyEqualLine( (ByteContent) bEntries_.get( bLineNumber ), (ByteContent) aEntries_.get( aLineNumber ), bRoot_, aRoot_, charset_, aLineNumber );
            ++aLineNumber;
            ++bLineNumber;
        }

        if ( bRoot_.size() > 0 )
        {
            chunks = removeChunks.iterator();

            while( chunks.hasNext() )
            {
                Chunk chunk = ( Chunk ) chunks.next();
                int index = chunk.getStart2();
                // A deletion at the end of the new file starts past the last entry, so the line
                // before it is used instead. With five new lines, start 5 and end 4 give index 4.
                if ( index >= bRoot_.size() )
                {
                    index = chunk.getEnd2();
                }

                Assertions.assertTrue( index >= 0 && index <= bRoot_.size() );
                BlameEntry targetLine = bRoot_.getEntry( index );

                for( int i = chunk.getStart1(); i <= chunk.getEnd1(); ++i )
                {
                    BlameEntry line = aRoot_.getEntry( i );
                    line.setRemovedIn( bRoot_ );
                    targetLine.addRemovedLine( line );
                }
            }
        }

        Assertions.assertTrue( bEntries_.size() == bRoot_.size() );
        // The chunk list is stored on bRoot_ only when both nodes are enabled and unflagged and
        // aRoot_ is the node that getParentOf(true) returns, rather than an ancestor reached by
        // skipping.
        if ( bRoot_.isEnabled() && !bRoot_.isFlagged() && aRoot_.isEnabled() && !aRoot_.isFlagged() && aRoot_ == bRoot_.getParentOf( true ) )
        {
            bRoot_.setCharsetList( diffChunks_ );
        }
    }

    /**
     * Treats the first argument as the new-side line and the second as the old one. Identical
     * bytes reuse the old entry as it is. Otherwise a changed entry is made from the first
     * argument's bytes, with the old line as its source and that line's origin data inherited.
     */
    private static void applyEqualLine( ByteContent aLine_,
                                            ByteContent bLine_, BlameNode bRoot_,
                                            BlameNode aRoot_,
                                            @Nullable Charset charset_,
                                            int lineNumber_ )
    {
        BlameEntry aEntry = aRoot_.getEntry( lineNumber_ );
        if ( Arrays.equals( aLine_.getBytes(), bLine_.getBytes() ) )
        {
            bRoot_.addEntry( aEntry );
        }
        else
        {
            BlameEntry entry = bRoot_.addEntry( aLine_.getBytes(), aLine_.getType(), (RepositoryRef) null, charset_ );
            entry.setRef( bRoot_.getModel(), bRoot_ );
            entry.setChanged( true );
            entry.setSourceRange( aEntry, aEntry, aRoot_ );
            entry.setOrigin( aEntry.getOriginatingNode(), aEntry.getOriginatingNodes(), aEntry.getOriginatingPreviousFromNode(), aEntry.getOriginatingPreviousToNode(), aEntry.getOriginatingPreviousNodes(), false );
        }

    }
}
