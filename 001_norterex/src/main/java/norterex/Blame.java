/*
 * Computes line-by-line blame for one file at one commit and feeds it into a BlameBuilder,
 * reporting progress through a callback. initBlame checks and normalizes the requested path first.
 * runBlame refreshes the commit cache, logs the file's history into ChangeNode objects keyed by
 * commit, and links each node to its logged parents. It then works through a queue of roots: each
 * root follows first parents and diffs successive revisions into the builder, and the other
 * parents of a merge are queued as further roots. When a node and all its parents are completed,
 * lines it still owns are re-attributed from its other parents through a merge base.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Blame {
    public static final ParentMode defaultMode = ParentMode.UNCHANGED_AND_PRIMARY_PARENT;
    public static final IntegerProperty settingsProperty = new BlameAdditionToleranceProp();
    /**
     * When this property is off, resolveCharset skips the repository's gui.encoding setting and
     * uses UTF-8.
     */
    private static final BooleanProperty useEncodingProperty = new HonorGitConfigEncodingProperty();
    private static final Logger2 log = Log.getLogger("deepgit.annotate.generator");
    // Orders nodes by descending topological row.
    private static final Comparator reverseTopoOrder = (Comparator<ChangeNode>) (node, other) -> -Comparators.compareInts(node.model.getRow(), other.model.getRow());
    /**
     * Static and shared by every run; it is set through setStrict and read only when the builder
     * is finished at the end of runBlame.
     */
    private static boolean persistFlag = true;

    public static void setStrict(boolean persist) {
        persistFlag = persist;
    }

    /**
     * Passing true selects ALL_PARENTS; anything else falls back to defaultMode.
     */
    public static ParentMode copyDetectionMode(boolean allParents) {
        return allParents ? ParentMode.ALL_PARENTS : defaultMode;
    }

    /**
     * Rejects the repository root, fixes the path's letter case, and requires the corrected path
     * to be a file at the checkout's commit. The workflow is a child of the anchor when one is
     * given and standalone otherwise. The returned ref carries the corrected path.
     */
    public static AnchoredRef initBlame(@NotNull FilePath filePath, @NotNull CheckoutParams checkout, @Nullable AnchoredRef anchor, @NotNull GitRepository repo) throws GitException {
        FsPath path = checkout.getPath();
        log.info("Blame initialization for [" + filePath + "] " + path);
        if (path.isRoot()) {
            throw new GitException("Can't blame repository root.");
        }
        Sha1Digest commit = checkout.getCommitId();
        // Case correction comes before the file check, so the lookup uses the spelling stored in
        // the tree.
        FsPath resolved = correctPathCase(path, commit, repo);
        if (checkFileAtCommit(repo, resolved, commit) != EntryKind.FILE) {
            throw new GitException(resolved + " is no file at commit " + commit);
        }
        CheckoutParams resolvedCheckout = new CheckoutParams(commit, resolved);
        WorkflowPath workflow;
        if (anchor != null) {
            workflow = WorkflowPath.child(anchor.getAnchor(), anchor.getRef(), filePath, resolvedCheckout);
        } else {
            workflow = WorkflowPath.of(filePath, resolvedCheckout);
        }
        return new AnchoredRef(workflow, resolvedCheckout);
    }

    /**
     * Returns NONE when detection is off; otherwise the repository's diff.renames setting chooses
     * between copy and rename following.
     */
    @NotNull
    public static RenameFollowMode renameDetection(GitRepository repo, boolean detectRenames) {
        if (!detectRenames) {
            RenameFollowMode none = RenameFollowMode.NONE;
            return none;
        }
        String renameSetting = repo.getConfig().getValue("diff", null, "renames");
        // Only the values "copy" and "copies" select COPIES; any other value, including an unset
        // (null) setting, gives RENAMES.
        RenameFollowMode mode = (!"copy".equals(renameSetting) && !"copies".equals(renameSetting) ? 0 : 1) != 0 ? RenameFollowMode.COPIES : RenameFollowMode.RENAMES;
        return mode;
    }

    /**
     * The session is opened in try-with-resources, so it is closed whether runBlame returns or
     * throws. The node cache is looked up from the registry by the repository layout.
     */
    public static void blameWithCache(@NotNull WorkflowPath workflowPath, @NotNull Sha1Digest commit, @NotNull ComposeService composer, @NotNull NodeFactory nodeFactory, @NotNull TreeChecker checker, @NotNull Flag cancel) throws CancelledException4, GitException {
        composer.setStatus("initializing");
        try (FileSession session = new FileSession(workflowPath.getTask(), nodeFactory, checker)) {
            FileContent content = session.getContent();
            GitRepository repo = content.getRepository();
            NodeCache cache = NodeCacheRegistry.getInstance().getCommitIndex(repo.getLayout());
            BlameRequest request = composer.createRequest(content);
            runBlame(workflowPath, repo, cache, new MergeProgressListener(composer, cache, commit, session), request, cancel);
        }
    }

    /**
     * Phases run in this order: cache refresh, subtree log, parent linking, root processing, then
     * finish. The callback hears mainBuilding, mainFinished, one mergesBuilding per root, and
     * finally mergesFinished.
     */
    public static void runBlame(@NotNull WorkflowPath workflowPath, @NotNull GitRepository repo, NodeCache cache, @NotNull TaskCallback callback, @NotNull BlameRequest request, @NotNull Flag cancel) throws CancelledException4, GitException {
        long currentTimeMillis = System.currentTimeMillis();
        log.info("Blame generation started for " + workflowPath);
        // Holds (merge commit, other-parent commit) pairs that are already queued, so one parent
        // edge never spawns two roots.
        Set seenPairs = new HashSet();
        int totalRoots = 0;
        int doneRoots = 0;
        boolean collapseWhitespace = request.collapseWhitespace;
        ByteLineSplitter lineReader = new ByteLineSplitter(collapseWhitespace);
        CheckoutParams target = workflowPath.getTarget();
        callback.onMessage("updating cache");
        NodeCacheDelegate cacheDelegate = new NodeCacheDelegate(cache, SubtreeWalker.forRepository(repo));
        // Brings the cache up to date for the target commit before the log reads from it.
        cacheDelegate.fetch(Collections.singleton(target.getCommitId()), () -> repo, CommitProgressListener.NOOP);
        callback.onMessage("building log");
        long logStartMillis = System.currentTimeMillis();
        SubtreeLogger subtreeLogger = new SubtreeLogger(cacheDelegate.getSession());
        Map nodesByCommit = new HashMap();
        HashMap rowsByCommit = new HashMap();
        // Holds every logged node until drainCompleted marks it completed; anything left over at
        // the end is an error.
        List pending = new LinkedList();
        // One-element arrays let the row lambda below store the root and builder it creates.
        CheckoutParams[] rootParams = new CheckoutParams[1];
        BlameBuilder[] builders = new BlameBuilder[1];
        List rootQueue = new ArrayList();
        RenameFollowMode renameMode = request.renameMode;
        ParentMode parentMode = request.parentMode;
        Charset charset = resolveCharset(request.charset, repo);
        subtreeLogger.runSubtreeLog(Collections.singleton(target.getCommitId()), target.getPath(), renameMode, true, request.maxCommits, parentMode, false, null, repo, row -> {
            Connector[] connectors = row.getConnectors();
            CheckoutParams rowRef = LogCommitEntry.getCheckoutParams(row);
            // The node's path comes from the first connector's primary ref, and the same path is
            // used for the root below.
            ChangeNode node = new ChangeNode(rowRef, row, connectors[0]);
            nodesByCommit.put(row.getCommit(), node);
            rowsByCommit.put(row.getCommit(), row);
            log.debug(() -> "Pending commit-to-complete " + node.owner + " with parents "
                    + Arrays.asList(row.getParents()) + " added: "
                    + Arrays.stream(connectors).map(connector -> connector.getPrimaryRef().toRelativeString()).collect(Collectors.joining(",")));
            pending.add(node);
            // The first logged row becomes the initial root and creates the builder.
            if (builders[0] == null) {
                CheckoutParams rootRef = new CheckoutParams(row.getCommit(), connectors[0].getPrimaryRef());
                rootParams[0] = rootRef;
                ContextHolder rootContext = new ContextHolder(rootRef, null);
                AnchoredRef anchored = new AnchoredRef(workflowPath, rootRef);
                BlameOptions options = new BlameOptions(renameMode != RenameFollowMode.NONE, parentMode, collapseWhitespace, request.charset);
                BlameBuilder builder = new BlameBuilder(anchored, options, charset);
                // The checked cancellation from the callback is wrapped in Cancellation so it can
                // leave the row callback.
                try {
                    callback.run(builder, BuildPhase.mainBuilding, 0, 0, rowsByCommit);
                } catch (CancelledException4 e) {
                    throw new Cancellation(e);
                }
                builders[0] = builder;
                log.debug(() -> "Initial root set to " + rootContext.start);
                rootQueue.add(rootContext);
            }
        }, new FlagCancellationChecker(cancel));
        log.info("Blame generation subtree log took " + (System.currentTimeMillis() - logStartMillis) + "ms");
        BlameBuilder blameBuilder = builders[0];
        // A log with no rows never creates a builder, so no blame can be produced.
        if (blameBuilder == null) {
            throw new GitException("Log for " + target + " could not be determined (no entries)");
        }
        // Counts the initial root queued inside the row callback.
        totalRoots++;
        // Puts the first logged row, the target, last; drainCompleted only takes a leading run of
        // ready nodes from this list.
        Collections.reverse(pending);
        callback.run(blameBuilder, BuildPhase.mainFinished, doneRoots, totalRoots, rowsByCommit);
        Set anchorCommits = new HashSet();
        // Gathers each node's context commit so the objects can be fetched up front. Each node is
        // also linked to those of its parents that appear in the log.
        for (Sha1Digest commitId : (Set<Sha1Digest>) nodesByCommit.keySet()) {
            ChangeNode node = (ChangeNode) nodesByCommit.get(commitId);
            Sha1Digest contextCommit = node.context.getObjectId();
            if (contextCommit != null) {
                anchorCommits.add(contextCommit);
            }
            Sha1Digest[] parentIds = node.model.getParents();
            for (Sha1Digest parentId : parentIds) {
                ChangeNode parentNode = (ChangeNode) nodesByCommit.get(parentId);
                // A parent must have a smaller row than its child; the merge-base walk and the
                // assertions below rely on that ordering.
                if (parentNode != null && node.model.getRow() <= parentNode.model.getRow()) {
                    throw new LocalizedException("entryTopoIndex > parentTopoIndex; " + node.model.getRow() + " > " + parentNode.model.getRow(), "commit = " + node.model.getLayout() + "[" + node.model.getRow() + "];parent=" + parentNode.model.getLayout() + "[" + parentNode.model.getRow() + "]");
                }
                linkCommits(node, parentNode);
            }
        }
        // Every logged commit must be reachable from the initial root through parent links.
        checkDisjointHistory(nodesByCommit, rootParams[0]);
        // Objects needed by the diffs are made present before any revision is read.
        repo.ensureObjectsPresent(anchorCommits);
        GitRepository repoMatching = GitRepository.withObjectFilter(repo, TreeChecker.DEFAULT);
        try {
            while (rootQueue.size() > 0) {
                // The builder's monitor is held while one root is processed; the progress callback
                // below runs outside it.
                synchronized (blameBuilder) {
                    ContextHolder root = (ContextHolder) rootQueue.removeFirst();
                    log.debug(() -> "Processing root " + root.start + " (superiorMergeCommit=" + root.superiorMergeCommit + ")");
                    callback.onMessage("processing blame root " + doneRoots + "/" + totalRoots);
                    ChangeNode node = (ChangeNode) nodesByCommit.get(root.start.getCommitId());
                    // Follow first parents until reaching a node already claimed by another root.
                    while (true) {
                        if (node == null) {
                            break;
                        }
                        final ChangeNode current = node;
                        log.debug(() -> "Processing commit " + current.owner + ": root=" + (current.loader != null ? current.loader.start : null) + ", completionState=" + current.reader + ", entities=" + Arrays.stream(current.model.getConnectors()).map(connector -> connector.getPrimaryRef().toRelativeString()).collect(Collectors.joining(",")) + ", parents=" + current.entries.stream().map(parent -> parent.owner.toString()).collect(Collectors.joining(",")));
                        SubtreeGraphRow graphRow = node.model;
                        Sha1Digest commitId = graphRow.getLayout().getId();
                        FsPath path = graphRow.getConnectors()[0].getPrimaryRef();
                        CheckoutParams nodeCheckout = new CheckoutParams(commitId, path);
                        // rootCommit is the first node the walk reaches, even when that node is
                        // already claimed.
                        if (root.rootCommit == null) {
                            root.rootCommit = nodeCheckout;
                        }
                        if (node.loader != null) {
                            root.rootNode = node;
                            Assertions.assertTrue(blameBuilder.getPosition(nodeCheckout) != null);
                            break;
                        }
                        root.chain.add(node);
                        node.loader = root;
                        Assertions.assertTrue(blameBuilder.getPosition(nodeCheckout) == null);
                        Assertions.assertTrue(node.reader == null);
                        node.reader = ProcessStatus.processed;
                        Sha1Digest[] parentIds = graphRow.getParents();
                        // Secondary parents of merges become new roots.
                        for (int parentIndex = 1; parentIndex < parentIds.length; parentIndex++) {
                            ChangeNode parentNode = (ChangeNode) nodesByCommit.get(parentIds[parentIndex]);
                            if (parentNode == null) {
                                continue;
                            }
                            Assertions.assertTrue(graphRow.getRow() > parentNode.model.getRow());
                            if (seenPairs.add(new Pair(commitId, parentNode.owner.getCommitId()))) {
                                ContextHolder nextRoot = new ContextHolder(parentNode.owner, node);
                                log.debug(() -> "Adding root to process: " + nextRoot.start);
                                rootQueue.add(nextRoot);
                                totalRoots++;
                            }
                        }
                        // A first parent missing from the log gives null, which ends the chain;
                        // cancellation is checked once per commit.
                        node = parentIds.length > 0 ? (ChangeNode) nodesByCommit.get(parentIds[0]) : null;
                        CancelledException4.throwIfRaised(cancel);
                    }
                    List chain = root.chain;
                    // The chain was collected newest first and is reversed. For example, [C3, C2,
                    // C1] with rootNode R is diffed R→C1 (flagged true), then C1→C2, then C2→C3.
                    // Without rootNode, the oldest node is diffed against null, so it gets no
                    // predecessor. removeFirst also shrinks root.chain.
                    if (chain.size() >= 1) {
                        Collections.reverse(chain);
                        FileDiffer differ = new FileDiffer(blameBuilder, repoMatching, lineReader);
                        ChangeNode previous = null;
                        if (root.rootNode != null) {
                            ChangeNode next = (ChangeNode) chain.removeFirst();
                            differ.diffRevisions(toCommitInfo(root.rootNode), toCommitInfo(next), true);
                            previous = next;
                        }
                        for (ChangeNode next : (List<ChangeNode>) chain) {
                            differ.diffRevisions(toCommitInfo(previous), toCommitInfo(next), false);
                            previous = next;
                        }
                    }
                    // A secondary-parent root is connected to its merge commit. The merge was
                    // claimed by an earlier root, so its position already exists.
                    if (root.superiorMergeCommit != null && root.rootCommit != null) {
                        log.debug(() -> "Linking root " + root.rootCommit + " to superior merge commit " + root.superiorMergeCommit.owner);
                        blameBuilder.connect(Assertions.requireNotNull(blameBuilder.getPosition(root.rootCommit), "root.rootCommitPath"), Assertions.requireNotNull(blameBuilder.getPosition(root.superiorMergeCommit.owner), "root.superiorMergeCommit.commitPath"));
                    }
                    // Nodes become completed only after all their linked parents are completed, so
                    // every parent's blame is final before a merge's other parents are folded in.
                    for (ChangeNode next : (List<ChangeNode>) drainCompleted(pending)) {
                        log.debug(() -> "Pending commit-to-complete " + next.owner + " completed.");
                        Assertions.requireNotNull(blameBuilder.getPosition(next.owner), "commit.commitPath").resetEntries();
                        for (int parentIndex = 1; parentIndex < next.entries.size(); parentIndex++) {
                            propagateBlame(next, next.entries.get(parentIndex), blameBuilder);
                        }
                    }
                }
                // Reports the number of roots done before the increment.
                callback.run(blameBuilder, BuildPhase.mergesBuilding, doneRoots++, totalRoots, rowsByCommit);
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
        synchronized (blameBuilder) {
            // The static persistFlag set through setStrict is passed on to finish here.
            blameBuilder.finish(persistFlag);
        }
        log.info("Blame generation completed for " + workflowPath + " in " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        // Nodes still pending were never completed, for example because some parent never reached
        // the completed state. They are logged and then raised as an error.
        if (!pending.isEmpty()) {
            for (ChangeNode node : (List<ChangeNode>) pending) {
                log.debug(() -> "Pending commit-to-complete " + node.owner + " unprocessed.");
            }
            throw new LocalizedException("pendingCommitsToComplete.isEmpty()");
        }
        callback.run(blameBuilder, BuildPhase.mergesFinished, doneRoots, totalRoots, rowsByCommit);
    }

    /**
     * Uses the request's charset when one is given. When the encoding property is off, it uses
     * UTF-8. Otherwise it uses the gui.encoding setting, or the system file encoding when that
     * setting is unset. A bad or unsupported name becomes GitConfigException.
     */
    @NotNull
    private static Charset resolveCharset(@Nullable Charset charset, @NotNull GitRepository repo) throws GitConfigException {
        if (charset != null) {
            return charset;
        }
        if (!useEncodingProperty.getValueSynchronized()) {
            Charset utf8 = StandardCharsets.UTF_8;
            return utf8;
        }
        String configured = repo.getConfig().getValue("gui", null, "encoding");
        Charset resolved;
        try {
            resolved = configured != null ? Charset.forName(configured) : Charset.forName(SystemProperties.fileEncoding);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            throw new GitConfigException(e);
        }
        return resolved;
    }

    /**
     * The root path is reported as DIRECTORY without any lookup. A null commit means HEAD.
     */
    @Nullable
    private static EntryKind checkFileAtCommit(@NotNull GitRepository repo, @NotNull FsPath path, @Nullable Sha1Digest commit) throws GitException {
        if (path.isRoot()) {
            return EntryKind.DIRECTORY;
        }
        if (commit == null) {
            commit = repo.requireHead();
        }
        return new EntryLookup(repo).lookupKind(path, TreeRef.ofCommit(commit));
    }

    /**
     * Null passes through, so a chain's oldest node can be diffed against no predecessor.
     */
    @Nullable
    private static RepositoryPosition toCommitInfo(@Nullable ChangeNode node) {
        if (node == null) {
            return null;
        }
        return new RepositoryPosition(node.owner, node.context.getObjectId(), node.context.getStats());
    }

    /**
     * Applies only on Windows. The path is looked up in the commit's tree, and the tree's spelling
     * is returned when it differs. The path is returned unchanged when no entry is found or the
     * spellings match.
     */
    private static FsPath correctPathCase(FsPath path, Sha1Digest commit, GitRepository repo) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
        if (!Platform2.isWindows()) {
            return path;
        }
        TreeEntryRef entry = repo.lookupTreeEntry(path, true, repo.readTree(commit).getTree(), true);
        if (entry == null) {
            return path;
        }
        FsPath resolved = entry.getNode();
        if (Objects.equals(path, resolved)) {
            return path;
        }
        log.warn("Correcting path case to '" + resolved + "'");
        return resolved;
    }

    /**
     * Links both directions. A null on either side, such as a parent missing from the log, does
     * nothing. Entries keep the order of getParents, skipping unlogged parents, and the assertions
     * reject a second link between the same pair.
     */
    private static void linkCommits(@Nullable ChangeNode node, @Nullable ChangeNode other) {
        if (node != null && other != null) {
            Assertions.assertTrue(!node.entries.contains(other));
            node.entries.add(other);
            Assertions.assertTrue(!other.children.contains(node));
            other.children.add(node);
            log.debug(() -> "Linking " + node.owner + " to " + other.owner);
            return;
        }
    }

    // Removes the leading processed nodes whose parents are all completed and marks them completed.
    private static List drainCompleted(List pending) {
        // Stops at the first node that is not ready, so a ready node further on waits for a later
        // call. For example, pending [A ready, B not, C ready] yields [A] and leaves [B, C].
        List completed = new ArrayList<>();
        Iterator iterator = pending.iterator();
        while (iterator.hasNext()) {
            ChangeNode node = (ChangeNode) iterator.next();
            if (node.reader != ProcessStatus.processed || !allParentsCompleted(node)) {
                break;
            }
            node.reader = ProcessStatus.completed;
            completed.add(node);
            iterator.remove();
        }
        return completed;
    }

    /**
     * A node with no linked parents counts as having all parents completed.
     */
    private static boolean allParentsCompleted(ChangeNode node) {
        boolean all = true;
        for (ChangeNode parent : node.entries) {
            all &= parent.reader == ProcessStatus.completed;
        }
        return all;
    }

    // Copies blame from the other parent for lines still attributed to the node itself.
    private static void propagateBlame(@NotNull ChangeNode node, @NotNull ChangeNode other, @NotNull BlameBuilder blameBuilder) throws IOException {
        // The merge base is searched between the node's first linked parent and the other parent.
        // With no linked parents, the search starts from the root node of the node's owning root
        // instead.
        ChangeNode base = findMergeBase(node.entries.size() > 0 ? node.entries.getFirst() : node.loader.rootNode, other);
        CheckoutParams nodeOwner = node.owner;
        CheckoutParams otherOwner = other.owner;
        CheckoutParams baseOwner = base != null ? base.owner : null;
        Sha1Digest nodeCommit = nodeOwner.getCommitId();
        FsPath nodePath = nodeOwner.getPath();
        Sha1Digest otherCommit = otherOwner.getCommitId();
        FsPath otherPath = otherOwner.getPath();
        Sha1Digest baseCommit = baseOwner != null ? baseOwner.getCommitId() : null;
        FsPath basePath = baseOwner != null ? baseOwner.getPath() : null;
        BlameNode nodeTree = blameBuilder.requirePosition(new CheckoutParams(nodeCommit, nodePath));
        BlameNode otherTree = blameBuilder.requirePosition(new CheckoutParams(otherCommit, otherPath));
        // The aligner maps the node's lines to the other parent's lines, using the base's blame
        // when a base exists. A null aligner leaves the node's blame untouched.
        LineAligner aligner = LineAligner.load(nodeTree, otherTree, baseCommit != null ? blameBuilder.requirePosition(new CheckoutParams(baseCommit, basePath)) : null);
        if (aligner == null) {
            return;
        }
        for (int i = 0; i < nodeTree.size(); i++) {
            BlameEntry nodeEntry = nodeTree.getEntry(i);
            RepositoryRef ref = nodeEntry.getCommit();
            // Only lines still blamed on the node's own commit are re-pointed, and they take the
            // origin of the matching line in the other parent. Lines with no mapped counterpart
            // keep their attribution.
            if (ref != null && Objects.equals(ref.getKey(), nodeOwner)) {
                Integer mapped = aligner.mapLine(i);
                if (mapped != null) {
                    BlameEntry otherEntry = Assertions.requireNotNull(otherTree.getEntry(mapped.intValue()));
                    nodeEntry.setOrigin(otherEntry.getOriginatingNode(), otherEntry.getOriginatingNodes(), otherEntry.getOriginatingPreviousFromNode(), otherEntry.getOriginatingPreviousToNode(), otherEntry.getOriginatingPreviousNodes(), otherEntry.getValue());
                }
            }
        }
    }

    // Walks both ancestries, always advancing the side with the higher row, until they meet.
    @Nullable
    private static ChangeNode findMergeBase(ChangeNode node, ChangeNode other) {
        // Each queue stays sorted by descending row, so its head is the side's highest-row node.
        // Since parents have smaller rows, popping the higher head moves that side toward older
        // ancestors until both heads are the same node. For example, heads at rows 10 and 7 pop
        // the 10 first. The result is null once either side runs out.
        List queue = new ArrayList();
        queue.add(node);
        List otherQueue = new ArrayList();
        otherQueue.add(other);
        HashSet visited = new HashSet();
        HashSet otherVisited = new HashSet();
        while (queue.size() > 0 && otherQueue.size() > 0) {
            ChangeNode first = (ChangeNode) queue.getFirst();
            ChangeNode otherFirst = (ChangeNode) otherQueue.getFirst();
            if (first == otherFirst) {
                return first;
            }
            if (first.model.getRow() > otherFirst.model.getRow()) {
                queue.removeFirst();
                enqueueParents(queue, first.entries, visited);
                continue;
            }
            otherQueue.removeFirst();
            enqueueParents(otherQueue, otherFirst.entries, otherVisited);
        }
        log.warn("No merge base found between " + node + " and " + other);
        return null;
    }

    /**
     * The visited set lets a shared ancestor enter a side's queue only once. Parents are inserted
     * at their sorted position rather than appended.
     */
    private static void enqueueParents(List queue, List parents, Set visited) {
        for (ChangeNode parent : (List<ChangeNode>) parents) {
            if (visited.add(parent)) {
                CollectionUtils.insertSorted(queue, parent, reverseTopoOrder, false);
            }
        }
    }

    /**
     * Walks parent links breadth-first from the initial root's node. The set of reached commit ids
     * must equal the set of logged commits, or the strict assertion fails. A null root skips the
     * check.
     */
    private static void checkDisjointHistory(@NotNull Map nodesByCommit, @Nullable CheckoutParams rootRef) {
        if (rootRef == null) {
            return;
        }
        ChangeNode node = Assertions.requireNotNull((ChangeNode) nodesByCommit.get(rootRef.getCommitId()));
        List queue = new ArrayList();
        queue.add(node);
        Set visited = new HashSet();
        while (!queue.isEmpty()) {
            ChangeNode current = (ChangeNode) queue.removeFirst();
            if (!visited.add(current)) {
                continue;
            }
            queue.addAll(current.entries);
        }
        Assertions.assertTrueStrict(((Set) visited.stream().map(entry -> ((ChangeNode) entry).owner.getCommitId()).collect(Collectors.toSet())).equals(nodesByCommit.keySet()), "nonDisjointHistory");
    }
}
