package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Node shown in branch browser.
 * </p>
 */
public final class BranchNode extends CommitInfoBase implements RepoContextSource
{
    private static final int maxTagMessageLength = SystemProperties.getInt("branches.tag.maxMessageLength", 0, 1000, 100);
    private static final BooleanProperty classicNumbersProp = new ClassicAheadBehindProp();

    private final HeadInfo ref;
    private final CommitRef3 pushTarget;
    final BranchTrackingStatus tracking;
    private final boolean current;
    private final @NotNull BranchState2 visibility;
    private final @Nullable BranchStateSnapshot basedOn;
    private final @Nullable WorktreeLocation worktree;
    private final boolean showRemoteName;
    private final boolean selectable;

    private @Nullable Integer behind;
    private @Nullable Integer ahead;
    private NodeCache commitIndex;
    private @Nullable SignedCommit tag;
    private @Nullable RefTextSource decoration;

    private @Nullable String prefixText;

    public static boolean equivalent(@Nullable BranchNode olda, @Nullable BranchNode oldb)
    {
        boolean result = Comparators.compareNullity(olda, oldb) == 0;
        if(result && olda != null && oldb != null)
        {
            result = Objects.equals(olda.ref.getHead(), oldb.ref.getHead()) &&
                    Objects.equals(olda.ref.getRef(), oldb.ref.getRef()) &&
                    Objects.equals(olda.tracking, oldb.tracking) &&
                    Objects.equals(olda.pushTarget, oldb.pushTarget) &&
                    olda.current == oldb.current &&
                    olda.showRemoteName == oldb.showRemoteName &&
                    olda.selectable == oldb.selectable &&
                    Objects.equals(olda.basedOn, oldb.basedOn);
        }
        return result;
    }

    public static void appendLocalBranch(@NotNull CommitRef3 localName, @NotNull ValueSink outBuilder)
    {
        if(localName.isBranch())
        {
            outBuilder.setIndex(1);
            Tooltip.writeLabel("Local Branch", outBuilder);
            outBuilder.getLogger(localName.getDisplayName());
        }
    }

    public static void appendTrackedBranch(@NotNull CommitRef3 localName, @Nullable CommitRef3 trackedBranch, @Nullable CommitRef3 pushTarget, @NotNull ValueSink outBuilder)
    {
        outBuilder.setIndex(1);
        if(trackedBranch != null)
        {
            Tooltip.writeLabel("Tracked Branch", outBuilder);
            appendShortName(localName.getDisplayName(), trackedBranch.getDisplayName(), outBuilder);
        }
        else if(pushTarget != null)
        {
            Tooltip.writeLabel("Tracked Branch", outBuilder);
            outBuilder.setMessage(pushTarget.getDisplayName());
            outBuilder.setValue(" (just configured)", R.ERROR);

            outBuilder.setIndex(1);
            outBuilder.setValue("Tracking is configured in .git/config but the tracked branch is not present (any more).", R.ERROR);

            outBuilder.setIndex(1);
            outBuilder.setValue("You may consider to invoke Stop Tracking to fix the configuration.", R.ERROR);
        }
    }

    public static void appendPushTarget(@NotNull CommitRef3 localName, @Nullable CommitRef3 trackedBranch, @Nullable CommitRef3 pushTarget, @NotNull ValueSink outBuilder)
    {
        if(pushTarget != null && !Objects.equals(pushTarget, trackedBranch))
        {
            outBuilder.setIndex(1);
            Tooltip.writeLabel("Push Target", outBuilder);
            appendShortName(localName.getDisplayName(), pushTarget.getDisplayName(), outBuilder);
        }
    }

