/*
 * Loads pull request review data for a repository and feeds it to a repository view: ref labels,
 * tree items, commit details, file badges, inline line comments and context menus. loadReviews
 * reads notes from the repository session and splits them into pull request notes, notes tied to
 * those, and comment notes. From these it builds a PullRequestIndex, per-commit file comments and
 * threaded per-file line comments, stores them as a RepositoryReviewState in reviewStore, and
 * fires changeListeners. The query, paint and menu methods look that state up through findReview,
 * which yields null when the review license is off or nothing was loaded; they return early in
 * that case. showOutdated is read and written under this object's monitor, and changing it fires
 * viewListeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestReviewProvider implements RepositoryViewContext, ReviewListener {

    /**
     * Shared logger for the pull request debug dump in buildReviews, load errors in loadReviews
     * and the reply-attachment warnings in buildLineComments.
     */
    private static final Logger2 LOG = Log.getLogger(
           "norterex.review");
    /**
     * One root kind serves two uses: collectRefs registers every visible pull request revision
     * under it, and getRefDecoration returns it for reviewAspect.
     */
    private static final RefRootKind PULL_REQUESTS_LABEL =
            RefRootKind.of("Pull Requests", "review-prs://", true);

    /**
     * Cuts comment text from its end in paintCell, so the one-line body fits left of the
     * right-aligned author and date info.
     */
    private final static TextElider TEXT_TRUNCATOR =
            TextElider.endElider;
    /**
     * Read once from the system property "review.comment.showId", defaulting to false. When true,
     * paintCell puts the hex of the comment data's getAuthor() in parentheses before each line
     * comment's text.
     */
    private final static boolean SHOW_COMMIT_IDS =
            SystemProperties.getBoolean("review.comment.showId", false);

    final ReviewProjectContext application;
    private final ReviewStateStore reviewStore;
    private final NodeCacheFactory repositoryRegistry;
    final ActionContext3 workspace;
    private final PullRequestActionProvider commentLayouter;
    /**
     * Single grouping node: save files every pull request item under it, and getRefDecoration
     * recognizes it by identity, not by equals.
     */
    private final NodeRef reviewAspect = new PullRequestsItem();
    /**
     * Fired at the end of each licensed loadReviews call; the listeners come from addListener and
     * onReviewAdded. It is only touched while its own monitor is held.
     */
    private final ChangeNotifier changeListeners = new ChangeNotifier();
    /**
     * Fired by setShowOutdated; the listeners come from onReviewRemoved. It is only touched while
     * its own monitor is held.
     */
    private final ChangeNotifier viewListeners = new ChangeNotifier();
    /**
     * When false, buildReviews drops pull requests that are neither open, draft nor locked, and
     * collectRefs skips every pull request that is not open.
     */
    private boolean showOutdated;
    /**
     * Receives a Revelation when isNamed handles a version link. It is set only through
     * setEventSink.
     */
    private RevelationListener eventSink;

    public PullRequestReviewProvider(
            @NotNull ReviewProjectContext application,
            @NotNull ReviewStateStore reviewStore,
            @NotNull NodeCacheFactory repositoryRegistry,
            @NotNull ActionContext2 workspace,
            @NotNull ActionOptions options) {
        this.application = application;
        this.reviewStore = reviewStore;
        this.repositoryRegistry = repositoryRegistry;
        this.workspace = workspace;
        // Built once here and reused by queueOperation to add pull request actions to the tree
        // menu.
        commentLayouter = new PullRequestActionProvider(
                workspace, options, this.application);
    }

    @Override
    public void collectRefs(
            @NotNull GraphSource data,
            @NotNull NodeRegistry registry) {
        RepoPaths r = data.getRepository();
        // Without loaded state, or without a license, no refs are registered at all.
        RepositoryReviewState state = findReview(r);
        if (state == null) {
            return;
        }
        // The annotations are filled by loadReviews: one entry for each commit of each pull
        // request that exists in the local repository. Entries of any other filter type are
        // skipped below.
        for (Map.Entry<Sha1Digest, BranchFilter> entry : ((Map<Sha1Digest, BranchFilter>) state.getAnnotations()).entrySet()) {
            Sha1Digest revision = entry.getKey();
            BranchFilter filter = entry.getValue();
            if (!(filter instanceof PullRequestCommitFilter)) {
                continue;
            }
            PullRequestCommitFilter context = (PullRequestCommitFilter)filter;
            ReviewPullRequest bundle = context.getReview();
            // A revision counts only when it belongs to the pull request (own or reachable
            // commits) and is also in the state's ids or pending set. pending starts out holding
            // the first local commit of each pull request, and isNamed adds to it.
            if (!isVisibleIn(bundle, revision, state)) {
                continue;
            }
            // Here only the open flag matters. A closed draft is hidden unless showOutdated is
            // set, whereas buildReviews would keep it.
            if (!bundle.isOpen() && !showOutdated) {
                continue;
            }
            Titled location = ReviewLocation.of(bundle);
            registry.register(location, revision, PULL_REQUESTS_LABEL, null);
        }
    }

    @Nullable
    @Override
    public Titled getRefLabel(
            @NotNull RepoPaths paths,
            @NotNull ExtendedRefListener ext) {
        // Only items built by buildReviews have a label. They are labeled by their pull request;
        // every other extension type gets null.
        if (ext instanceof PullRequestReviewItem) {
            PullRequestReviewItem reviewExt = (PullRequestReviewItem)ext;
            ReviewPullRequest bundle = reviewExt.getPullRequest();
            Titled label = ReviewLocation.of(bundle);
            return label;
        }
        return null;
    }

    @Nullable
    @Override
    public RefRootKind getRefDecoration(
            @NotNull RepoPaths data,
            @NotNull NodeRef ref) {
        // Only the grouping node from save is decorated; every other ref gets null.
        if (ref == reviewAspect) {
            return PULL_REQUESTS_LABEL;
        }
        return null;
    }

    @NotNull
    @Override
    public List<? extends ExtendedRefListener> resolve(
            @NotNull RepoPaths paths,
            @NotNull Set<Sha1Digest> inspections,
            @NotNull Repository4 data,
            @NotNull Set<? extends ExtendedRefListener> types) {
        RepositoryReviewState state = findReview(paths);
        if (state == null) {
            return Collections.emptyList();
        }
        List<? extends ExtendedRefListener> list;
        // Holding this object's monitor keeps showOutdated and the item rebuild consistent with a
        // concurrent setShowOutdated. The previous items in types are passed so they can be
        // reused.
        synchronized (this) {
            list = buildReviews(
                    state.getState(),
                    types,
                    state.getLinkCreator(),
                    showOutdated);
        }
        return list;
    }

    public static List<? extends ExtendedRefListener> buildReviews(
            @NotNull PullRequestIndex index,
            @NotNull Set<? extends ExtendedRefListener> types,
            LinkCreator lookup,
            boolean showOutdated) {
        // Indexes the previously shown items by the key of their pull request's first event. Pull
        // requests with the same key get the same item object back instead of a new one. If two
        // old items share a key, the later one in types wins.
        Map<NoteKey, PullRequestReviewItem> map =
                new HashMap<NoteKey, PullRequestReviewItem>();
        for (ExtendedRefListener rend : types) {
            if (rend instanceof PullRequestReviewItem) {
                PullRequestReviewItem ext =
                        (PullRequestReviewItem)rend;
                map.put(ext.getPullRequest().getFirstEventDetail(), ext);
            }
        }
        // A mutable copy, because removeIf below must not change the index's own collection.
        Collection<ReviewPullRequest> values =
                new ArrayList<ReviewPullRequest>(index.getAll(true));
        // A pull request is dropped only when showOutdated is false and it is neither open, draft
        // nor locked. For example, a closed but locked pull request stays, and a closed plain one
        // goes.
        values.removeIf((ReviewPullRequest cbb) ->
                !showOutdated && !cbb.isOpen() && !cbb.isDraft() && !cbb.isLocked());
        // The sort keys in order are: open state (the comparison is negated), draft, locked,
        // outdated and assigned-to-me flags, then natural order of head leaf names, then target
        // leaf names. Author names break the last ties and may be null.
        List<ReviewPullRequest> bundles = CollectionUtils.sortedCopy(values,
                (ReviewPullRequest cbb1, ReviewPullRequest cbb2) -> {
                    int c = -Comparators.compareBooleans(
                            !cbb1.isOpen(), !cbb2.isOpen());
                    if (c != 0) {
                        return c;
                    }
                    c = Comparators.compareBooleans(
                            cbb1.isDraft(), cbb2.isDraft());
                    if (c != 0) {
                        return c;
                    }
                    c = Comparators.compareBooleans(
                            cbb1.isLocked(), cbb2.isLocked());
                    if (c != 0) {
                        return c;
                    }
                    c = Comparators.compareBooleans(
                            cbb1.isOutdated(), cbb2.isOutdated());
                    if (c != 0) {
                        return c;
                    }
                    c = Comparators.compareBooleans(
                            cbb1.isAssignedToMe(), cbb2.isAssignedToMe());
                    if (c != 0) {
                        return c;
                    }
                    c = Comparators.naturalCompare(
                            cbb1.getHead().getLeafName(),
                            cbb2.getHead().getLeafName());
                    if (c != 0) {
                        return c;
                    }
                    c = Comparators.naturalCompare(
                            cbb1.getTarget().getLeafName(),
                            cbb2.getTarget().getLeafName());
                    if (c != 0) {
                        return c;
                    }
                    return Comparators.compareNullable(
                            (Comparable) cbb1.getAuthor().getName(),
                            (Comparable) cbb2.getAuthor().getName());
        	});
        // At debug level, logs one semicolon-separated line per sorted pull request: key, head,
        // target, first event and updater.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Pull requests:");
            for (ReviewPullRequest bundle : bundles) {
                LOG.debug(bundle.getFirstEventDetail() + ";" +
                          bundle.getHead() + ";" +
                          bundle.getTarget() + ";" +
                          bundle.getFirstEvent() + ";" +
                          bundle.getUpdatedBy());
            }
        }
        List<ExtendedRefListener> nodes = new ArrayList<ExtendedRefListener>();
        for (ReviewPullRequest bundle : bundles) {
            // Reuses the old item for this key and points it at the fresh pull request object. An
            // unknown key gets a new item.
            PullRequestReviewItem item = map.get(bundle.getFirstEventDetail());
            if (item == null) {
                item = new PullRequestReviewItem(bundle, lookup);
            } else {
                item.setPullRequest(bundle);
            }
            nodes.add(item);

            List<ReviewEventRenderer> children = new ArrayList<ReviewEventRenderer>();
            // Maps each reviewer entry to the renderer the item already holds, so unchanged
            // reviewers keep their renderer.
            Map<ReviewNoteEntry, ReviewEventRenderer> renderers =
                    new HashMap<ReviewNoteEntry, ReviewEventRenderer>();
            for (ColumnRendererFactory type : (List<ColumnRendererFactory>) item.getItems()) {
                if (type instanceof ReviewEventRenderer) {
                    ReviewEventRenderer renderer = (ReviewEventRenderer)type;
                    renderers.put(renderer.getReview(), renderer);
                }
            }
            for (ReviewNoteEntry review : bundle.getReviewers()) {
                ReviewEventRenderer renderer = renderers.get(review);
                // A renderer is reused only when its collapsed flag still equals the closed state.
                // For example, after an open pull request closes, !isOpen() becomes true, the old
                // renderer still reports false, and a new collapsed one is built. Both branches
                // cast lookup to ReviewLinkCreator, so callers must pass that type, as loadReviews
                // does.
                if (renderer == null ||
                        renderer.isCollapsed() != !bundle.isOpen()) {
                    renderer = new ReviewEventRenderer(
                            review, !bundle.isOpen(), (ReviewLinkCreator) lookup);
                } else {
                    renderer.setRenderer((ReviewLinkCreator) lookup);
                }
                children.add(renderer);
            }
            // The children are replaced with exactly the current reviewers, in getReviewers order,
            // so renderers of reviewers no longer listed are dropped.
            item.replaceItems(children);
        }
        return nodes;
    }

    @Override
    public void selectItem(@NotNull BranchContent tree) {
        // Empties the child list of every node in the tree's ref list.
        for (BranchNode qrNode : (List<BranchNode>) tree.getRefList()) {
            qrNode.replaceItems(Collections.<ExtendedRefListener>emptyList());
        }
    }

    @Override
    public void save(
            @NotNull RepoPaths paths,
            @NotNull List<? extends ExtendedRefListener> listeners,
            @NotNull RefMultimap ui) {
        RepositoryReviewState review = findReview(paths);
        if (review == null) {
            return;
        }
        // Entries that are not pull request items are ignored. Each pull request item goes under
        // the single reviewAspect node, whatever its pull request is.
        for (ExtendedRefListener reviewExt : listeners) {
            if (!(reviewExt instanceof PullRequestReviewItem)) {
                continue;
            }
            ui.addCommit(reviewAspect, reviewExt);
        }
    }

    @Nullable
    @Override
    public BranchTreeNode lookup(
            @NotNull RepoPaths data,
            @NotNull ColumnRendererFactory renderer,
            @NotNull Set<BranchNode> nodes,
            @NotNull Set<BranchTreeNode> files) {
        // This provider never maps renderers to tree nodes.
        return null;
    }

    @NotNull
    @Override
    public List<CommentRow> getComments(@NotNull RepoPaths paths) {
        RepositoryReviewState state = findReview(paths);
        if (state == null) {
            return Collections.emptyList();
        }
        // The result lists all file comments first, commit by commit, followed by all line
        // comments, grouped by commit and then by path. The map's iteration order decides the
        // order of the commits.
        Map<Sha1Digest, List<ReviewFileComment>> threads =
                state.getIndex();
        CommentIndex comments = state.getStore();
        List<CommentRow> nodes =
                new ArrayList<CommentRow>();
        for (Sha1Digest commitId : threads.keySet()) {
            nodes.addAll(threads.get(commitId));
        }
        for (Sha1Digest commitId : (Set<Sha1Digest>) comments.allKeys()) {
            for (FsPath path : (Set<FsPath>) comments.keysFor(commitId)) {
                nodes.addAll(comments.copyListFor(commitId, path));
            }
        }
        return nodes;
    }

    @NotNull
    @Override
    public List<? extends CommitRenderer> getBadges(
            @NotNull RepoPaths data,
            @NotNull Sha1Digest revision) {
        RepositoryReviewState state = findReview(data);
        if (state == null) {
            return Collections.emptyList();
        }
        // A mutable copy of the commit's file comment threads, because a section may be appended
        // below.
        List<CommitRenderer> sections = new ArrayList<>(
                getThreadsFor(revision, state));
        List<ReviewLineComment> comments =
                getFileItems(data, revision);
        // All line comments of this revision, across every path, are wrapped into one extra
        // section. The section is added only when at least one exists.
        if (comments.size() > 0) {
            AdditionalLineCommentsSection section =
                    new AdditionalLineCommentsSection(new ArrayList<JumpTarget>(comments));
            sections.add(section);
        }
        return sections;
    }

    @Override
    public synchronized void paint(
            @NotNull RepoPaths paths,
            @NotNull Sha1Digest id,
            @NotNull StyledTextSink model) {
        // This method and findReview share this object's monitor, so the state looked up here is
        // not swapped by a showOutdated change halfway through painting.
        RepositoryReviewState state = findReview(paths);
        if (state == null) {
            return;
        }
        PullRequestIndex index = state.getState();
        LinkCreator lookup = state.getLinkCreator();
        // Each pull request that holds this commit as its own or a reachable commit gets its
        // header with versions first, then its reviewer entries.
        for (ReviewPullRequest bundle : getBundlesFor(id, index)) {
            renderReviewHeader(paths, bundle, model, id, lookup);
            for (ReviewNoteEntry entry : bundle.getReviewers()) {
                model.setIndex(2);
                renderEntry(entry, model, lookup);
            }
        }

        // After the pull request sections, the commit's file comments are painted. If there are
        // none, painting stops here.
        List<ReviewFileComment> comments =
                getThreadsFor(id, state);
        if (comments.isEmpty()) {
            return;
        }
        for (CommentRow comment : comments)
        {
            model.setIndex(2);
            // Paints the comment header inside the header colours and reports whether the comment
            // has body text. Only then is the body written, at index 1.
            boolean hasText = CommentUtils.paintWithClip(
                    comment, model,
                    application.getReviewSettings().getDateFormat(),
                    com.miratra.norterex.R.COMMENT_HEADER_BACKGROUND,
                    com.miratra.norterex.R.COMMENT_HEADER_FOREGROUND);
            if (hasText)
            {
                model.setIndex(1);
                comment.writeContent(model);
            }
        }
    }

    @NotNull
    public List<ReviewLineComment> getFileItems(
            @NotNull RepoPaths paths,
            @NotNull Sha1Digest id) {
        // Repeats the state lookup so it can also be called on its own. The result is empty
        // without state.
        RepositoryReviewState state = findReview(paths);
        if (state == null) {
            return Collections.emptyList();
        }
        return getCommentsFor(id, state);
    }

    @Nullable
    @Override
    public String getDescription(
            @NotNull RepoPaths data,
            @NotNull CommentRow node) {
        RepositoryReviewState state = findReview(data);
        if (state == null) {
            return null;
        }
        if (node instanceof ReviewComment) {
            ReviewComment comment = (ReviewComment)node;
            // Describes a review comment by the name of the person in its content. Other rows, or
            // a missing state, give null.
            return comment.getContext().getContent().getName();
        }
        return null;
    }

    @Override
    public boolean canView(
            @NotNull RepoPaths paths,
            @NotNull Sha1Digest id) {
        // Depends only on loaded state and license; the commit id is not consulted.
        RepositoryReviewState state = findReview(paths);
        return (state != null);
    }

    @Override
    public boolean canMark(
            @NotNull RepoPaths paths,
            @NotNull Sha1Digest id) {
        RepositoryReviewState state = findReview(paths);
        if (state == null) {
            return false;
        }
        // Besides answering true, this opens the add-comment dialog for the whole commit, since
        // path and line are null.
        addComment(id, null, null, paths);
        return true;
    }

    @NotNull
    @Override
    public List<? extends Action> findRelated(
            @NotNull RepoPaths paths,
            @NotNull CommitNode commit) {
        RepositoryReviewState state = findReview(paths);
        if (state == null) {
            return Collections.emptyList();
        }
        // The add-comment action needs repository info from the node cache, so without a cache no
        // action is offered.
        RepositoryLog registry = repositoryRegistry.getNodeCacheFor(paths);
        if (registry == null) {
            return Collections.emptyList();
        }
        // The commit node must carry an id; requireNotNull fails otherwise.
        Sha1Digest id = Assertions.requireNotNull(
                commit.getCommitId());
        List<? extends Action> list = Collections.singletonList(
                createAddCommentAction(id, null, null, registry));
        return list;
    }

    @Override
    public boolean deleteAll(
            @NotNull RepoPaths data,
            @NotNull List<? extends CommentRow> nodes) {
        RepositoryReviewState state = findReview(data);
        if (state == null) {
            return false;
        }
        List<ReviewComment> comments = new ArrayList<ReviewComment>();
        // Rows that are not review comments are silently skipped.
        for (CommentRow node : nodes) {
            if (node instanceof ReviewComment) {
                ReviewComment comment = (ReviewComment)node;
                comments.add(comment);
            }
        }
        // The result is true whenever state exists, even if no row was a review comment and
        // nothing was submitted.
        if (comments.isEmpty()) {
            return true;
        }
        deleteComments(data, comments);
        return true;
    }

    @Override
    public boolean edit(
            @NotNull RepoPaths data,
            @NotNull CommentRow node) {
        RepositoryReviewState state = findReview(data);
        if (state == null) {
            return false;
        }
        // Only review comments can be edited. For them the edit dialog is opened and true is
        // returned.
        if (node instanceof ReviewComment) {
            ReviewComment comment = (ReviewComment)node;
            editComment(data, comment);
            return true;
        }
        return false;
    }

    @Override
    public boolean canReply(
            @NotNull RepoPaths data,
            @NotNull CommentRow node) {
        RepositoryReviewState state = findReview(data);
        if (state == null) {
            return false;
        }
        return node instanceof ReviewComment;
    }

    @Override
    public boolean reply(
            @NotNull RepoPaths data,
            @NotNull CommentRow node) {
        // canReply has already checked that the row is a ReviewComment, so the cast below holds.
        if (!canReply(data, node)) {
            return false;
        }
        ReviewComment comment = (ReviewComment)node;
        replyToComment(data, comment);
        return true;
    }

    @Override
    public void addListener(@NotNull ChangeListener2 listener) {
        // The wrapper reports this provider as the source instead of the notifier's argument. It
        // joins changeListeners, which fire after loadReviews.
        addChangeListener(source -> listener.notifyChanged(this));
    }

    @Override
    public void setHandler(@NotNull ChangeListener2 listener) {
    }

    @NotNull
    @Override
    public List<? extends TextSegment> getRefBadges(
            @NotNull ChangeStatusInfo fileSpec,
            @NotNull CompareSide side) {
        RepositoryReviewState state = findReview(fileSpec.getRepo());
        if (state == null) {
            return Collections.emptyList();
        }
        // A file spec without a source revision has no comments to show.
        ChangeRef ref = fileSpec.getSource();
        if (ref == null) {
            return Collections.emptyList();
        }
        // The badges are the line comments stored for this revision and file path.
        List<? extends TextSegment> list = state.getStore()
                .copyListFor(ref.getRevision(), fileSpec.getRef());
        return list;
    }

    @Override
    public boolean prepareRevelation(
            @NotNull SourceSelection selection,
            @NotNull TextSegment segment,
            @NotNull MenuBuilder menu) {
        if (findReview(selection.getSource()) == null) {
            return false;
        }
        // Only line comments get a menu: Reply, always enabled; a separator; Edit, enabled only
        // for editable comments; and Delete.
        if (segment instanceof ReviewLineComment) {
            ReviewLineComment comment = (ReviewLineComment)segment;
            menu.add(withFlag(new ReplyCommentAction(
                    this, UiStrings.ellipsize("Reply"), selection, comment), true));
            menu.markSeparatorNeeded();
            menu.add(withFlag(new EditCommentAction(
                    this, UiStrings.ellipsize("Edit Comment"), selection, comment),
                    comment.isEditable()));
            menu.add(new DeleteCommentAction(
                    this, UiStrings.ellipsize("Delete Comment"), comment, selection));
            return true;
        }
        return false;
    }

    @Override
    public boolean paintRevelation(
            @NotNull SourceSelection selection,
            @NotNull Object target,
            int line,
            int column,
            @NotNull MenuBuilder menu,
            boolean preview) {
        if (findReview(selection.getSource()) == null) {
            return false;
        }
        // Both the loaded state and a node cache are needed; the cache supplies the repository for
        // the action.
        RepositoryLog registry = repositoryRegistry.getNodeCacheFor(selection.getSource());
        if (registry == null) {
            return false;
        }
        // target is assumed to be a ChangeStatusInfo; any other type fails the cast.
        ChangeStatusInfo fileSpec = (ChangeStatusInfo)target;
        ChangeRef ref = fileSpec.getSource();
        if (ref == null) {
            return false;
        }
        Sha1Digest revision = ref.getRevision();
        FsPath path = fileSpec.getRef();
        Log.getLogger("norterex.hostingprovider").debug("Distributed Reviews addPreviewCreateAction");
        // The clicked line is boxed so the action targets this file and line instead of the whole
        // commit.
        menu.add(createAddCommentAction(revision, path, Integer.valueOf(line), registry));
        return true;
    }

    @Override
    public boolean paintCell(
            @NotNull RepoPaths paths,
            int x,
            int y,
            int width,
            TextSegment segment,
            GC gc,
            ColorTheme colors) {
        if (findReview(paths) == null) {
            return false;
        }
        if (segment instanceof ReviewLineComment) {
            ReviewLineComment comment = (ReviewLineComment)segment;
            ReviewCommentData data = comment.getContext();
            // isStageAllowed mirrors the isAuthoredBy result, as the reuse check in
            // buildLineComments shows. Comments of the current user therefore get the local
            // foreground colour.
            Color color = colors.getColor(comment.isStageAllowed()
                    ? "comment.textLocalForeground"
                    : "comment.textForeground");
            StringBuilder builder = new StringBuilder();
            if (SHOW_COMMIT_IDS) {
                builder.append("(");
                builder.append(data.getAuthor().toHexString());
                builder.append(") ");
            }
            // The body is flattened to one line: newlines are normalized, then each one becomes a
            // space.
            builder.append(StringUtils.normalizeNewlines(data.getBody()).replace("\n", " "));
            // The right-side info is the author name and the formatted date. When getQuotedContent
            // is present, ", last updated by" with that person's name and date is added.
            String info = data.getContent().getName() + " at " +
                    application.getReviewSettings().getDateFormat()
                            .format(data.getContent().getWhen());
            PersonIdent2 editor = data.getQuotedContent();
            if (editor != null) {
                info = info + ", last updated by " + editor.getName() + " at " +
                        application.getReviewSettings().getDateFormat()
                                .format(editor.getWhen());
            }
            int infoWidth = gc.textExtent(info).x;
            // The text may use the width left after the info, minus a 20 pixel gap. For example,
            // width 600 and info width 180 leave 400 pixels for the elided body.
            String text = TEXT_TRUNCATOR.elide(
                    builder.toString(), width - infoWidth - 20, gc);
            gc.setForeground(color);
            // replies are indented below their parent comment
            int textX = x + getNestingDepth(comment);
            gc.drawString(text, textX, y, true);
            // The info is right-aligned: it starts infoWidth pixels before the cell's right edge.
            gc.drawString(info, x + width - infoWidth, y, true);
            // Comments of the current user get a line through the middle of the drawn text, at
            // half the text height.
            if (comment.isStageAllowed()) {
                Point extent = gc.textExtent(text);
                int textWidth = extent.x;
                int lineY = y + extent.y / 2;
                gc.drawLine(textX, lineY, textX + textWidth, lineY);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isRevealable(
            @NotNull SourceSelection selection,
            @NotNull TextSegment segment) {
        if (findReview(selection.getSource()) == null) {
            return false;
        }
        if (segment instanceof ReviewLineComment) {
            ReviewLineComment comment = (ReviewLineComment)segment;
            // Editable comments open the edit dialog; any other comment opens a reply dialog.
            // Either way the segment counts as handled.
            if (comment.isEditable()) {
                editComment(selection.getSource(), comment);
            } else {
                replyToComment(selection.getSource(), comment);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isSelectable(
            @NotNull RepoPaths paths,
            @NotNull CompareSide side) {
        // Only the right side of a compare accepts selections, and only when review state exists.
        return side == CompareSide.RIGHT && findReview(paths) != null;
    }

    @Override
    public String describe(@NotNull RepoPaths paths) {
        return "Pull Request";
    }

    @Override
    public boolean isEnabledFor(@NotNull RepoPaths paths) {
        return findReview(paths) != null;
    }

    @Override
    public boolean canCreate(
            @NotNull RepoPaths paths,
            @NotNull CommitRef3 ref,
            @Nullable CommitRef3 trackedRef) {
        if (findReview(paths) == null) {
            return false;
        }
        // Pull requests can only start from branch refs.
        return ref.isBranch();
    }

    @Override
    public boolean isAllowed(
            @NotNull SourceSelection selection,
            @NotNull CommitRef3 ref,
            @Nullable CommitRef3 trackedRef) {
        if (findReview(selection.getSource()) == null) {
            return false;
        }
        // The tracked ref, when present, is used in place of the selected ref. The create action
        // is started right here, before true is returned.
        PullRequestCreateAction.createPullRequest(selection.getSource(),
                trackedRef != null ? trackedRef : ref,
                workspace, application);
        return true;
    }

    @Override
    public void queueOperation(
            @NotNull SourceSelection selection,
            @NotNull List nodes,
            @NotNull TreeNavigator menu,
            @NotNull ActionRegistry host) {
        // Unlike most entry points, this one does not check the license or review state; it only
        // needs a node cache.
        RepositoryLog registry = repositoryRegistry.getNodeCacheFor(selection.getSource());
        if (registry == null) {
            return;
        }
        commentLayouter.addActions(nodes, menu,
                registry.getState().getRepository(), host);
    }

    @Nullable
    @Override
    public List<? extends Action> findItems(
            @NotNull SourceSelection selection,
            @NotNull CommitNode commit) {
        return null;
    }

    @Nullable
    @Override
    public String getCommitUrl(
            @NotNull RepositoryInfo config,
            @NotNull CommitNode node,
            @NotNull Set actionFlags) {
        return null;
    }

    @Override
    public boolean isNamed(
            @NotNull RepoPaths data,
            @NotNull String url) {
        RepositoryReviewState state = findReview(data);
        if (state == null) {
            return false;
        }
        // Handles the version links written by renderReviewHeader, which have the form prefix,
        // then the pull request key, ";", and the commit hex.
        String prefix = "norterex://selectPullRequestVersion?";
        if (url.startsWith(prefix)) {
            List<String> args = StringUtils.split(
                    url.substring(prefix.length()), ";", false);
            // Two parts are expected after the prefix: the note key first, then the commit id.
            NoteKey id = NoteKey.parse(args.getFirst());
            Sha1Digest objectId = ObjectIds.parseId(args.get(1));
            PullRequestIndex index = state.getState();
            ReviewPullRequest bundle = null;
            if (id != null) {
                bundle = index.findByRef(id, true);
            }
            if (bundle != null) {
                // The commit is marked pending so isVisibleIn lets collectRefs show it, and then
                // eventSink is asked to select it. eventSink must have been set by then.
                state.addPending(objectId);
                eventSink.onRevealed(
                        new Revelation(objectId, null, RefSelectionMode.SET));
            }
            // Any URL with the prefix counts as handled, even when no pull request matches the
            // key.
            return true;
        }
        return false;
    }

    @Override
    public boolean isReviewable(
            @NotNull RepoPaths paths) {
        return findReview(paths) != null;
    }

    @Override
    public void onReviewAdded(
            ChangeListener2 listener) {
        // Listeners registered here fire on each licensed loadReviews.
        addChangeListener(source -> listener.notifyChanged(this));
    }

    @Override
    public void onReviewRemoved(
            ChangeListener2 listener) {
        // Listeners registered here join viewListeners, which fire on setShowOutdated.
        addViewListener(source -> listener.notifyChanged(this));
    }

    public final boolean applySelection(
            @NotNull CommitGraph graph, boolean unpacked) {
        SourceSelection selection = SourceSelection.of(
                    graph.getRepository(),
                    graph.getRepository().getGitRepo());
        // Reads reviewStore directly, without findReview's license check. Annotations go onto the
        // graph only when it is unpacked and state exists.
        RepositoryReviewState state = reviewStore.findState(selection.getSource());
        if (unpacked && state != null) {
            state.applyAnnotations(graph);
        }
        return unpacked;
    }

    public boolean loadReviews(
			@NotNull GraphSource in,
			@NotNull Repository6 tr,
			boolean log,
			boolean fetch) throws SourceException, RepositoryException {
        // Without a license nothing is loaded, the state is left as it is, and no listeners fire.
        if (!application.getReviewLicense().isReviewLicensed()) {
            return false;
        }
        GitRepository s = tr
                .getHandle();
        CommitRefs refs = ClientSession.getCommitRefs(s);
        // The non-short-circuit & still gives true only when a fetch was asked for and the session
        // has commit refs.
        boolean pulled = fetch & (refs != null);
        if (refs != null) {
            // Filled by the loop further down with the first local commit of each pull request; it
            // is handed to the new state as its pending set.
            Set<Sha1Digest> pending = 
                    new HashSet<Sha1Digest>();
            try {
                PersonIdent2 creator =
                        tr.getConfigInfo();
                Collection<NoteEntry> notes =
                        ClientSession.queryNotes(null,
                                               null, null,
                                               Collections.<String>emptySet(),
                                               null, s);
                ReviewUserList users =
                        ReviewUserList.fromSession(s);
                ReviewLinkCreator lookup =
                        new ReviewLinkCreator(users);
                // Each graph target ref is paired with the commit it points to;
                // PullRequestIndex.build receives these heads.
                Set<HeadInfoImpl> heads =
                        new HashSet<HeadInfoImpl>();
                Map<CommitRef3, Sha1Digest> headRefs =
                        in.getTargets();
                for (CommitRef3 ref : headRefs.keySet()) {
                    heads.add(new HeadInfoImpl(
                            headRefs.get(ref), ref));
                }
                Set<NoteEntry> related =
                        new HashSet<NoteEntry>();
                // Order matters. extractResolved removes pull request notes from notes, then
                // extractOrphans removes notes tied to those keys. Only what remains is parsed as
                // comments by mapByKey.
                related.addAll(extractResolved(notes));
                related.addAll(extractOrphans(notes,
                                              related));
                PullRequestIndex allowed =
                        PullRequestIndex.build(
                                related, creator,
                                heads,
                                s);
                RepositoryReviewState state =
                        reviewStore.findState(in.getRepository());
                // Comment data from the previous load lets mapByKey skip parsing for unchanged
                // notes. The first load starts with an empty map.
                Map<NoteKey, ReviewCommentData> extras =
                        (state != null) ? state.getExtras()
                                : new HashMap<NoteKey, ReviewCommentData>();
                Map<NoteKey, ReviewCommentData> data =
                        mapByKey(notes, extras);
                Map<Sha1Digest, List<ReviewFileComment>> fileComments =
                        buildCommentMap(
                                data.values(),
                                users, creator, lookup);
                // The previous line comment index is passed so that comment objects whose flags
                // did not change are reused.
                CommentIndex lineComments =
                        buildLineComments(
                                data.values(),
                                users, creator, lookup,
                                (state != null) ? state.getStore() : null);
                state = new RepositoryReviewState(allowed,
                                                        pending,
                                                        fileComments,
                                                        lineComments,
                                                        lookup, data);
                for (ReviewPullRequest bundle :
                        allowed.getAll(true)) {
                    // Commits are walked own commits first, then reachable ones. Commits missing
                    // from the local repository are skipped and get no annotation, and only the
                    // first local one is added to pending.
                    boolean isInitial = true;
                    for (Sha1Digest id : CollectionUtils.concat(
                            bundle.getCommits(),
                            bundle.getReachableCommits())) {
                        if (!tr.hasObject(id)) {
                            continue;
                        }
                        if (isInitial) {
                            isInitial = false;
                            pending.add(id);
                        }
                        Commit2 repository =
                                tr.getCommit(id);
                        PullRequestCommitFilter review =
                                new PullRequestCommitFilter(
                                        bundle, repository);
                        state.putAnnotation(id, review);
                    }
                }
                // The new state replaces the old one only after everything above has succeeded.
                reviewStore.setState(
                        in.getRepository(), state);
            } catch (GitException e) {
                // On a Git failure the old state stays, the error is logged and false is returned.
                // Listeners still fire.
                pulled = false;
                LOG.error(e.getMessage(), e);
            }
        }
        synchronized(changeListeners) {
            changeListeners.fireChanged(this);
        }
        return pulled;
    }

    public synchronized boolean isShowOutdated() {
        return showOutdated;
    }

    public void setShowOutdated(boolean showOutdated) {
        // The field is written under this object's monitor; viewListeners are then fired outside
        // it, under their own lock.
        synchronized(this) {
            this.showOutdated = showOutdated;
        }
        synchronized(viewListeners) {
            viewListeners.fireChanged(this);
        }
    }

    public void setEventSink(RevelationListener eventSink) {
        this.eventSink = eventSink;
    }

    @Nullable
    private synchronized RepositoryReviewState findReview(@NotNull RepoPaths paths) {
        // Returns null when the review license is off or no state was stored for the paths.
        if (!application.getReviewLicense().isReviewLicensed()) {
            return null;
        }
        return reviewStore.findState(paths);
    }

    private void addChangeListener(@NotNull ChangeListener2 listener) {
        synchronized(changeListeners) {
            changeListeners.addListener(listener);
        }
    }

    private void addViewListener(@NotNull ChangeListener2 listener) {
        synchronized(viewListeners) {
            viewListeners.addListener(listener);
        }
    }

    /**
     * A null path and line create a whole-commit comment; with both set, the comment is for that
     * file line.
     */
    private Action createAddCommentAction(
            @NotNull Sha1Digest id,
            @Nullable FsPath path,
            @Nullable Integer line,
            @NotNull RepositoryLog registry) {
        RepositoryInfo repository =
                registry.getState().getRepository();
        return new AddReviewCommentAction(
                this,
                UiStrings.ellipsize("Add Review Comment"),
                id, path, line, repository);
    }

    private void addComment(
            Sha1Digest id,
            @Nullable FsPath path,
            @Nullable Integer line,
            @NotNull RepoPaths paths) {
        // The dialog uses the first column layout of the application repository. The handler
        // receives the commit, line, path and paths, and the dialog then shows with it.
        ShellScope shell = workspace.getShellScope();
        ReviewCommentDialog dialog = ReviewCommentDialog.newAddDialog(
                application.getRepository().getColumnLayout().getFirst(), shell);
        PostReviewCommentHandler act = new PostReviewCommentHandler(
                this, dialog, id, line, path, paths, shell);
        dialog.show(act);
    }

    final void deleteComments(
            RepoPaths data,
            List<? extends CommentRow> nodes) {
        RepositoryLog registry = repositoryRegistry.getNodeCacheFor(data);
        if (registry == null) {
            return;
        }
        // Deletion is not done inline: it runs as a ReviewSyncTask submitted to the command
        // context under the name "Delete Comment".
        ShellScope shell = workspace.getShellScope();
        ReviewSyncTask act = new ReviewSyncTask(this, data, shell, nodes);
        CommandContext op = workspace.getCommandContext();
        op.submit(act,
                new OperationName("Delete Comment"));
    }

    private void editComment(RepoPaths paths, ReviewComment comment) {
        RepositoryLog registry = repositoryRegistry.getNodeCacheFor(paths);
        if (registry == null) {
            return;
        }
        ReviewCommentData context = comment.getContext();
        ShellScope shell = workspace.getShellScope();
        ReviewCommentDialog dialog = ReviewCommentDialog.newEditDialog(
                application.getRepository().getColumnLayout().getFirst(),
                shell);
        // The edit dialog is pre-filled with the current comment body.
        dialog.setText(context.getBody());
        EditReviewCommentHandler act = new EditReviewCommentHandler(
                this, dialog, paths, shell, context);
        dialog.show(act);
    }

    private void replyToComment(
            @NotNull RepoPaths paths,
            ReviewComment comment) {
        RepositoryLog registry = repositoryRegistry.getNodeCacheFor(paths);
        if (registry == null) {
            return;
        }
        ReviewCommentData context = comment.getContext();
        ShellScope shell = workspace.getShellScope();
        ReviewCommentDialog dialog = ReviewCommentDialog.newReplyDialog(
                application.getRepository().getColumnLayout().getFirst(),
                shell);
        // The reply handler gets the data of the comment being answered.
        PostCommentReplyHandler act = new PostCommentReplyHandler(
                this, dialog, paths, shell, context);
        dialog.show(act);
    }

    private void renderReviewHeader(
            @NotNull RepoPaths paths,
            @NotNull ReviewPullRequest bundle,
            @NotNull StyledTextSink model,
            @NotNull Sha1Digest current,
            @NotNull LinkCreator lookup) {
        RepositoryReviewState state = findReview(paths);
        if (state == null) {
            return;
        }
        RepositoryLog registry = repositoryRegistry.getNodeCacheFor(paths);
        if (registry == null) {
            return;
        }
        // The header line is written inside the header clip colours, and the previous background
        // is restored afterwards.
        model.setIndex(2);
        ColorValue oldBg = CommentUtils.enterClip(model,
                com.miratra.norterex.R.COMMENT_HEADER_BACKGROUND,
                com.miratra.norterex.R.COMMENT_HEADER_FOREGROUND);
        model.getLogger("Pull request from ");
        model.getLogger(bundle.getHead().getNameWithoutRemote());
        model.getLogger(" to ");
        model.getLogger(bundle.getTarget().getNameWithoutRemote());
        model.getLogger(" ('");
        model.getLogger(bundle.getFirstEventDetail().toHexString());
        model.getLogger("')");
        CommentUtils.restoreClip(model, oldBg);
        model.setLineBackground(null);
        model.setIndex(1);
        // The pull request description, the first event's message, is rendered as markdown below
        // the header.
        MarkdownRenderer.render(bundle.getFirstEvent().getMessage()
                .getContent(), model, lookup);

        Map<Sha1Digest, BranchFilter> nodes = state.getAnnotations();
        List<Sha1Digest> unknown = new ArrayList<Sha1Digest>();
        List<PullRequestCommitFilter> known = new ArrayList<PullRequestCommitFilter>();
        // Own commits that carry a pull request annotation count as known versions. The others
        // were not pulled and are listed as unknown.
        for (Sha1Digest revision : bundle.getCommits()) {
            BranchFilter node = nodes.get(revision);
            if (!(node instanceof PullRequestCommitFilter)) {
                unknown.add(revision);
                continue;
            }
            known.add((PullRequestCommitFilter)node);
        }
        // Reachable commits are considered only when they have file or line comments.
        for (Sha1Digest revision : bundle.getReachableCommits()) {
            if (!hasAnyVersionComment(revision, state)) {
                continue;
            }
            BranchFilter node = nodes.get(revision);
            if (node instanceof PullRequestCommitFilter) {
                known.add((PullRequestCommitFilter)node);
                continue;
            }
            unknown.add(revision);
        }
        // Known versions are ordered by committer date, and null dates are allowed.
        known.sort((PullRequestCommitFilter ctx1, PullRequestCommitFilter ctx2) -> {
            return Comparators.compareNullable(
                    ctx1.getRepository().getCommitterDate(),
                    ctx2.getRepository().getCommitterDate());
        });
        // The versions section is skipped when there is at most one known version and no unknown
        // one, for example a pull request with a single local commit.
        if (known.size() <= 1 &&
            unknown.isEmpty()) {
            return;
        }
        model.setIndex(2);
        model.getLogger("Versions");
        ColorValue c = new ColorValue(
                "table.auxiliary.foregroundDark");
        for (PullRequestCommitFilter ctx : known) {
            Commit2 repository = ctx.getRepository();
            Sha1Digest sha1 = Assertions.requireNotNull(
                    repository.getId());
            model.setIndex(1);
            // Each version line starts with a bullet and a space.
            model.getLogger("" + ((char)0x2022) +
                             ((char)0x20));
            // The commit being shown is plain text. Every other version becomes a link in the
            // format isNamed parses.
            if (Objects.equals(sha1, current)) {
                model.getLogger(ObjectIds.toShortString(sha1));
            } else {
                String linkTarget = "norterex://selectPullRequestVersion?" +
                        bundle.getFirstEventDetail() + ";" + sha1.toHexString();
                model.setPair(ObjectIds.toShortString(sha1), linkTarget);
            }
            Date time = repository.getAuthorDate();
            if (time != null) {
                model.setValue(" from ", c);
                model.getLogger(
                        application.getReviewSettings().getDateFormat()
                                .format(time));
            }
            model.setValue(" by ", c);
            String name = repository.getAuthorName();
            String email = repository.getAuthorEmail();
            // Name and email give a mailto link on the name; email alone is linked as itself; a
            // name alone is plain text; with neither, "<unknown>" is shown.
            if ((name != null) &&
                (email != null)) {
                model.setPair(name, "norterex://mailto?" + email);
            } else if (email != null) {
                model.setPair(email, "norterex://mailto?" + email);
            } else if (name != null) {
                model.getLogger(name);
            } else {
                model.getLogger("<unknown>");
            }
        }
        // Unknown revisions show only their short id, with a hint to pull the head branch.
        for (Sha1Digest revision : unknown) {
            model.setIndex(1);
            model.getLogger("" + ((char)0x2022) +
                             ((char)0x20));
            model.getLogger(ObjectIds.toShortString(revision));
            model.setValue(" (not yet pulled or not present anymore, " +
                    "try pulling branch ", c);
            model.getLogger(bundle.getHead().getNameWithoutRemote());
            model.setValue(")", c);
        }
    }

    private void renderEntry(
            @NotNull ReviewNoteEntry entry,
            @NotNull StyledTextSink model,
            @NotNull LinkCreator lookup) {
        // The entry header uses the header background, which is reset before the text from
        // getRefName is rendered as markdown.
        model.setLineBackground(com.miratra.norterex.R.COMMENT_HEADER_BACKGROUND);
        ReviewEventRenderer.writeHeader(entry, model,
                application.getReviewContextProvider());
        model.setLineBackground(null);
        model.setIndex(1);
        MarkdownRenderer.render(entry.getRefName(), model,
                lookup);
    }

    @NotNull
    private static Map<NoteKey, ReviewCommentData> mapByKey(
            @NotNull Collection<NoteEntry> notes,
            @NotNull Map<NoteKey,ReviewCommentData> extras) {
        Map<NoteKey, ReviewCommentData> data =
                new HashMap<NoteKey, ReviewCommentData>();
        for (NoteEntry note : notes) {
            NoteKey key = note.getKey();
            // Note keys must be unique across notes; the assertion checks this before any entry is
            // added.
            Assertions.check(!data.containsKey(key));
            ReviewCommentData comment = extras.get(key);
            // Cached data is reused only when its message equals the current note; otherwise the
            // note is parsed again. Notes that parse to null are dropped.
            if ((comment == null) ||
                    !Objects.equals(comment.getMessage(), note)) {
                comment = ReviewCommentData.parse(note);
            }
            if (comment != null) {
                data.put(key, comment);
            }
        }
        return data;
    }

    private static boolean isVisibleIn(
            @NotNull ReviewPullRequest bundle,
            @NotNull Sha1Digest revision,
            @NotNull RepositoryReviewState state) {
        // A revision outside the pull request's own and reachable commits is never visible.
        if (!bundle.getCommits().contains(revision) &&
            !bundle.getReachableCommits().contains(revision)) {
            return false;
        }
        return state.getIds().contains(revision) ||
               state.getPending().contains(revision);
    }

    @NotNull
    private static List<ReviewLineComment> getCommentsFor(
            @NotNull Sha1Digest id,
            @NotNull RepositoryReviewState state) {
        CommentIndex comments = state.getStore();
        List<ReviewLineComment> result =
                new ArrayList<ReviewLineComment>();
        // Gathers line comments of every path for this commit, in the order keysFor yields the
        // paths.
        for (FsPath path : (Set<FsPath>) comments.keysFor(id)) {
            result.addAll(comments.copyListFor(id, path));
        }
        return result;
    }

    @NotNull
    private static List<ReviewFileComment> getThreadsFor(
            @NotNull Sha1Digest id,
            @NotNull RepositoryReviewState state) {
        Map<Sha1Digest, List<ReviewFileComment>> fileMap =
                state.getIndex();
        List<ReviewFileComment> coll = fileMap.get(id);
        if (coll == null) {
            return Collections.emptyList();
        }
        // Callers get a read-only view. The result is empty when the commit has no file comments.
        return Collections.unmodifiableList(coll);
    }

    /**
     * Sets the enabled state and returns the same action, so it can be used inline when adding
     * menu items.
     */
    private static Action withFlag(Action action, boolean flag) {
        action.setEnabled(flag);
        return action;
    }

    private static boolean hasMatchingAuthor(
            @NotNull String text,
            @Nullable PersonIdent2 identity,
            @Nullable ReviewUserList users) {
        if (identity == null ||
            users == null) {
            return false;
        }
        // True when any user mentioned in the text has the identity's name, or has a login equal
        // to the identity's email. A null identity or user list gives false.
        for (ReviewUser user : (List<ReviewUser>) users.findUsersMentioned(text)) {
            if (Objects.equals(user.getName(), identity.getName()) ||
                Objects.equals(user.getLogin(), identity.getEmail())) {
                return true;
            }
        }
        return false;
    }

    private static Set<NoteEntry> extractResolved(
            @NotNull Collection<NoteEntry> notes) {
        Set<NoteEntry> references = new HashSet<NoteEntry>();
        for (Iterator<NoteEntry> i = notes.iterator(); i.hasNext(); ) {
            NoteEntry note = i.next();
            // Collects every note that parses as pull request info.
            if (PullRequestInfo.tryFrom(note) != null) {
                // The note is removed from the caller's collection, not just copied. Later steps
                // depend on notes no longer holding pull request notes.
                i.remove();
                references.add(note);
            }
        }
        return references;
    }

    private static Set<NoteEntry> extractOrphans(
            @NotNull Collection<NoteEntry> notes,
            @NotNull Set<NoteEntry> resolved) {
        // The keys of the pull request notes; notes that fromNoteIfIn links to one of them are
        // claimed next.
        Set<NoteKey> keys = new HashSet<NoteKey>();
        for (NoteEntry note : resolved) {
            keys.add(note.getKey());
        }
        Set<NoteEntry> orphans = new HashSet<NoteEntry>();
        for (Iterator<NoteEntry> i = notes.iterator(); i.hasNext(); ) {
            NoteEntry note = i.next();
            if (ReviewNote.fromNoteIfIn(note, keys) != null) {
                // Matched notes are removed from the caller's collection as well, for the same
                // reason as in extractResolved.
                i.remove();
                orphans.add(note);
            }
        }
        return orphans;
    }

    @NotNull
    private static Map<Sha1Digest, List<ReviewFileComment>> buildCommentMap(
            @NotNull Collection<ReviewCommentData> items,
            @NotNull ReviewUserList users,
            @Nullable PersonIdent2 creator,
            @NotNull ReviewLinkCreator lookup) {
        Map<Sha1Digest, List<ReviewFileComment>> fileMap =
                new HashMap<>();
        for (ReviewCommentData item : items) {
            // Only items without a thread become file comments. They are grouped by the commit of
            // their reference, which must not be null.
            if (item.getThread() == null) {
                HistoryTarget position = item.getReference();
                Sha1Digest id = Assertions.requireNotNull(
                        position.getCommit());
                List<ReviewFileComment> coll = fileMap.computeIfAbsent(id,
                        (Sha1Digest v) -> new ArrayList<ReviewFileComment>());
                List<String> authors = getAuthorNames(item, users);
                boolean canResolve = isAuthoredBy(item, creator);
                boolean isMe = hasMatchingAuthor(
                        item.getBody(), creator, users);
                // canResolve, the isAuthoredBy result, is passed in two argument positions.
                ReviewFileComment comment = new ReviewFileComment(
                        item, authors, canResolve, isMe, canResolve,
                        lookup);
                coll.add(comment);
            }
        }
        return fileMap;
    }

    @NotNull
    private static CommentIndex buildLineComments(
            @NotNull Collection<ReviewCommentData> items,
            @NotNull ReviewUserList users,
            @Nullable PersonIdent2 creator,
            ReviewLinkCreator lookup,
            @Nullable CommentIndex before) {
        CommentIndex comments = new CommentIndex();
        List<ReviewCommentData> lineItems =
                new ArrayList<ReviewCommentData>();
        for (ReviewCommentData item : items) {
            // Line comments are the items that have both a thread and a position.
            if (item.getThread() != null &&
                    item.getPosition() != null) {
                lineItems.add(item);
            }
        }
        if (lineItems.isEmpty()) {
            return comments;
        }
        MultiMap<NoteKey, ReviewLineComment> dataMap =
                MultiMap.newSetMultimap();
        for (ReviewCommentData item : lineItems) {
            List<String> authors = getAuthorNames(item, users);
            boolean canResolve = isAuthoredBy(item, creator);
            boolean isMe = hasMatchingAuthor(
                    item.getBody(), creator, users);
            // A comment object from the previous index is reused only when both flags still match.
            // If the author match or the mention match changed, a new object is built.
            ReviewLineComment comment = (before != null) ? (ReviewLineComment) before.cache.get(item) : null;
            if ((comment == null) ||
                    (comment.isStageAllowed() != canResolve) ||
                    (comment.isStageSelected() != isMe)) {
                comment = new ReviewLineComment(
                        item, authors, canResolve, isMe, canResolve,
                        lookup);
            }
            // The new index caches each comment object under its data, so the next load can reuse
            // it.
            comments.cache.put(item, comment);
            // Indexed by note key so replies can find their parent. Being a set multimap, the same
            // comment under one key is kept once.
            dataMap.put(item.getMessage().getKey(), comment);
        }
        MultiMap<ReviewLineComment, ReviewLineComment> childMap =
                MultiMap.newSetMultimap();
        for (NoteKey key : dataMap.keys()) {
            Set<ReviewLineComment> srcSet = dataMap.get(key);
            for (ReviewLineComment comment : srcSet) {
                NoteKey parentKey = comment.getContext().getReplyTo();
                // Top-level comments go straight into the list for their commit and path, and the
                // list is re-sorted after each insertion.
                if (parentKey == null) {
                    List<ReviewLineComment> coll = comments.listFor(
                            comment.getCommitId(),
                            Assertions.requireNotNull(comment.getRef()), true);
                    coll = Assertions.requireNotNull(coll);
                    coll.add(comment);
                    coll.sort(LineCommentComparator.INSTANCE);
                    continue;
                }
                Set<ReviewLineComment> parentSet = dataMap.get(parentKey);
                // A reply needs exactly one comment under its parent key. With none or several, a
                // warning is logged and the reply joins no list.
                if (parentSet.size() != 1) {
                    LOG.warn("No unique in-reply-to comment " + parentKey +
                             " for " + comment.getContext().getMessage().getKey() +
                             " not found.");
                    continue;
                }
                ReviewLineComment parentComment = parentSet.iterator().next();
                comment.setParent(parentComment);
                childMap.put(parentComment, comment);
            }
        }

        // Repeated passes put each parent's sorted children right after the parent, once the
        // parent itself is in a list. For example, with A on top, B replying to A and C replying
        // to B, C may have to wait for a later pass that runs after B is placed. The loop ends
        // when a pass inserts nothing or no children remain.
        boolean done = false;
        while (!done &&
               !childMap.isEmpty()) {
            done = true;
            for (ReviewLineComment comment :
                    new HashSet<>(childMap.keys())) {
                List<ReviewLineComment> coll = comments.listFor(
                        comment.getCommitId(),
                        Assertions.requireNotNull(comment.getRef()), true);
                coll = Assertions.requireNotNull(coll);
                int index = coll.indexOf(comment);
                if (index < 0) {
                    continue;
                }
                List<ReviewLineComment> children = CollectionUtils.sortedCopy(
                        childMap.get(comment), LineCommentComparator.INSTANCE);
                childMap.removeAll(comment);
                coll.addAll(index + 1, children);
                done = false;
            }
        }
        // Children whose parent never got into a list are appended to the end of their own list,
        // taking parents in comparator order.
        if (!childMap.isEmpty()) {
            LOG.warn("Some comments could not be attached to their " +
                    "parents -- attaching them to the end of the line now.");
            List<ReviewLineComment> parents = CollectionUtils.sortedCopy(
                    childMap.keys(), LineCommentComparator.INSTANCE);
            for (ReviewLineComment parent : parents) {
                Set<ReviewLineComment> children = childMap.get(parent);
                for (ReviewLineComment child : children) {
                    List<ReviewLineComment> coll = comments.listFor(
                            child.getCommitId(),
                            Assertions.requireNotNull(child.getRef()), true);
                    coll = Assertions.requireNotNull(coll);
                    coll.add(child);
                }
            }
        }
        return comments;
    }

    private static boolean isAuthoredBy(
            @NotNull ReviewCommentData item,
            @Nullable PersonIdent2 creator) {
        if (creator == null) {
            return false;
        }
        String creatorName = creator.getName();
        String creatorEmail = creator.getEmail();
        PersonIdent2 current = item.getContent();
        // The name and the email of the comment's content must both equal the creator's; a null
        // creator never matches.
        return (Objects.equals(current.getName(), creatorName) &&
                Objects.equals(current.getEmail(), creatorEmail));
    }

    private static List<String> getAuthorNames(
            @NotNull ReviewCommentData comment,
            @NotNull ReviewUserList users) {
        List<String> result = new ArrayList<String>();
        // The names come from users mentioned in the comment body.
        for (ReviewUser user : (List<ReviewUser>) users.findUsersMentioned(comment.getBody())) {
            result.add(user.getName());
        }
        return result;
    }

    @NotNull
    private static List<ReviewPullRequest> getBundlesFor(
            @NotNull Sha1Digest id,
            @NotNull PullRequestIndex state) {
        List<ReviewPullRequest> result =
                new ArrayList<ReviewPullRequest>();
        for (ReviewPullRequest bundle : state.getAll(true)) {
            if (bundle.getCommits().contains(id) ||
                bundle.getReachableCommits().contains(id)) {
                result.add(bundle);
            }
        }
        // Pull requests holding the commit are returned in PullRequestComparator order.
        Collections.sort(result, PullRequestComparator.INSTANCE);
        return result;
    }

    private static int getNestingDepth(ReviewLineComment comment) {
        ReviewLineComment parent = comment.getParent();
        if (parent == null) {
            return 0;
        }
        // Each ancestor adds 20 pixels; a reply to a reply is therefore indented by 40.
        return 20 + getNestingDepth(parent);
    }

    private static boolean hasAnyVersionComment(
            Sha1Digest revision,
            @NotNull RepositoryReviewState state) {
        Map<Sha1Digest, List<ReviewFileComment>> versionTexts =
                state.getIndex();
        List<ReviewFileComment> coll = versionTexts.get(revision);
        // A commit counts when it has at least one file comment, or any entry in the line comment
        // store.
        if ((coll != null) &&
            (coll.size() > 0)) {
            return true;
        }
        Set<Sha1Digest> versionLines =
                state.getStore().allKeys();
        return versionLines.contains(revision);
    }

    /**
     * Menu action that opens the add-comment dialog for a commit, optionally for a file and line
     * of it.
     */
    static final class AddReviewCommentAction extends Action {
        /**
         * The provider that opens the add-comment dialog when the action runs.
         */
        private final PullRequestReviewProvider owner;
        private final Sha1Digest id;
        @Nullable
        private final FsPath path;
        /**
         * Null together with path means a whole-commit comment; paintRevelation sets both.
         */
        @Nullable
        private final Integer line;
        private final RepositoryInfo repository;

        AddReviewCommentAction(@NotNull PullRequestReviewProvider owner, @NotNull String text, @NotNull Sha1Digest id, @Nullable FsPath path, @Nullable Integer line, @NotNull RepositoryInfo repository) {
            this.owner = owner;
            this.id = id;
            this.path = path;
            this.line = line;
            this.repository = repository;
            setText(text);
        }

        @Override
        protected void execute() {
            // The stored repository info is passed as the paths argument of addComment.
            owner.addComment(id, path, line, repository);
        }
    }
}
