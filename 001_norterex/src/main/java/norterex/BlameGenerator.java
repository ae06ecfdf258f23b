/*
 * Computes a blame for one file and turns it into revision groups of linked lines for an annotate
 * window. blame checks that the path is a file at the start commit, runs computeBlame while the
 * repository client is open, then builds the window on the display thread. computeBlame collects
 * the blame builder and entry map through a BlameCallback, then walks the node chain from a leaf
 * toward parents in separate passes: one group per node, one GraphLine per distinct entry, origin
 * and predecessor links, then missing successors. firstGroups and lastGroups, indexed by line,
 * hold each line's earliest and latest group and decide which links are made.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates an annotation list from file revisions and line deltas.
 */
public final class BlameGenerator
{
    private static final Logger2 LOG = Log.getLogger( "norterex.annotate.generator" );

    private final FilePath gitRoot;
    private final GitRepository historyReader;
    /**
     * Passed unchanged into each BlameRequest; the two-argument constructor reads them from the
     * blame settings property.
     */
    private final int blameFlags;

    @Nullable
    public static AnnotateWindow blame( @NotNull TaskContext changeSide, @Nullable Sha1Digest startCommit, @NotNull BlameHost annotateCtx,
            @NotNull ProgressSink progressMonitor, @NotNull Flag monitor, @NotNull ShellScope conflictHandler )
            throws CancelledIOException, GitException
    {
        LOG.info( "Annotate " + changeSide );
        RevisionLineTracker diffResult;

        ClientEnvironmentFactory clientEnvFactory = annotateCtx.getEnvironmentFactory();
        // The client is closed when this block ends, so the blame is computed entirely inside it
        // and only the tracker is used afterwards.
        try( RepositoryClient client = clientEnvFactory.createEnvironment( changeSide.getLocation(), 0, false, conflictHandler ) )
        {
            Repository6 historyReader = client.openRepository();

            FsPath path = changeSide.getRefName();
            // Rejects anything that is not a regular file at the start commit, or at the default
            // ref when no commit is given, before any blame work starts; the message names start
            // or HEAD to match.
            if( GitCatFilter.getFileStatus( path, startCommit != null ? TreeRef.ofCommit( startCommit ) : TreeRef.DEFAULT_REF, historyReader ) != EntryKind.FILE )
                throw new GitException( "" + path + " is no file at commit " + (startCommit != null ? "start" : "HEAD") );

            BlameGenerator blameGen = new BlameGenerator( new FilePath( changeSide.getLocation().getRootPath() ), historyReader.getHandle() );
            diffResult = blameGen.computeBlame( changeSide.getRefName(), startCommit, progressMonitor, monitor );
        }
        // The encoding is read after the client is closed, from a separately created globals
        // environment and the repository config, and only the pair's first element is kept.
        String encoding = TextFileSupport.determineEncoding( changeSide, clientEnvFactory.createGlobals( false, conflictHandler )
            .getGitExecutable().getRepositoryConfig() ).first;

        // activate SWT context for window creation
        return (AnnotateWindow) DisplayManager.syncCall( () ->
        {
            FsPath path = changeSide.getRefName();
            StringBuilder text = new StringBuilder()
               .append( path.getName() )
               .append( " - Blame" );

            // The suffix is added when a start commit is given or the file is not directly in the
            // root; a file in the root blamed from HEAD gets just its name followed by " - Blame".
            if( startCommit != null || !path.requireParent().isRoot() )
            {
                text.append( " of " );
                text.append( path.getRelativeName() );

                if( startCommit != null )
                {
                    // With a start commit the title ends in '@' and the commit's short form.
                    text.append( '@' ).append( ObjectIds.toShortString( startCommit ) );
                }
            }
            return new AnnotateWindow( changeSide, diffResult, text.toString(), annotateCtx, encoding );
        } );
    }