    public static void appendTrackingState(@Nullable CommitRef3 localName, @Nullable CommitRef3 trackedBranch, @Nullable Integer ahead, @Nullable Integer behind, @NotNull ValueSink outBuilder)
    {
        if(localName == null && trackedBranch == null)
        {
            return;
        }
        outBuilder.setIndex(1);
        String pushOrCommit;
        {
            if(localName != null && localName.hasRemote() || trackedBranch != null)
            {
                pushOrCommit = "pushable";
            }
            else
            {
                pushOrCommit = "ahead";
            }
        }

        if(ahead == null)
        {
            return;
        }
        Tooltip.writeLabel("Tracking State", outBuilder);

        if(behind == null)
        {
            return;
        }
        boolean nonEmpty = false;

        final int theAhead = ahead;
        final int theBehind = behind;
        if(theAhead > 0)
        {
            outBuilder.getLogger(String.valueOf(theAhead));
            outBuilder.getLogger(" commit");
            if(theAhead > 1)
            {
                outBuilder.getLogger("s");
            }
            outBuilder.getLogger(" ");
            outBuilder.getLogger(pushOrCommit);
            nonEmpty = true;
        }
        if(theBehind > 0)
        {
            if(nonEmpty)
            {
                outBuilder.getLogger(", ");
            }
            outBuilder.getLogger(String.valueOf(theBehind));
            outBuilder.getLogger(" commit");
            if(theBehind > 1)
            {
                outBuilder.getLogger("s");
            }
            outBuilder.getLogger(" behind");
        }

        if(theAhead == 0 && theBehind == 0)
        {
            outBuilder.getLogger("identical");
        }
    }

    public static List collectBranches(Collection br)
    {
        List infos = new ArrayList();
        for(Object item : br)
        {
            final BranchNode branchUi = (BranchNode)item;
            infos.add(branchUi.getState());
        }
        return infos;
    }

    public static List collectRefs(List items)
    {
        List result = new ArrayList();
        for(Object item : items)
        {
            final BranchNode branchNode = (BranchNode)item;
            result.add(buildInfo(branchNode));
        }
        return result;
    }

    public static @Nullable CommitRef3 findTrackedBranch(@NotNull BranchNode node, @NotNull RepositoryInfo repository)
    {
        final CommitRef3 theRef = node.getState();
        if(theRef.hasRemote())
        {
            return theRef;
        }
        if(!theRef.isBranch())
        {
            return null;
        }

        final RefLink pack = repository.getGitRepo().findBranch(node.getState());
        if(pack == null)
        {
            return null;
        }

        return pack.getOldRef();
    }

    public BranchNode(@NotNull HeadInfo refItem, @NotNull Commit2 commit, @Nullable CommitRef3 pushTarget, @Nullable BranchTrackingStatus tracking, boolean current,
                      boolean showRemoteName, boolean selectable, @NotNull BranchState2 visibility, @Nullable BranchStateSnapshot basedOn, @Nullable WorktreeLocation worktree)
    {
        super(commit);

        ref = refItem;
        this.visibility = visibility;
        this.basedOn = basedOn;
        this.pushTarget = pushTarget;
        this.tracking = tracking;
        this.current = current;
        this.showRemoteName = showRemoteName;
        this.worktree = worktree;
        this.selectable = selectable && !current;
    }

    @Override public String getKey()
    {
        final CommitRef3 theRef = ref.getRef();
        if(theRef.isHead())
        {
            return "ref\u0000";
        }
        return "ref\u0000" + theRef.getFullName();
    }

    @Override public boolean isFlagged()
    {
        return current;
    }

    @Override public String toString()
    {
        return ref.toString();
    }

    @Override public PaintableImage createRenderer(@NotNull CompositeGraphLayer graphItems)
    {
        final CommitRef3 theRef = getState();
        if(current)
        {
            graphItems.setFirstVisible(true);
        }
        if(!theRef.isHead())
        {
            graphItems.setSecondVisible(selectable);
            if(theRef.isTag())
            {
                graphItems.setSignedVisible(SignedCommit.isSigned(tag));
            }
            else if(theRef.hasRemote() || theRef.isBranch())
            {
                graphItems.setLastVisible(!visibility.isLocalEmpty());
            }
        }
        return graphItems.visibleOrNull();
    }

