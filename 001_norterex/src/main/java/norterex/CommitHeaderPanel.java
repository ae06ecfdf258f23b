/*
 * Builds the commit header shown above a view: an avatar in a fixed column and a styled text in a
 * growing column listing file, commit, author, date, trees and message. Subclasses supply the text
 * through createContent, and refreshHeight turns it into styled text, loads the avatar and reports
 * a preferred height. The panel registers itself with a PanelLayoutGroup when it is constructed.
 * Clicking the "+" or "-" link goes through ExpandToggleListener, which sets wantExpanded and asks
 * the group to lay out again. The group then calls refreshHeight and setHeight on every panel.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitHeaderPanel
{
    private final GravatarCache gravatarCache;
    private final DateFormatFactory dateFormatter;
    final PanelLayoutGroup panelGroup;
    private final String titleKey;
    @NotNull
    private final CursorManager options;
    private Composite container;
    private StyledText textView;
    private AvatarView avatarView;
    /**
     * The expanded state last shown; it differs from wantExpanded only until the next
     * refreshHeight accepts new content.
     */
    private boolean expanded;
    boolean wantExpanded;

    @Nullable
    protected abstract HeaderData createContent(ValueSink sink, boolean hasChanges, @NotNull Composite parent);

    public static StyledText createTextView(Composite parent)
    {
        StyledText textView = new StyledText(parent, 524874);
        textView.setCaret(null);
        textView.setAlwaysShowScrollBars(false);
        textView.setBackground(parent.getBackground());
        ThemeUtils.setSkinClass("inherit", textView);
        // The tab stop is scaled by the display's DPI factor, so the values after each "\t" line
        // up at the same spot at any scale.
        textView.setTabStops(new int[]{50 * WidgetUtils.getDpiFactorOf(parent)});
        return textView;
    }

    /**
     * Header labels are written through setValue with the dark auxiliary color, and values go
     * through getLogger. Each null or empty argument drops its whole segment, so a null person
     * leaves out both the "by" and the "at" parts.
     */
    public static void appendCommitInfo(
            @NotNull DateFormatFactory factory,
            @Nullable Sha1Digest commit,
            @Nullable PersonIdent2 person,
            @Nullable String message,
            @Nullable TreeSnapshot snapshot,
            @NotNull ValueSink sink,
            @NotNull MessageDispatcher dispatcher,
            @NotNull Composite parent)
    {
        ColorValue headerColor = new ColorValue("table.auxiliary.foregroundDark");
        sink.setValue(Localization.translateLabel("Commit", parent, "textHeader"), headerColor);
        sink.getLogger("\t");
        if (commit != null) {
            sink.getLogger(ObjectIds.toDisplayString(commit));
        }
        if (person != null) {
            sink.setValue(" " + Localization.translateLabel("by", parent, "textHeader"), headerColor);
            sink.getLogger(" ");
            sink.getLogger(person.getName());
            sink.setValue(" " + Localization.translateLabel("at", parent, "textHeader") + " ", headerColor);
            sink.getLogger(factory.getDefaultFileName().getDateFormat().format(person.getWhen()));
        }
        // A snapshot with no subtrees adds nothing; otherwise the display names of all flattened
        // entries are joined with ", ".
        if (snapshot != null && snapshot.getSubtreeCount() >= 1) {
            String treeInfo = ((List<CommitRef3>) TreeSnapshot.flattenAll(snapshot)).stream().map(e -> e.getDisplayName()).collect(Collectors.joining(", "));
            sink.setValue(" " + Localization.translateLabel("on", parent, "textHeader") + " ", headerColor);
            sink.getLogger(treeInfo);
            if (snapshot.isHasMore()) {
                sink.setValue(" " + LogBuilder.NO_OP.getFullName(), headerColor);
            }
        }
        if (message != null) {
            sink.setIndex(1);
            sink.setValue(Localization.translateLabel("Message", parent, "textHeader"), headerColor);
            sink.getLogger("\t");
            dispatcher.dispatch(message, sink);
        }
    }

    protected CommitHeaderPanel(
            @NotNull GravatarCache gravatarCache,
            @NotNull DateFormatFactory dateFormatter,
            @NotNull PanelLayoutGroup panelGroup,
            @NotNull String titleKey,
            @NotNull CursorManager options)
    {
        this.gravatarCache = gravatarCache;
        this.dateFormatter = dateFormatter;
        this.panelGroup = panelGroup;
        this.titleKey = titleKey;
        this.options = options;
        // Registered before createControl runs, so the panel is part of every later layoutAll of
        // its group.
        panelGroup.add(this);
    }

    public final Composite createControl(Composite parent)
    {
        this.container = WidgetFactory.createPanel(parent);
        this.textView = createTextView(this.container);
        this.avatarView = new AvatarView(this.gravatarCache, GravatarCache.smallSize, this.container, this.options);
        GridBuilder grid = GridBuilder.create(this.container, true);
        grid.addColumn();
        grid.add(this.avatarView.getControl(), 0, grid.lastColumnIndex(), 1, 1, Alignment.BEGIN, Alignment.BEGIN);
        grid.addGrowingColumn();
        grid.add(this.textView, 0, grid.getGrowingColumn());
        // Link clicks in the text are routed to ExpandToggleListener, which handles the "expand"
        // and "inflate" commands written by refreshHeight.
        StyledTextLinkListener.install(this.textView, new ExpandToggleListener(this));
        // Fills the text once so the new control starts with content instead of being blank.
        this.refreshHeight();
        return this.container;
    }

    /**
     * The second argument tells createContent whether the expanded state is about to change. When
     * it returns null, the text, the avatar and the expanded flag are all left as they were, and
     * only the height is computed again. The returned height is the text height capped at ten
     * lines when expanded, and four lines when collapsed. For example, with a 15 px line height
     * and text 200 px tall, expanded gives min(200, 150) = 150 and collapsed gives 60.
     */
    public final int refreshHeight()
    {
        StyledTextBuilder builder = new StyledTextBuilder();
        HeaderData data = this.createContent(builder, this.expanded != this.wantExpanded, this.container);
        if (data != null) {
            this.expanded = this.wantExpanded;
            if (this.avatarView != null) {
                this.avatarView.loadAvatar((String) data.a, (String) data.b);
            }
            String commitMessage = StringUtils.nullToEmpty((String) data.c).trim();
            MessageDispatcher dispatcher = (MessageDispatcher) data.d;
            String shortMessage = CommitMessageUtils.shortenToShortLimit(commitMessage);
            // The toggle link appears only when the shortened message is really shorter than the
            // full, trimmed one.
            boolean hasMore = shortMessage.length() < commitMessage.length();
            boolean isExpanded = hasMore && this.expanded;
            builder.setIndex(1);
            ColorValue headerColor = new ColorValue("table.auxiliary.foregroundDark");
            builder.setValue(Localization.translateLabel("Msg", this.container, "textHeader"), headerColor);
            if (hasMore) {
                builder.setValue(" [", headerColor);
                if (isExpanded) {
                    // The link commands "inflate" and "expand" must match the strings
                    // ExpandToggleListener checks.
                    builder.setPair("-", "inflate");
                } else {
                    builder.setPair("+", "expand");
                }
                builder.setValue("]", headerColor);
            }
            builder.getLogger("\t");
            if (isExpanded) {
                dispatcher.dispatch(commitMessage, builder);
            } else {
                dispatcher.dispatch(shortMessage, builder);
            }
            builder.applyTo(this.textView);
        }
        Point textSize = this.textView.computeSize(this.textView.getSize().x, -1);
        int lineHeight = this.textView.getLineHeight();
        int maxHeight = Math.min(textSize.y, lineHeight * 10);
        return this.expanded ? maxHeight : lineHeight * 4;
    }

    /**
     * A null or root path shows the translated titleKey in angle brackets in place of a file name.
     * Otherwise the parent folder is written with a trailing "/", or nothing when the parent is
     * the root, followed by the name through setPath. The commit line follows with no message.
     */
    protected final void appendFileInfo(@Nullable FsPath path, @Nullable Sha1Digest commitId, @Nullable PersonIdent2 person, @Nullable TreeSnapshot snapshot, @NotNull ValueSink out)
    {
        out.setValue(Localization.translateLabel("File", this.container, "textHeader"), new ColorValue("table.auxiliary.foregroundDark"));
        out.getLogger("\t");
        if (path != null && !path.isRoot()) {
            FsPath parent = path.requireParent();
            out.getLogger(parent.isRoot() ? "" : parent.toRelativeString() + "/");
            out.setPath(path.getName());
            out.setIndex(1);
        } else {
            out.getLogger("<" + Localization.translateLabel(titleKey, this.container, "textHeader") + ">");
        }
        out.setIndex(1);
        appendCommitInfo(this.dateFormatter, commitId, person, null, snapshot, out, MessageDispatcher.defaultDispatcher, this.container);
    }

    /**
     * The width hint of 10 leaves the width to the grid's growing column. A hidden container only
     * stores the hint and skips the layout request.
     */
    protected final void setHeight(int height)
    {
        Sizes.setSizeHint(this.textView, new Point(10, height));
        if (!this.container.isVisible()) {
            return;
        }
        this.container.requestLayout();
    }
}