    private BlameGenerator(FilePath gitRoot, GitRepository historyReader)
    {
        // Takes the blame flags from the settings value current at construction time.
        this( gitRoot, historyReader, Blame.settingsProperty.getValue() );
    }

    /**
     * Creates a new generator.
     *
     * @param gitRoot the git root
     * @param historyReader the repository to read commits from
     * @param blameFlags the blame flags
     */
    public BlameGenerator( FilePath gitRoot, GitRepository historyReader, int blameFlags )
    {
        this.gitRoot = gitRoot;
        this.historyReader = historyReader;
        this.blameFlags = blameFlags;
    }

    /**
     * Creates the annotate result.
     *
     * @param path the file to annotate
     * @param startCommit the commit to start at, can be {@code null} for HEAD
     * @param progressMonitor receives the progress text
     * @param monitor the monitor to display progress
     * @return the annotate result
     * @throws GitException if blaming failed
     * @throws CancelledIOException if blaming was cancelled.
     */
    public RevisionLineTracker computeBlame( @NotNull FsPath path, @Nullable Sha1Digest startCommit, @NotNull ProgressSink progressMonitor, @NotNull Flag monitor )
            throws CancelledIOException, GitException
    {
        // A null start commit means HEAD, resolved here so initBlame always gets a concrete
        // commit.
        if( startCommit == null )
        {
            startCommit = historyReader.requireHead();
        }

        AnchoredRef anchoredRef = Blame.initBlame( gitRoot, new CheckoutParams( startCommit, path ), null,
                historyReader );

        RenameFollowMode renameDetection = Blame.renameDetection( historyReader, true );
        ParentMode mode = ParentMode.UNCHANGED_AND_PRIMARY_PARENT_EXCEPTION;

        // Commit index obtained from the shared registry, keyed by the repository layout.
        NodeCache cache = NodeCacheRegistry.getInstance().getCommitIndex( historyReader.getLayout() );

        /* Results */
        AtomicReference<BlameBuilder> resultRef = new AtomicReference<>();
        AtomicReference<Map<BlameEntry, RepositoryRef>> blameMapRef = new AtomicReference<>();

        // Cancellation of the blame run is rethrown as CancelledIOException, one of the declared
        // exceptions.
        try
        {
        Blame.runBlame( anchoredRef.getAnchor(), historyReader, cache,
                new BlameCallback( this, resultRef, blameMapRef, progressMonitor ),
                new BlameRequest( renameDetection, mode, false, null, blameFlags ), monitor );
        }
        catch( CancelledException4 ex )
        {
            throw new CancelledIOException( ex );
        }

        // Both references hold what the callback's last run call stored.
        BlameBuilder structure = resultRef.get();
        Map<BlameEntry, RepositoryRef> blameMap = blameMapRef.get();

        RevisionLineTracker result = new RevisionLineTracker( false );

        Charset encoding = structure.getCharset();

        // Maps a repository ref to a key of its owner and path, reusing the key already made for a
        // ref so repeated lookups give the same object.
        MemoizingMapper<RepositoryRef, BlameCommitKey> mapper = new MemoizingMapper<>( rev -> new BlameCommitKey( rev.getOwner(), rev.getKey().getPath() ) );
        Map<BlameNode, RevisionLines> groupMap = new HashMap<>();
        Set<BlameCommitKey> allKeys = new HashSet<>();

        /*
         * Skip parents which have the same entries as their child.
         */
        BlameNode leaf = structure.getPosition( structure.getRootPosition().getRef() );
        // Follows getParentOf(true) and stops at the first parent whose entries differ by identity
        // or order, so leaf ends on the furthest parent still identical to the starting node;
        // every later walk starts there and uses getParentOf(false).
        while( leaf != null )
        {
            BlameNode parent = leaf.getParentOf( true );
            if( parent != null && sameNodes( leaf, parent ) )
            {
                leaf = parent;
            }
            else
            {
                break;
            }
        }

        /* Keys */
        BlameNode node = leaf;
        // Registers one revision group per node in walk order; groupMap lets the later passes find
        // each node's group.
        while( node != null )
        {
            BlameCommitKey key = mapper.lookup( node.getModel() );
            RevisionLines group = result.addRevision( key );
            groupMap.put( node, group );
            allKeys.add( key );

            node = node.getParentOf( false );
        }

        /* Lines */
        Map<BlameEntry, GraphLine> nodeMap = new HashMap<>();
        // Highest GraphLine index created; it sizes the firstGroups and lastGroups arrays, so all
        // lines must be created in this pass.
        int maxNodeIndex = -1;

        node = leaf;
        while( node != null )
        {
            RevisionLines group = groupMap.get( node );
            BlameCommitKey key = (BlameCommitKey) group.getRevision();

            for( int ii = 0; ii < node.size(); ii++ )
            {
                BlameEntry line = node.getEntry( ii );

                // An entry shared by several nodes gets a single GraphLine, created the first time
                // it is met, so its latest revision is the first node, counted from leaf, that
                // holds it.
                GraphLine resultLine = nodeMap.get( line );
                if( resultLine == null )
                {
                    RepositoryRef revision = line.getCommit();
                    // An entry with no commit gets a null origin revision.
                    BlameCommitKey originKey = null;
                    if( revision != null )
                    {
                        originKey = mapper.lookup( revision );
                    }

                    resultLine = new GraphLine( line.getContent(), result, encoding );
                    resultLine.setRevision( originKey );
                    resultLine.setLatestRevision( key );
                    resultLine.setReplacement( line.isRewritten() );
                    resultLine.markDeleted();

                    nodeMap.put( line, resultLine );
                    maxNodeIndex = Math.max( resultLine.getIndex(), maxNodeIndex );
                }

                // Each group lists its lines in the node's entry order, which the successor pass
                // relies on when it looks at the line before position ii.
                group.addLine( resultLine );
            }

            node = node.getParentOf( false );
        }

        // Indexed by GraphLine index. Example: a line present in groups with indices 1, 2 and 4
        // ends with firstGroups holding the group at 1 and lastGroups the group at 4.
        RevisionLines[] firstGroups = new RevisionLines[maxNodeIndex + 1];
        Arrays.fill( firstGroups, null );

        RevisionLines[] lastGroups = new RevisionLines[maxNodeIndex + 1];
        Arrays.fill( lastGroups, null );

        for( BlameCommitKey key : (List<BlameCommitKey>) result.getRevisions() )
        {
            RevisionLines group = result.getRevisionLines( key );

            int start = group.getIndex();
            for( int ii = 0; ii < group.getLineCount(); ii++ )
            {
                GraphLine node2 = group.getLine( ii );
                int index = node2.getIndex();

                RevisionLines firstGroup = firstGroups[index];
                // Keeps the lower group index in firstGroups and the higher in lastGroups,
                // whatever order getRevisions returns the groups in.
                if( firstGroup == null || start < firstGroup.getIndex() )
                {
                    firstGroups[index] = group;
                }

                RevisionLines lastGroup = lastGroups[index];
                if( lastGroup == null || start > lastGroup.getIndex() )
                {
                    lastGroups[index] = group;
                }
            }
        }

        // Third pass: links each line to its origin revision and to its primary predecessor.
        node = leaf;
        while( node != null )
        {
            for( int ii = 0; ii < node.size(); ii++ )
            {
                BlameEntry line = node.getEntry( ii );

                GraphLine resultNode = nodeMap.get( line );
                BlameEntry previous = line.getOriginatingNode();
                BlameNode prevNode = line.getOriginatingNodes();

                // If the line originates from an entry of a different revision id (taken over from
                // a merged parent), that revision becomes the line's revision and the line's own
                // revision becomes its merge revision.
                if( previous != null && prevNode != null )
                {
                    // Both the line's revision and the originating entry's commit are expected to
                    // be non-null at this point.
                    BlameCommitKey key = (BlameCommitKey) Assertions.requireNotNull( resultNode.getRevision() );

                    BlameCommitKey prevKey = mapper.lookup( Assertions.requireNotNull( previous.getCommit() ) );
                    // Only ids are compared, so keys with the same id but a different path keep
                    // the line's own revision.
                    if( !Objects.equals( key.getId(), prevKey.getId() ) )
                    {
                        resultNode.setRevision( prevKey );
                        resultNode.setMergeRevision( key );
                    }
                }

                BlameEntry next = line.getPrimaryPreviousToNode();
                if( next != null )
                {
                    GraphLine nextNode = nodeMap.get( next );
                    // The predecessor is always recorded, but the reverse link is set only when
                    // the predecessor first appears in a later group than this line's last group.
                    // Example: this line last in group 2, predecessor first in group 3 gives 3 >
                    // 2, so the predecessor's next becomes this line.
                    resultNode.setPrevious( nextNode );

                    /*
                     * The next line becomes the predecessor if its first group starts
                     * after the last group of this line.
                     */
                    if( firstGroups[nextNode.getIndex()].getIndex() > lastGroups[resultNode.getIndex()].getIndex() )
                    {
                        nextNode.setNext( resultNode );
                    }
                }
            }

            node = node.getParentOf( false );
        }

        // Set when any node's group holds no lines; it relaxes the invariants checked in the
        // successor pass.
        boolean hasEmptyNode = false;
        node = leaf;
        while( node != null )
        {
            RevisionLines group = groupMap.get( node );
            if( group.getLineCount() == 0 )
            {
                hasEmptyNode = true;
                break;
            }

            node = node.getParentOf( false );
        }

        /*
         * Assign a successor to lines which have none yet, taken from the same node
         * or from the previously visited node.
         */
        BlameNode nextNode = null;

        // nextNode is the node visited just before, so every line of the first node is skipped by
        // the null check below.
        node = leaf;
        while( node != null )
        {
            BlameNode current = node;
            for( int ii = 0; ii < node.size(); ii++ )
            {
                BlameEntry line = node.getEntry( ii );
                GraphLine lineNode = nodeMap.get( line );

                if( nextNode == null )
                    continue;

                // Lines whose earliest group has index zero or below get no successor here.
                if( firstGroups[lineNode.getIndex()].getIndex() <= 0 )
                    continue;

                // skip lines which already have a successor
                if( lineNode.getNext() != null )
                    continue;


                // A line of a disabled node takes the first line of the previously visited node as
                // successor, if that node has any entries.
                if( !node.isEnabled() )
                {
                    if( nextNode.size() > 0 )
                    {
                        lineNode.setNext( nodeMap.get( nextNode.getEntry( 0 ) ) );
                    }
                }
                else
                {
                    // Tries the line just before this one in the same group.
                    if( ii > 0 )
                    {
                        RevisionLines group = groupMap.get( node );

                        GraphLine previousLine = group.getLine( ii - 1 );

                        GraphLine nextLine = findPreviousNode( lineNode, previousLine, group, firstGroups );
                        // A missing successor is tolerated only when some group is empty;
                        // otherwise the structure and map are dumped and a strict assertion fails
                        // with the supplied message.
                        checkInvariant( nextLine != null || hasEmptyNode, structure, blameMap, () -> "nextNode != null: "
                                            + "node=" + describeNode( line ) + ";"
                                            + "nodes=" + describeNodes( current ) + ";"
                                            + "beforeNode=" + describeNode( findNodeFor( previousLine, nodeMap ) ) + ";"
                                            + "nextNode=" + describeNode( findNodeFor( nextLine, nodeMap ) ) );

                        if( nextLine != null )
                        {
                            lineNode.setNext( nextLine );
                        }
                    }
                    else
                    {
                        // The first line of a node has no line before it, so the following lines
                        // are tried in order and the first that qualifies becomes its successor.
                        RevisionLines group = groupMap.get( node );
                        for( int jj = 1; jj < group.getLineCount(); jj++ )
                        {
                            GraphLine next = group.getLine( jj );
                            GraphLine nextLine = findPreviousNode( lineNode, next, group, firstGroups );
                            if( nextLine != null )
                            {
                                lineNode.setNext( nextLine );
                                break;
                            }
                        }
                        checkInvariant( lineNode.getNext() != null || hasEmptyNode, structure, blameMap, () -> "node.getNextNode() != null: "
                                            + "node=" + describeNode( line ) + ";"
                                            + "nodes=" + describeNodes( current ) );
                    }
                }
            }

            // Remembered for the next iteration, where lines of a disabled parent link to this
            // node's first entry.
            nextNode = node;
            node = node.getParentOf( false );
        }

        result.finish( false );
        return result;
    }