    @Override public synchronized void render(@NotNull RendererRegistry renderers, @NotNull StyledTextSink outputBuilder, @NotNull DateFormatFactory dateFormatter)
    {
        final CommitRef3 theRef = ref.getRef();
        if(prefixText != null)
        {
            outputBuilder.getLogger(prefixText);
            appendTagMessage(this, outputBuilder);
        }
        else if(theRef.isHead())
        {
            appendHead(ref, outputBuilder);
        }
        else
        {
            final LiteralBranchEntry firstTransformer = (LiteralBranchEntry) renderers.getRenderer(LiteralBranchEntry.class);
            final String trackingPrefix = firstTransformer != null ? firstTransformer.getPath() : null;
            if(theRef.hasRemote())
            {
                final NamedGroup secondTransformer = (NamedGroup) renderers.getRenderer(NamedGroup.class);
                final String remotePrefix;
                if(secondTransformer != null)
                {
                    remotePrefix = secondTransformer.getLabel2();
                }
                else
                {
                    remotePrefix = null;
                }
                appendBranchName(theRef, showRemoteName || remotePrefix != null, remotePrefix, trackingPrefix, outputBuilder);
            }
            else if(theRef.isTag())
            {
                appendLocalName(theRef, trackingPrefix, this, outputBuilder);
            }
            else if(theRef.isBranch())
            {
                final NamedGroup secondTransformer = (NamedGroup) renderers.getRenderer(NamedGroup.class);
                final String remotePrefix;
                if(secondTransformer != null)
                {
                    remotePrefix = secondTransformer.getLabel2();
                }
                else
                {
                    remotePrefix = null;
                }

                appendTrackingDetails(theRef, this, remotePrefix, trackingPrefix, outputBuilder);
            }
            else if(theRef.isOther())
            {
                appendRefName(theRef, outputBuilder);
            }
        }

        if(worktree != null)
        {
            outputBuilder.setValue(" (worktree)", R.INFO);
        }

        final CommitRef3 basedOnBranch = basedOn != null ? basedOn.getCommit() : null;
        if(basedOnBranch != null)
        {
            outputBuilder.setValue(" (based on " + basedOnBranch.getDisplayName() + ")", R.INFO);
        }

        if(decoration != null)
        {
            decoration.addSummary(outputBuilder);
        }
    }

    @Override protected void collectRows(@NotNull List items, @NotNull DateFormatFactory dateFormatter)
    {
        if(worktree != null)
        {
            items.add(createRow("Worktree", worktree.getWorkDir().toString()));
        }
        items.add(new BranchNameAppender(this));
        items.add(new BranchKindTextAppender(this));
        items.add(new HeadRefTextAppender(this));
        items.add(new CommitInfoTextAppender(this));

        super.collectRows(items, dateFormatter);

        if(tag != null)
        {
            String shortenedTagMessage = CommitMessageUtils.shortenToShortLimit(StringUtils.trimToEmpty(tag.getSignature()));
            items.add(createRow("Tag Message", StringUtils.trimToNull(shortenedTagMessage)));

            final PersonIdent2 tagger = tag.getSigner();
            if(tagger != null)
            {
                items.add(createDateRow("Tag Date", tagger.getWhen(), dateFormatter));
                items.add(createRow("Tagger", formatNameEmail(tagger.getName(), tagger.getEmail())));
            }
        }

        items.add(new NoOpTextAppender());
        if(decoration != null)
        {
            decoration.addRows(items, dateFormatter);
        }
    }

    @Override public synchronized @NotNull String getLabel()
    {
        final CommitRef3 theRef = ref.getRef();

        StringBuilder builder = new StringBuilder();
        builder.append(theRef.getDisplayName());
        if(tag != null)
        {
            builder.append('\u0000');
            builder.append(StringUtils.nullToEmpty(tag.getSignature()));
        }
        return builder.toString();
    }

    @Override public @NotNull CommitRef3 getState()
    {
        return ref.getRef();
    }

    @Override public @NotNull Sha1Digest getRepository()
    {
        return ref.getHead();
    }

    @Override public @NotNull BranchState2 getBranchState()
    {
        return visibility;
    }

    public void paintAheadBehind(Event event, Rectangle bounds)
    {
        if(classicNumbersProp.getValueSynchronized())
        {
            return;
        }
        if(!ref.getRef().isBranch())
        {
            return;
        }

        final Integer theAhead;
        final Integer theBehind;
        synchronized(this)
        {
            theAhead = ahead;
            theBehind = behind;
        }

        if((theAhead != null && theAhead != 0) || (theBehind != null && theBehind != 0))
        {
            Tree widget = (Tree)event.widget;

            Rectangle clientArea = widget.getClientArea();
            bounds.x = clientArea.x;
            bounds.width = clientArea.width;
            event.gc.setClipping((Rectangle)null);
            WidgetUtils.applySelectionBackground(event);
            drawAheadBehind(IntMath.valueOrDefault(theAhead, 0), IntMath.valueOrDefault(theBehind, 0), event, bounds, true);
        }
    }

