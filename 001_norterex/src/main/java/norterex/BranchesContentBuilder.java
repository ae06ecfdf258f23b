/*
 * Builds a BranchContent snapshot for the branches view from repository state and hands it to the
 * onReady consumer. create reuses the given builder when it targets the same location and the same
 * collaborators, or makes a new one. It then loads the per-run inputs and calls rebuild, which
 * must run on the display thread. rebuild reuses branch nodes and stash entries from the previous
 * content where they are unchanged, so those objects keep their identity. It also raises or
 * withdraws a many-refs warning through the shared warning holder.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchesContentBuilder
{
    private static final Logger2 log = Log.getLogger("norterex.branches");
    /**
     * Read once when the class initializes, so a later change to the setting is not seen here. The
     * tag limit below, by contrast, is read on every rebuild.
     */
    private static final int performanceRefLimit = new PerformanceWarningLimitProp().getValue();
    private static final IntegerProperty tagLimitProp = new TagLimitProp();
    private final RepoPaths repository;
    @NotNull
    final BranchPanel options;
    private final BranchHistoryProvider refFilter;
    private final NotificationHandler messageSink;
    /**
     * Holds the many-refs notification currently published, or null. ManyRefsWarning clears it
     * when closed.
     */
    final ObjectHolder warningHolder;
    @NotNull
    private final Consumer onReady;
    /**
     * This and the fields down to fullRefresh are per-run inputs that create replaces before every
     * rebuild.
     */
    private BranchStatusInfo source;
    @Nullable
    private BranchContent previous;
    /**
     * commitIds lists the commits to show. commitsById maps ids to Commit2 and is also used to
     * resolve ref targets and HEAD.
     */
    private Set commitIds;
    private Map commitsById;
    /**
     * Elements are StashReflogEntry values, which rebuild turns into the stash rows.
     */
    private Set tags;
    private boolean fullRefresh;
    /**
     * When true, the tag limit is ignored and every tag gets a node. It is only consulted outside
     * fullRefresh.
     */
    boolean showAllRefs;

    public static BranchesContentBuilder create(@NotNull RepoPaths repository, @NotNull BranchPanel options, @NotNull BranchHistoryProvider refFilter, @NotNull NotificationHandler messageSink, @NotNull ObjectHolder warningHolder, @Nullable BranchesContentBuilder builder, @Nullable BranchContent previous, @NotNull Consumer onReady, @NotNull BranchStatusInfo source, @NotNull Set commitIds, @NotNull Map commitsById, @NotNull Set tags, boolean fullRefresh) {
        if (repository == null) {
            throwNotNullViolation(0);
        }
        if (options == null) {
            throwNotNullViolation(1);
        }
        if (refFilter == null) {
            throwNotNullViolation(2);
        }
        if (messageSink == null) {
            throwNotNullViolation(3);
        }
        if (warningHolder == null) {
            throwNotNullViolation(4);
        }
        if (onReady == null) {
            throwNotNullViolation(5);
        }
        if (source == null) {
            throwNotNullViolation(6);
        }
        if (commitIds == null) {
            throwNotNullViolation(7);
        }
        if (commitsById == null) {
            throwNotNullViolation(8);
        }
        if (tags == null) {
            throwNotNullViolation(9);
        }
        // A builder is reused only when it points at the same repository location and holds the
        // identical options, filter, sink, holder and consumer objects. Any difference in these
        // reference comparisons creates a fresh builder.
        if (builder == null || !FilePath.isSameLocation(repository, builder.repository) || options != builder.options || refFilter != builder.refFilter || messageSink != builder.messageSink || warningHolder != builder.warningHolder || onReady != builder.onReady) {
            builder = new BranchesContentBuilder(repository, options, refFilter, messageSink, warningHolder, previous, onReady);
        }
        // These fields are overwritten on every call, whether or not the builder was reused. The
        // previous content set here replaces the one given to the constructor.
        builder.source = source;
        builder.previous = previous;
        builder.commitIds = commitIds;
        builder.commitsById = commitsById;
        builder.tags = tags;
        builder.fullRefresh = fullRefresh;
        builder.rebuild();
        return builder;
    }

    private BranchesContentBuilder(@NotNull RepoPaths repository, @NotNull BranchPanel options, @NotNull BranchHistoryProvider refFilter, @NotNull NotificationHandler messageSink, @NotNull ObjectHolder warningHolder, @Nullable BranchContent previous, @NotNull Consumer onReady) {
        if (repository == null) {
            throwNotNullViolation(10);
        }
        if (options == null) {
            throwNotNullViolation(11);
        }
        if (refFilter == null) {
            throwNotNullViolation(12);
        }
        if (messageSink == null) {
            throwNotNullViolation(13);
        }
        if (warningHolder == null) {
            throwNotNullViolation(14);
        }
        if (onReady == null) {
            throwNotNullViolation(15);
        }
        this.repository = repository;
        this.options = options;
        this.refFilter = refFilter;
        this.messageSink = messageSink;
        this.warningHolder = warningHolder;
        this.previous = previous;
        this.onReady = onReady;
    }

    /**
     * Builds the HEAD node, nodes for the sorted refs, commit entries, stash entries, remotes and
     * filter entries, then passes the new BranchContent to onReady. With fullRefresh set, the ref
     * nodes, stashes and remote list are skipped.
     */
    final void rebuild() {
        DisplayManager.checkSwtThread();

        final List nodes = new ArrayList();
        final Map nodesByRef = new HashMap();
        final Map stashesByRef = new HashMap();
        final Set oldStashes = new HashSet();
        // Index the previous content so unchanged nodes can be reused by ref and stashes by name.
        // Without previous content every node is built fresh.
        if (previous != null) {
            for (Object o : previous.getRefList()) {
                final BranchNode node = (BranchNode) o;
                nodesByRef.put(node.getState(), node);
            }
            for (Object o : previous.getTags()) {
                final StashEntry stash = (StashEntry) o;
                stashesByRef.put(stash.getStash().getName(), stash);
            }
            oldStashes.addAll(previous.getStashes());
        }
        final List stashes = new ArrayList();

        final List commits = new ArrayList();
        final RepoContext4 repository = this.source.getRepository();
        final Set oldRefs = repository.getRefs();
        Set refs = new HashSet(oldRefs);
        // STASH is left out of both the ref count and the ref rows. Stash rows come from the stash
        // set instead.
        refs.remove(CommitRef3.STASH);

        {
            // Example: with the default limit of 50000, 50001 refs (counted after removing STASH)
            // build a new warning, store it in the holder and publish it. This happens on each
            // such rebuild.
            if (refs.size() > performanceRefLimit) {
                log.warn("Repository contains many refs (" + refs.size() + ")");
                final Notification2 message = this.manyRefsWarning(this.repository.getRootPath());
                this.warningHolder.swapValue(message);
                this.messageSink.publish(message);
            } else {
                // Once the count is back within the limit, a warning still held is snoozed with -1
                // and the holder is cleared. A later rebuild therefore finds nothing left to
                // withdraw.
                final Notification2 message = (Notification2) this.warningHolder.getValue();
                if (message != null) {
                    this.messageSink.snooze(message, -1);
                    this.warningHolder.swapValue(null);
                }
            }
        }

        final RemoteConfig config = repository.getGraph();
        List remotes;
        // With fullRefresh the remote list stays empty.
        if (!this.fullRefresh) {
            remotes = RemoteRefUtil.collectRemotes(config);
        } else {
            remotes = new ArrayList();
        }

        // Collects the old-ref side of every branch link of every remote. createEntry flags nodes
        // for these refs as connected.
        final Set connected = new HashSet();
        for (Iterator remoteIterator = config.getRemotes().iterator(); remoteIterator.hasNext(); ) {
            final Remote remote = (Remote) remoteIterator.next();
            for (Object o : config.getBranchesOf(remote)) {
                final RefLink link = (RefLink) o;
                final CommitRef3 base = link.getOldRef();
                if (base != null) {
                    connected.add(base);
                }
            }
        }
        // Commits are ordered by HexIdComparator. Ids missing from commitsById are logged and
        // skipped.
        for (Iterator commitIdIterator = CollectionUtils.sortedCopy(this.commitIds, HexIdComparator.INSTANCE).iterator(); commitIdIterator.hasNext(); ) {
            final Sha1Digest id = (Sha1Digest) commitIdIterator.next();
            final Commit2 commitInfo = (Commit2) this.commitsById.get(id);
            if (commitInfo != null) {
                commits.add(new BranchesCommitEntry(id, commitInfo));
            } else {
                log.warn("Dropping invalid commit '" + id + "'");
            }
        }

        final Repository4 refRepository = repository.getRefStore();
        // At this point refs still contains HEAD, which is removed below. The previous stashes are
        // passed as a read-only view.
        ArrayList entries = new ArrayList(this.refFilter.resolve(this.repository, refs, refRepository, Collections.unmodifiableSet(oldStashes)));

        final CommitRef3 headRef = repository.getHead();
        final Sha1Digest headId = repository.getHeadValue();
        // Without a symbolic HEAD ref the node is keyed as CommitRef3.HEAD itself, so createEntry
        // still sees it as the head.
        final CommitRef3 headRef2;
        if (headRef != null) {
            headRef2 = headRef;
        } else {
            headRef2 = CommitRef3.HEAD;
        }
        // HEAD is removed from refs only when a HEAD id exists, even if its commit is unknown.
        if (headId != null) {
            final Commit2 headInfo = (Commit2) this.commitsById.get(headId);
            if (headInfo != null) {
                // The HEAD node is cached under CommitRef3.HEAD. Its counts are not reset here, so
                // they are the ones createEntry kept.
                final BranchNode node = this.createEntry(headRef2, headId, CommitRef3.HEAD, headInfo, (BranchNode) nodesByRef.get(CommitRef3.HEAD), connected, this.source);
                nodesByRef.put(CommitRef3.HEAD, node);
                nodes.add(node);
            } else {
                log.warn("Dropping invalid HEAD commit '" + headId + "'");
            }
            refs.remove(CommitRef3.HEAD);
        }

        // Read on each rebuild, so a changed tag limit applies the next time.
        final int tagLimit = tagLimitProp.getValue();
        boolean hiddenTags = false;

        if (!this.fullRefresh) {
            int tagCounter = 0;
            final Iterator refIterator = CollectionUtils.sortedCopy(refs, (Comparator<CommitRef3>) (r1, r2) -> FullNameComparator.INSTANCE.compareFullNames(r1, r2)).iterator();
            while (refIterator.hasNext()) {
                final CommitRef3 ref = (CommitRef3) refIterator.next();
                // tagCounter only grows for tags, because && stops at a non-tag. Example with
                // limit 2 and tags a, b, c in name order: c makes the counter 3, is skipped and
                // sets hiddenTags. With showAllRefs set, all three are shown.
                if (ref.isTag() && ++tagCounter > tagLimit && !this.showAllRefs) {
                    hiddenTags = true;
                } else {
                    // A ref whose target is not in commitsById is logged and its cached node
                    // removed.
                    final Sha1Digest id = repository.resolveValue(ref);
                    final Commit2 commitInfo = (Commit2) this.commitsById.get(id);
                    if (commitInfo != null) {
                        final BranchNode node = this.createEntry(headRef2, headId, ref, Assertions.requireNotNull(commitInfo), (BranchNode) nodesByRef.get(ref), connected, this.source);
                        // A null entry drops the ref from the node cache and adds no row.
                        if (node == null) {
                            nodesByRef.remove(ref);
                        } else {
                            nodesByRef.put(ref, node);
                            nodes.add(node);
                            // For branches, counts always come from the current tracking status;
                            // other refs get them cleared. This replaces any counts createEntry
                            // carried over, even on a reused node.
                            if (ref.isBranch()) {
                                final BranchTrackingStatus key = this.source.getStatus(ref);
                                node.setCounts(key != null ? key.getLeftIndex() : null, key != null ? key.getRightIndex() : null);
                            } else {
                                node.setCounts((Integer) null, (Integer) null);
                            }
                            if (ref.isTag()) {
                                node.setTag(repository.getRefDetails(ref));
                            }
                        }
                    } else {
                        log.warn("Dropping invalid commit '" + id + "'");
                        nodesByRef.remove(ref);
                    }
                }
            }
            // Stashes are sorted by name. When a stash equals the stash of the old entry with the
            // same name, the old StashEntry object is kept.
            final Iterator stashIterator = CollectionUtils.sortedCopy(this.tags, Comparator.comparing(StashReflogEntry::getName)).iterator();
            while (stashIterator.hasNext()) {
                final StashReflogEntry stash2 = (StashReflogEntry) stashIterator.next();
                final StashEntry stash = new StashEntry(stash2);
                final StashEntry oldStash = (StashEntry) stashesByRef.get(stash.getStash().getName());
                if (oldStash != null && isSameRef(stash, oldStash)) {
                    stashes.add(oldStash);
                } else {
                    stashes.add(stash);
                }
            }
        }

        // Without a HEAD ref the head state is BranchState2.EMPTY.
        final BranchState2 headState = headRef != null ? this.source.getState().getState(headRef) : BranchState2.EMPTY;
        // A HiddenTagsAction, holding this builder, is attached only when at least one tag was
        // skipped.
        final BranchContent content = new BranchContent(this.repository, nodes, commits, remotes, stashes, entries, config, this.source.getGitFlowConfig(), headState, this.source.getState(), this.source.getOptions(), hiddenTags ? new HiddenTagsAction(this) : null);

            // onReady runs synchronously inside rebuild, still on the display thread.
            this.onReady.accept(content);
    }

    @NotNull
    private Notification2 manyRefsWarning(Path path) {
        // The warning keeps a reference to this builder so that closing it can clear
        // warningHolder.
        return new ManyRefsWarning(this, "performance.manyRefs", PathUtils.getAbsolutePath(path), "Your repository contains many refs which may result in a significant performance loss.", Severity.WARNING, null, true, this.messageSink);
    }

    /**
     * Builds the node for one ref from the current status data. The node is marked head when ref
     * equals headRef, connected when ref is in connected, and at the head commit when its id
     * equals headId. If it is equivalent to the cached node, the old one is returned unchanged.
     * Otherwise the new node takes over the old node's commit index, counts, tag and extra values.
     */
    @Nullable
    private BranchNode createEntry(CommitRef3 headRef, @Nullable Sha1Digest headId, @NotNull CommitRef3 ref, @NotNull Commit2 commit, @Nullable BranchNode oldEntry, Set connected, @NotNull BranchStatusInfo source) {
        if (ref == null) {
            throwNotNullViolation(16);
        }
        if (commit == null) {
            throwNotNullViolation(17);
        }
        if (source == null) {
            throwNotNullViolation(18);
        }
        final Sha1Digest id = commit.getId();
        final RefLink entry = source.getRepository().getRefEntry(ref);
        final CommitRef3 remoteBase = entry != null ? entry.getNewRef() : null;
        final BranchTrackingStatus info = ref.isBranch() ? source.getStatus(ref) : null;
        final BranchStateSnapshot stEntry = source.getMergeInfo(ref);
        final WorktreeLocation location = source.getUpstream(ref);
        final boolean head = Objects.equals(headRef, ref);
        // A head ref that is neither a local branch nor HEAD is only logged; the node is still
        // built.
        if (head && !ref.isBranch() && !ref.isHead()) {
            log.warn("HEAD points to non-local branch " + ref);
        }
        final BranchState2 state = source.getState().getState(ref);
        final BranchNode newEntry = new BranchNode(new HeadInfoImpl(id, ref), commit, remoteBase, info, head, connected.contains(ref), Objects.equals(id, headId), state, stEntry, location);
        if (BranchNode.equivalent(newEntry, oldEntry)) {
            return oldEntry;
        } else {
            if (oldEntry != null) {
                newEntry.setCommitIndex(oldEntry.getCommitIndex());
                newEntry.setCounts(oldEntry.getAhead(), oldEntry.getBehind());
                newEntry.setTag(oldEntry.getTag());
                newEntry.setExtra(oldEntry.getExtra());
            }
            return newEntry;
        }
    }

    /**
     * Deselects every panel item whose name equals "Tags". Only the name is compared.
     */
    private static void hideTags(@NotNull BranchPanel options) {
        if (options == null) {
            throwNotNullViolation(19);
        }

        for (Object o : options.getItemSet()) {
            final NodeRef item = (NodeRef) o;
            if (Objects.equals(item.getName(), "Tags")) {
                options.setItemSelected(item, false);
            }
        }
    }

    /**
     * Two nulls count as the same and a single null as different. Otherwise the stashes are
     * compared with equals.
     */
    private static boolean isSameRef(@Nullable StashEntry ref1, @Nullable StashEntry ref2) {
        if (Comparators.compareNullity(ref1, ref2) != 0) {
            return false;
        } else if (ref1 == null || ref2 == null) {
            return true;
        } else if (!Objects.equals(ref1.getStash(), ref2.getStash())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps a check code to the position of the failing parameter. Codes 0-9 come from create,
     * 10-15 from the constructor, 16-18 from createEntry and 19 from hideTags. Example: code 5 is
     * onReady, the eighth parameter of create, so the message names argument 7.
     */
    private static void throwNotNullViolation(int type) {
        final Object[] args = new Object[1];
        switch (type) {
            case 1:
            case 11:
                args[0] = "1";
                break;
            case 2:
            case 12:
            case 16:
                args[0] = "2";
                break;
            case 3:
            case 13:
            case 17:
                args[0] = "3";
                break;
            case 4:
            case 14:
                args[0] = "4";
                break;
            case 5:
                args[0] = "7";
                break;
            case 6:
                args[0] = "8";
                break;
            case 7:
                args[0] = "9";
                break;
            case 8:
                args[0] = "10";
                break;
            case 9:
                args[0] = "11";
                break;
            case 15:
            case 18:
                args[0] = "6";
                break;
            default:
                args[0] = "0";
        }

        final String message = String.format("Argument %s for @NotNull parameter must not be null", args);

        throw new IllegalArgumentException(message);
    }
}