    /**
     * Reverse lookup by identity over all map keys, linear in the number of lines; used only to
     * build failure messages.
     */
    @Nullable
    private static BlameEntry findNodeFor( @Nullable GraphLine nextNode, @NotNull Map<BlameEntry, GraphLine> nodeMap )
    {
        if( nextNode == null )
            return null;
        for( BlameEntry line : nodeMap.keySet() )
        {
            if( nodeMap.get( line ) == nextNode )
                return line;
        }
        return null;
    }

    @Nullable
    private static String describeNode( @Nullable BlameEntry line )
    {
        if( line == null )
            return null;

        // Renders the entry's text in the platform default charset followed by its unique index in
        // brackets.
        return line.getText( Charset.defaultCharset() ) + "[" + line.getUniqueIndex() + "]";
    }

    @Nullable
    private static String describeNodes( @Nullable BlameNode node )
    {
        if( node == null )
            return null;

        // Renders the node's model root followed by its index in brackets.
        return node.getModelRoot() + "[" + node.getIndex() + "]";
    }

    /**
     * The supplier is evaluated only on failure, after the dump is written, so the message costs
     * nothing when the check passes.
     */
    private static void checkInvariant( boolean valid, BlameBuilder structure, Map<BlameEntry, RepositoryRef> blameInfoMap, Supplier<String> messageSupplier )
    {
        if( !valid )
        {
            BlameDebugDump.dump( structure, blameInfoMap );
            Assertions.assertTrueStrict( false, messageSupplier.get() );
        }
    }