    public String getName()
    {
        return ref.getRef().getNameWithoutRemote();
    }

    public synchronized @Nullable RefTextSource getExtra()
    {
        return decoration;
    }

    public synchronized void setExtra(@Nullable RefTextSource extra)
    {
        decoration = extra;
    }

    public @NotNull HeadInfo getRefItem()
    {
        return ref;
    }

    public synchronized @Nullable Integer getAhead()
    {
        return ahead;
    }

    public synchronized @Nullable Integer getBehind()
    {
        return behind;
    }

    synchronized void setCounts(@Nullable Integer thatAhead, @Nullable Integer thatBehind)
    {
        ahead = thatAhead;
        behind = thatBehind;
    }

    public @Nullable CommitRef3 getTrackedBranch()
    {
        return tracking != null ? tracking.getBase() : null;
    }

    public @Nullable CommitRef3 getPushTarget()
    {
        return pushTarget;
    }

    public @Nullable Sha1Digest getTrackedRemote()
    {
        return tracking != null ? tracking.getOptions() : null;
    }

    public @Nullable BranchStateSnapshot getBasedOn()
    {
        return basedOn;
    }

    public synchronized NodeCache getCommitIndex()
    {
        return commitIndex;
    }

    synchronized void setCommitIndex(NodeCache index)
    {
        commitIndex = index;
    }

    public synchronized @Nullable String getTagMessage()
    {
        return tag != null ? tag.getSignature() : null;
    }

    public synchronized @Nullable SignedCommit getTag()
    {
        return tag;
    }

    synchronized void setTag(@Nullable SignedCommit tag)
    {
        this.tag = tag;
    }

    synchronized void setPrefix(@Nullable String prefix)
    {
        this.prefixText = prefix;
    }

    /**
     * True for a branch that is checked out, here or in a linked worktree; Git refuses to delete
     * such a branch.
     */
    public boolean isCheckedOut()
    {
        return current || worktree != null;
    }

    public boolean isTrackingGone()
    {
        if(pushTarget == null)
        {
            return false;
        }

        final CommitRef3 ref = this.ref.getRef();
        if(!ref.isBranch())
        {
            return false;
        }

        synchronized(this)
        {
            return tracking != null && tracking.getBase() == null;
        }
    }

    final boolean isShowRemoteName()
    {
        return showRemoteName;
    }

    private static BranchState buildInfo(@NotNull BranchNode branchNode)
    {
        final Integer mtAhead;
        final Integer mtBehind;
        synchronized(branchNode)
        {
            mtAhead = branchNode.ahead;
            mtBehind = branchNode.behind;
        }

        return BranchState.of(
                branchNode.getState(),
                branchNode.getTrackedBranch(),
                branchNode.current,
                mtAhead,
                mtBehind);
    }

    private static void appendHead(HeadInfo refItem, ValueSink outputBuilder)
    {
        final String suffix = " (" + ObjectIds.shorten(refItem.getHead().toHexString()) + ")";
        outputBuilder.getLogger("HEAD");
        outputBuilder.setValue(suffix, R.INFO);
    }

    private static void appendBranchName(CommitRef3 theRef, boolean remote, @Nullable String undoRemotePrefix, @Nullable String undoTrackingPrefix, ValueSink outputBuilder)
    {
        String remoteName = theRef.getDisplayName();

        RefName theRemote = theRef.getRemote();
        if(theRemote != null)
        {
            String rs = Assertions.requireNotNull(theRemote.toText());
            if(remoteName.startsWith(rs + "/"))
            {
                remoteName = remoteName.substring(rs.length() + 1);
            }
            remoteName = stripPrefix(remoteName, undoRemotePrefix);
            remoteName = stripPrefix(remoteName, undoTrackingPrefix);
        }

        final String shortName;
        int i = remoteName.lastIndexOf('/');
        if(i > 0)
        {
            outputBuilder.setValue(remoteName.substring(0, i + 1), R.INFO);
            shortName = remoteName.substring(i + 1);
        }
        else
        {
            shortName = remoteName;
        }

        ValueSink theSink = outputBuilder;
        if(remote)
        {
            theSink.setValue(shortName, R.INFO);
        }
        else
        {
            theSink.getLogger(shortName);
        }
    }

