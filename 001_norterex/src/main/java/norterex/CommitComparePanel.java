/*
 * Shows two commits next to each other, each with its header and message, plus a merge-base link
 * and a swap button. createPanel must run before update, because update uses the container, swap
 * button and merge-base text that createPanel builds. update fills the left panel from aNode and
 * the right panel from bNode, and keeps both ids in aCommit and bCommit for SwapAction.
 * CompareLayout and SeparatorPainter read this object's widgets whenever they lay out or paint the
 * container.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitComparePanel {
    /**
     * Receives the commit pair when SwapAction runs.
     */
    @NotNull final SelectionHandler host;
    private final CommitInfoWriter renderer;
    private final CommitInfoPanel leftPanel;
    private final CommitInfoPanel rightPanel;

    Button swapButton;
    StyledText mergeBaseText;
    Composite container;
    /**
     * Ids of the commits last shown on the left (a) and right (b). They are null until update runs
     * with a repository, and a later call with a null repository leaves them as they were.
     */
    @Nullable Sha1Digest aCommit;
    @Nullable Sha1Digest bCommit;

    public CommitComparePanel(@NotNull SelectionHandler host,
                              @NotNull GravatarCache cache,
                              @NotNull DateFormatProvider dateFormats,
                              @NotNull CursorManager cursorManager) {
        this.host = host;
        renderer = new CommitInfoWriter(dateFormats);
        leftPanel = new CommitInfoPanel(cache, cursorManager);
        rightPanel = new CommitInfoPanel(cache, cursorManager);
    }

    /**
     * bNode comes first in the parameters but is shown on the right; aNode is shown on the left. A
     * null repo clears both panels and hides the swap button.
     */
    public void update(@Nullable RepositoryInfo repo,
                       @NotNull CommitNode bNode,
                       @NotNull CommitNode aNode,
                       boolean disableSwap,
                       @Nullable Commit2 mergeBase) {
        if (repo == null) {
            leftPanel.setCommit(null, null, renderer, (Consumer<StyledTextSink>) logger -> {});
            rightPanel.setCommit(null, null, renderer, (Consumer<StyledTextSink>) logger -> {});
            swapButton.setVisible(false);
            container.requestLayout();
            return;
        }
        aCommit = aNode.getCommitId();
        bCommit = bNode.getCommitId();
        leftPanel.setCommit(
                aNode.getInfo(),
                null,
                renderer,
                (Consumer<StyledTextSink>) logger -> renderCommitMessage(aNode, logger, repo)
        );
        rightPanel.setCommit(
                bNode.getInfo(),
                null,
                renderer,
                (Consumer<StyledTextSink>) logger -> renderCommitMessage(bNode, logger, repo)
        );
        // A null merge base empties the merge-base text.
        showMergeBase(mergeBase != null ? mergeBase.getId() : null);
        // Swap is offered only if the caller allows it and both ids are known. For example, a node
        // whose getCommitId returns null hides the button.
        swapButton.setVisible(!disableSwap && aCommit != null && bCommit != null);
        container.requestLayout();
    }

    public @NotNull Composite createPanel(@NotNull CommitLinkHandler handler, @NotNull Composite parent) {
        container = WidgetFactory.createPanel(parent);
        ThemeUtils.setSkinClass("list", container);
        mergeBaseText = CommitInfoPanel.createTextView(container, false);
        // A merge-base line built from a fixed id is shown only while Sizes.configureText runs.
        // The view is then emptied until update supplies a real merge base.
        showMergeBase(ObjectIds.fromRawInts(1, 2, 3, 4, 5));
        Sizes.configureText(mergeBaseText);
        showMergeBase(null);
        StyledTextLinkListener.install(mergeBaseText, handler);
        swapButton = ButtonFactory.createButton(
                new SwapAction(this, "Swap"),
                container
        );
        Composite left = leftPanel.createPanel(handler, container);
        Composite right = rightPanel.createPanel(handler, container);
        Layout layout = new CompareLayout(this, left, right);
        container.setLayout(layout);
        container.addListener(SWT.Paint, new SeparatorPainter(this, right));
        return container;
    }

    /**
     * Writes the node's label as the panel body, cut to 72 characters with a "..." suffix, along
     * with the repository status and the selectCommit link prefix. A null label leaves the body
     * empty.
     */
    private void renderCommitMessage(@NotNull CommitNode node, StyledTextSink sink, RepositoryInfo repo) {
        IssueLinkResult issue = repo != null ? repo.getStatus() : null;
        String msg = node.getLabel();
        if (msg != null) {
            renderer.writeAuthorInfo(
                    StringUtils.truncateWithSuffix(msg, 72, "..."),
                    issue,
                    "norterex://selectCommit?",
                    sink
            );
        }
    }

    private void showMergeBase(@Nullable Sha1Digest mb) {
        if (mb != null) {
            StyledTextBuilder builder = new StyledTextBuilder();
            builder.getLogger("Merge Base: ");
            // Shows the abbreviated id as a link whose target is the selectCommit prefix plus the
            // full hex id.
            builder.setPair(ObjectIds.abbreviate(mb), "norterex://selectCommit?" + mb.toHexString());
            builder.applyTo(mergeBaseText);
            builder.applyBullets(mergeBaseText);
        } else {
            mergeBaseText.setText("");
        }
    }
}
