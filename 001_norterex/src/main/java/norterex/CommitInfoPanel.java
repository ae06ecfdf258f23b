/*
 * Shows one commit as an avatar, a header text and a body text inside a vertically scrolling
 * container. createPanel builds the widgets and must run before setCommit, setContent or
 * clearContent, which all use them. setCommit turns a Commit2 into a header writer and hands it,
 * with the caller's body writer, to setContent. setContent renders both through StyledTextBuilder,
 * shows the content and recomputes the scroll size. CommitInfoLayout places the content and reads
 * messageText and bodyText directly.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitInfoPanel {
    private final GravatarCache cache;
    private final CursorManager cursorManager;

    private ScrolledComposite scrollContainer;
    Composite contentPanel;
    private AvatarView logView;
    StyledText messageText;
    StyledText bodyText;

    public CommitInfoPanel(GravatarCache cache, CursorManager cursorManager) {
        this.cache = cache;
        this.cursorManager = cursorManager;
    }

    public @NotNull Composite createPanel(@NotNull CommitLinkHandler linkHandler, @NotNull Composite parent) {
        linkHandler.setControl(parent);
        int style = SWT.V_SCROLL;
        // BORDER is added only when the parent's "miratra.border" data is the Boolean.TRUE
        // instance; the comparison is by identity.
        if (parent.getData("miratra.border") == Boolean.TRUE) {
            style |= SWT.BORDER;
        }
        this.scrollContainer = new SizedScrollContainer(this, parent, style, parent);
        scrollContainer.setExpandHorizontal(true);
        scrollContainer.setExpandVertical(true);
        ThemeUtils.setSkinClass("list", this.scrollContainer);
        // INHERIT_FORCE makes the children take the container's background.
        scrollContainer.setBackgroundMode(SWT.INHERIT_FORCE);
        contentPanel = WidgetFactory.createPanel(scrollContainer);
        scrollContainer.setContent(contentPanel);
        ThemeUtils.setSkinClass("inherit", contentPanel);
        logView = new AvatarView(cache, GravatarCache.smallSize, contentPanel, cursorManager);
        logView.copyFingerprint();
        Control logControl = logView.getControl();
        messageText = createTextView(contentPanel, true);
        messageText.setLineSpacing(3);
        // The text views drop their own cursor and are registered with the cursor manager instead.
        messageText.setCursor(null);
        cursorManager.addControl(messageText);
        StyledTextLinkListener.install(messageText, linkHandler);
        bodyText = createTextView(contentPanel, true);
        bodyText.setCursor(null);
        cursorManager.addControl(bodyText);
        StyledTextLinkListener.install(bodyText, linkHandler);
        Layout layout = new CommitInfoLayout(this, logControl);
        contentPanel.setLayout(layout);
        // On every resize the content's minimum size is recomputed for the new width, so wrapped
        // text keeps a matching scroll range.
        scrollContainer.addListener(SWT.Resize, event -> updateScrollSize());
        return scrollContainer;
    }

    public Control getControl() {
        return scrollContainer;
    }

    /**
     * Hides the content and clears the avatar and both texts; setContent makes the content visible
     * again.
     */
    public void clearContent() {
        contentPanel.setVisible(false);
        logView.loadAvatar(null, null);
        messageText.setText("");
        bodyText.setText("");
    }

    public void setCommit(@Nullable Commit2 commit,
                          @Nullable String ref,
                          @NotNull final CommitInfoWriter commitWriter,
                          @NotNull Consumer<StyledTextSink> commentWriter) {
        // A null commit shows no avatar and an empty header, but the caller's body writer still
        // runs.
        if (commit == null) {
            setContent(null, null, (Consumer<StyledTextSink>) logger -> {}, commentWriter);
            return;
        }
        final String authorName = commit.getAuthorName();
        final String committerName = commit.getCommitterName();
        // The author's name and email drive the avatar.
        setContent(
                authorName,
                commit.getAuthorEmail(),
                (Consumer<StyledTextSink>) logger -> commitWriter.writeCommitHeader(
                        false,
                        commit.getId(),
                        ref,
                        false,
                        authorName,
                        commit.getAuthorEmail(),
                        commit.getAuthorDate(),
                        committerName,
                        commit.getCommitterEmail(),
                        commit.getCommitterDate(),
                        commit.getShortMessage(),
                        null,
                        logger
                ),
                commentWriter);
    }

    public void setContent(@Nullable final String owner,
                           @Nullable final String fingerprint,
                           @NotNull Consumer<StyledTextSink> titleWriter,
                           @NotNull Consumer<StyledTextSink> bodyWriter) {
        logView.loadAvatar(owner, fingerprint);
        StyledTextBuilder titleBuilder = new StyledTextBuilder();
        titleWriter.accept(titleBuilder);
        titleBuilder.applyTo(messageText);
        StyledTextBuilder bodyBuilder = new StyledTextBuilder();
        bodyWriter.accept(bodyBuilder);
        bodyBuilder.applyTo(bodyText);
        contentPanel.setVisible(true);
        contentPanel.requestLayout();
        // The scroll minimum is recomputed here as well, because new text can change the height
        // the content needs.
        updateScrollSize();
    }

    private void updateScrollSize() {
        Rectangle clientArea = scrollContainer.getClientArea();
        // Measures the content at the container's current width with free height. For example, a
        // width of 400 yields the height the wrapped texts need at 400, and that becomes the
        // scroll minimum.
        Point size = contentPanel.computeSize(clientArea.width, -1);
        scrollContainer.setMinSize(size);
        ScrollBar bar = scrollContainer.getVerticalBar();
        if (bar != null) {
            // One scroll line is 6 pixels, and a page is 60.
            int lineHeight = 6;
            bar.setIncrement(lineHeight);
            bar.setPageIncrement(lineHeight * 10);
        }
    }

    /**
     * With word wrap the view is multi-line and wrapping; without it, single-line. Either way it
     * is read-only, has no caret and is registered with the display dispatcher. CommitComparePanel
     * also uses it for its merge-base line.
     */
    public static @NotNull StyledText createTextView(@NotNull Composite parent, boolean wordwrap) {
        int style = wordwrap ? (SWT.MULTI | SWT.WRAP) : SWT.SINGLE;
        style |= SWT.READ_ONLY;
        StyledText result = new StyledText(parent, style);
        DisplayManager.getDispatcher().register(result);
        result.setCaret(null);
        ThemeUtils.setSkinClass("commit.info", result);
        return result;
    }
}