    private static void appendLocalName(CommitRef3 theRef, @Nullable String undoPrefix, BranchNode node, ValueSink outputBuilder)
    {
        final String name = stripPrefix(theRef.getDisplayName(), undoPrefix);
        int i = name.lastIndexOf('/');
        if(i > 0)
        {
            outputBuilder.setValue(name.substring(0, i + 1), R.INFO);
            outputBuilder.getLogger(name.substring(i + 1));
        }
        else
        {
            outputBuilder.getLogger(name);
        }

        appendTagMessage(node, outputBuilder);
    }

    private static void appendTagMessage(BranchNode node, ValueSink outputBuilder)
    {
        String msg = StringUtils.trimToNull(node.tag != null ? node.tag.getSignature() : null);
        if(maxTagMessageLength > 0 && msg != null)
        {
            final String shortTagMessage = StringUtils.abbreviate(msg.replace('\n', ' ').replace('\t', ' ').replace('\r', ' '), maxTagMessageLength);
            outputBuilder.setValue(" - " + shortTagMessage, R.INFO);
        }
    }

    private static void appendTrackingDetails(@NotNull CommitRef3 theRef, @NotNull BranchNode node, @Nullable String undoRemotePrefix, @Nullable String undoTrackingPrefix, @NotNull StyledTextSink outputBuilder)
    {
        if(node.current)
        {
            outputBuilder.setBold(true);
        }
        String refText = theRef.getDisplayName();
        refText = stripPrefix(refText, undoRemotePrefix);
        refText = stripPrefix(refText, undoTrackingPrefix);
        final int j = refText.lastIndexOf('/') + 1;
        if(j == 0)
        {
            outputBuilder.getLogger(refText);
        }
        else
        {
            outputBuilder.setValue(refText.substring(0, j), R.INFO);
            outputBuilder.getLogger(refText.substring(j));
        }

        final Integer ahead;
        final Integer behind;
        final CommitRef3 trackedBranch;
        final CommitRef3 filter;
        synchronized(node)
        {
            ahead = node.ahead;
            behind = node.behind;
            trackedBranch = node.tracking != null ? node.tracking.getBase() : null;
            filter = node.tracking != null ? node.tracking.getFilter() : null;
        }
        Sha1Digest trackedRemote = node.tracking != null ? node.tracking.getOptions() : null;
        outputBuilder.setBold(false);

        if(trackedRemote == null || ahead == null || behind == null)
        {
            final CommitRef3 pushTarget = node.pushTarget;
            if(pushTarget == null)
            {
                return;
            }

            outputBuilder.setValue(" ? " + relativeTo(theRef, pushTarget), trackedBranch == null ? R.ERROR : R.INFO);
            return;
        }

        boolean customRef = filter != null && !Objects.equals(trackedBranch, filter);
        if(customRef)
        {
            if(trackedBranch != null)
            {
                outputBuilder.getLogger(" ");
                if(behind == 0)
                {
                    outputBuilder.setValue("=", R.INFO);
                }
                else if(behind > 0)
                {
                    outputBuilder.setValue("<", R.INFO);
                }
            }
        }
        else
        {
            outputBuilder.getLogger(" ");
            if(ahead == 0 && behind == 0)
            {
                outputBuilder.setValue("=", R.INFO);
            }
            else
            {
                boolean classicNumbers = classicNumbersProp.getValueSynchronized();
                if(ahead > 0)
                {
                    if(classicNumbers)
                    {
                        outputBuilder.setValue(ahead + ">", R.AHEAD_BEHIND_CLASSIC_AHEAD);
                    }
                    else
                    {
                        outputBuilder.setValue(">", R.INFO);
                    }
                }
                if(behind > 0)
                {
                    if(classicNumbers)
                    {
                        outputBuilder.setValue("<" + behind, R.AHEAD_BEHIND_CLASSIC_BEHIND);
                    }
                    else
                    {
                        outputBuilder.setValue("<", R.INFO);
                    }
                }
            }
        }

        if(trackedBranch != null)
        {
            outputBuilder.setValue(" " + relativeTo(theRef, trackedBranch), R.INFO);
        }

        if(customRef && ahead != 0)
        {
            outputBuilder.setValue(" [> " + filter.getDisplayName() + "]", R.INFO);
        }
    }