    /**
     * Nodes match only when they hold the same entry objects, compared by identity, in the same
     * order.
     */
    private static boolean sameNodes( BlameNode leaf, BlameNode parent )
    {
        if( leaf.size() != parent.size() )
            return false;

        for( int ii = 0; ii < leaf.size(); ii++ )
        {
            if( leaf.getEntry( ii ) != parent.getEntry( ii ) )
                return false;
        }
        return true;
    }

    /**
     * Returns the successor of {@code previousNode} (or {@code previousNode} itself if it has none)
     * if its first group starts before the first group of {@code currentNode}, otherwise {@code null}.
     */
    @Nullable
    private static GraphLine findPreviousNode( @NotNull GraphLine currentNode, @NotNull GraphLine previousNode, RevisionLines currentGroup, RevisionLines[] firstGroups )
    {
        // Uses the candidate's existing successor when it has one, following the chain one step;
        // otherwise the candidate itself is tested.
        GraphLine nextNode = previousNode.getNext();

        if( nextNode == null )
        {
            nextNode = previousNode;
        }

        RevisionLines firstGroup = firstGroups[nextNode.getIndex()];
        int nextGroupStart = firstGroup.getIndex();

        // Qualifies only when it first appears in an earlier group than the current line does; the
        // assertion further expects that group to precede the current group.
        if( nextGroupStart < firstGroups[currentNode.getIndex()].getIndex() )
        {
            Assertions.assertTrue( nextGroupStart < currentGroup.getIndex() );
            return nextNode;
        }

        return null;
    }
}