    private static void appendRefName(CommitRef3 otherRef, ValueSink outputBuilder)
    {
        String name = otherRef.getDisplayName();

        String shortName;
        int i = name.lastIndexOf('/');
        if(i > 0)
        {
            outputBuilder.setValue(name.substring(0, i + 1), R.INFO);
            shortName = name.substring(i + 1);
        }
        else
        {
            shortName = name;
        }
        outputBuilder.getLogger(shortName);
    }

    private static String stripPrefix(String theName, @Nullable String prefix)
    {
        if(prefix != null && theName.startsWith(prefix))
        {
            theName = theName.substring(prefix.length());
            if(theName.startsWith("/"))
            {
                theName = theName.substring(1);
            }
        }
        return theName;
    }

    private static String relativeTo(@NotNull CommitRef3 tracked, @NotNull CommitRef3 tracking)
    {
        String trackingName = tracking.getDisplayName();
        if(trackingName.endsWith("/" + tracked.getDisplayName()))
        {
            trackingName = trackingName.substring(0, trackingName.length() - tracked.getDisplayName().length() - 1);
        }
        return trackingName;
    }

    private static void appendShortName(String shortName, String longName, ValueSink sink)
    {
        int slash = longName.indexOf('/');
        if(slash > 0 && Objects.equals(shortName, longName.substring(slash + 1)))
        {
            sink.getLogger(longName.substring(0, slash));
            sink.setValue("/" + shortName, R.INFO);
        }
        else
        {
            sink.getLogger(longName);
        }
    }

    public static int drawAheadBehind(int theAhead, int theBehind, Event event, Rectangle bounds, boolean separate)
    {
        StringBuilder builder = new StringBuilder();
        if(theAhead > 0)
        {
            builder.append(CountFormatter.formatPositive(theAhead));
        }
        if(theBehind > 0)
        {
            builder.append(CountFormatter.formatNegative(theBehind));
        }
        String text = builder.toString();
        if(text.isEmpty())
        {
            return 0;
        }
        return drawBadge(
                text,
                ThemeUtils.getColor("aheadBehind.back", event.display),
                ThemeUtils.getColor("aheadBehind.fore", event.display),
                separate,
                bounds,
                event.gc,
                event.display);
    }

    public static int drawBadge(String text, Color back, Color fore, boolean separate, Rectangle bounds, GC gc, Display display)
    {
        Font oldFont = gc.getFont();
        Color oldBackground = gc.getBackground();
        Color oldForeground = gc.getForeground();

        int antialias = WidgetUtils.enableAntialias(gc);
        try
        {
            gc.setFont(DisplayManager.getDispatcher().getFont());

            int dpiFactor = 2 * WidgetUtils.getDpiFactor(display);
            Point extent = gc.stringExtent(text);
            int width = extent.x;
            int height = extent.y;
            int horzPadding = Math.min(width, height / 4);
            int vertPadding = Math.min(width, height / 2);
            int textWidth = width + horzPadding * 2;
            int margin = textWidth + Math.max(3, height / 5);

            int badgeX = bounds.x + bounds.width - textWidth - dpiFactor;
            int radius = 3 * vertPadding / 2;

            if(separate)
            {
                gc.fillRectangle(bounds.x + bounds.width - margin, bounds.y, margin, bounds.height);
            }
            gc.setBackground(back);
            gc.fillRoundRectangle(badgeX, bounds.y + (bounds.height - height) / 2, textWidth, height + 1, radius, radius);

            gc.setForeground(fore);
            gc.drawString(text, badgeX + horzPadding, bounds.y + (bounds.height - height) / 2, true);

            return margin + dpiFactor;
        }
        finally
        {
            WidgetUtils.setAntialiasSafe(gc, antialias);
            gc.setForeground(oldForeground);
            gc.setBackground(oldBackground);
            gc.setFont(oldFont);
        }
    }
}
