/*
 * Floating panel drawn above the blame view that explains how the selected lines got their origin.
 * It shows an action button, a message coloured by confidence and, in blame mode, a few preview
 * lines from the origin file. showBlameMatch reads the model into fields and then runs refresh,
 * layoutComponents and positionPopup in that order, because each step reads sizes set by the one
 * before. updatePosition turns the matched line range into coordinates in the parent, so the arrow
 * under the panel points at the first matched line; it hides the panel when the range scrolls out
 * of view. The static paintMarker draws the same confidence colour as a dot.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameMatchPopup {

    /**
     * Fills a circle of diameter width at (x, y); the finally block restores the caller's
     * antialias setting even if resolving the colour throws.
     */
    public static void paintMarker(@Nullable ConfidenceLevel levelValue, int x, int y, int width, GC gc, Control control) {
        int antialias = gc.getAntialias();
        gc.setAntialias(SWT.ON);
        try {
            gc.setBackground(ColorValue.resolve(colorFor(levelValue), control));
            gc.fillOval(x, y, width, width);
        } finally {
            gc.setAntialias(antialias);
        }
    }

    private final LineTextEditor matchView;
    private final Composite container;
    private final Button closeButton;
    private final StyledText messageText;
    private final Label iconLabel;
    private final Label previewLabel;
    private final LineTextEditor previewView;

    /**
     * Commit and path of the origin range, quoted by the preview label.
     */
    private CheckoutParams previewLocation;
    /**
     * Parallel lists of equal length: the text of each preview row and the entry from the origin
     * lines at the same index.
     */
    private List matchLines = new ArrayList(), matchRevisions = new ArrayList();

    /**
     * Region from the last layout; it is disposed when a new layout replaces it.
     */
    private Region shapeRegion;
    /**
     * First and last line numbers of the current range in matchView, not pixel positions.
     */
    private int anchorX, anchorY;
    /**
     * popupOffsetY is the height of the body above the arrow, rightEdge is the total width, and
     * arrowSize is the arrow depth.
     */
    private int popupOffsetY, rightEdge, arrowSize;
    private int[] arrowPolygon;
    /**
     * Point the arrow tip targets and the horizontal limits of the line view, all relative to the
     * container's parent.
     */
    private int anchorScreenX, anchorScreenY;
    private int leftBound, rightBound;
    private boolean popupActive = false;
    /**
     * Starts true so the preview section is laid out on the first build.
     */
    private boolean hasMatch = true;

    /**
     * Read by PopupRefreshTask before the action runs, to decide whether focus goes back to the
     * match view.
     */
    boolean clickedInside = false;

    public BlameMatchPopup(Action closeAction, Composite blameParent, LineTextEditor matchView, ColorPalette colors, FontSettings settings, CompareColorScheme scheme) {
        this.matchView = matchView;
        container = new Composite(blameParent, SWT.NONE);
        // A null argument moves the container to the top of its siblings' drawing order, so it
        // paints over the blame view.
        container.moveAbove(null);

        // The action is wrapped in PopupRefreshTask, which restores focus to the match view's text
        // after running it when that text lost focus to the click.
        closeButton = ButtonFactory.createButton(new PopupRefreshTask(this, closeAction.getText(), closeAction, matchView), container);
        closeButton.pack();
        final Display dsp = closeButton.getDisplay();
        // remembers whether focus was leaving the match view, so the action can hand it back
        final Listener listener = e -> clickedInside = e.widget == matchView.getTextWidget();
        dsp.addFilter(SWT.FocusOut, listener);
        // The display-wide filter is removed together with the button, so it does not keep firing
        // after the popup is gone.
        closeButton.addDisposeListener(e -> dsp.removeFilter(SWT.FocusOut, listener));

        // The preview label quotes the button text, so both are rebuilt and the layout is redone
        // whenever the action's properties change.
        closeAction.addPropertyListener((p) -> {
            closeButton.setText(Localization.translateRequired(closeAction.getText(), ComponentKind.button, closeButton.getParent()));
            closeButton.pack();
            updatePreviewLabel();
            layoutComponents();
        });

        messageText = new StyledText(container, SWT.MULTI);
        messageText.setEditable(false);
        messageText.setFont(DisplayManager.getDispatcher().getMonospaceFont());

        previewLabel = new Label(container, SWT.None);
        previewLabel.setFont(DisplayManager.getDispatcher().getDefaultFont());
        previewLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        previewView = createPreviewView(colors, settings, scheme, container);

        iconLabel = new Label(container, SWT.None);
        iconLabel.setImage(Icons.getErrorSmall());
        iconLabel.setCursor(DisplayManager.getSystemCursor(SWT.CURSOR_HAND));
        // Clicking the icon hides the popup and marks it inactive, which isPopupActive then
        // reports.
        iconLabel.addListener(SWT.MouseUp, event -> {
            popupActive = false;
            setPopupVisible(false);
        });
        iconLabel.pack();

        container.addListener(SWT.Paint, event -> {
            final GC gc = event.gc;
            gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
            // The polygon is null until layoutComponents has run.
            if (arrowPolygon != null)
                gc.drawPolygon(arrowPolygon);
        });

        // refresh must run before layoutComponents, because the layout reads the bounds of the
        // preview label and view that refresh sets.
        refresh();
        container.setLocation(0, 0);
        layoutComponents();
        Color background = container.getBackground();
        messageText.setBackground(background);
        previewLabel.setBackground(background);
        iconLabel.setBackground(background);
    }

    /**
     * Any ConfidenceLevel value other than null, high or low is treated as a bug.
     */
    private static ColorValue colorFor(@Nullable ConfidenceLevel levelValue) {
        if (levelValue == null)
            return DeepGitColors.confidenceNone;
        else if (levelValue == ConfidenceLevel.high)
            return DeepGitColors.confidenceHigh;
        else if (levelValue == ConfidenceLevel.low)
            return DeepGitColors.confidenceLow;
        else
            throw new BugException();
    }

    public void setPreviewFont(@Nullable Font f) {
        previewView.setFont(f);
    }

    public boolean isPopupActive() {
        return popupActive;
    }

    public void updatePosition() {
        if (container.isDisposed())
            return;

        // The line range set by showBlameMatch, converted to pixels below.
        int topLine = anchorX;
        int bottomLine = anchorY;

        int startPx = matchView.getLinePixel(topLine);
        int endPx = matchView.getLinePixel(bottomLine);
        // endPx < 0 means the last line is above the view, and startPx beyond the view height
        // means the first line is below it; either way the popup is hidden.
        if (endPx < 0 || startPx > matchView.getComposite().getSize().y) {
            setPopupVisible(false);
            return;
        }

        Composite lineView = matchView.getComposite();
        // The anchor sits at four fifths of the view width and at the top of the first line,
        // clamped to 0; a 500 px wide view gives x = 400 before conversion.
        Point local = lineView.toDisplay(lineView.getSize().x * 4 / 5, Math.max(0, startPx));
        Point leftEdge = lineView.toDisplay(0, 0);
        Point rightEdge2 = lineView.toDisplay(lineView.getSize().x, 0);

        Point parentPt = container.getParent().toDisplay(0, 0);

        // Subtracting the parent's display origin gives coordinates in the parent, the space
        // setLocation uses.
        anchorScreenX = local.x - parentPt.x;
        anchorScreenY = local.y - parentPt.y;
        leftBound = leftEdge.x - parentPt.x;
        rightBound = rightEdge2.x - parentPt.x;

        positionPopup();

        setPopupVisible(true);
    }

    public void setPopupVisible(boolean visible) {
        // Returns early when the state would not change, so positionPopup runs only on a real
        // change.
        if (container.isDisposed() || container.getVisible() == visible)
            return;

        container.setVisible(visible);
        positionPopup();
    }

    public void showBlameMatch(BlameModel blameModel) {
        BlameViewKind mode = blameModel.getViewKind();
        // Each early exit clears popupActive and hasMatch and returns before any widget is
        // updated.
        if (container.isDisposed() || (mode != BlameViewKind.blame && mode != BlameViewKind.blameOrigin)) {
            popupActive = false;
            hasMatch = false;
            return;
        }

        CommitItem g = blameModel.getOriginCandidate();
        if (!blameModel.getMatchPosition().equals(blameModel.getComparePosition())) {
            popupActive = false;
            hasMatch = false;
            return;
        }

        BlameLineOrigin r = g != null ? g.getFileContent() : null;
        if (r == null) {
            popupActive = false;
            hasMatch = false;
            return;
        }

        String shortMessage;
        String longMessage;

        CopyDetection type = r.getType();
        // Each detection kind gets a heading and a longer sentence; any other kind throws
        // BugException.
        if (type == CopyDetection.SIMILARITY) {
            shortMessage = "Moved";
            longMessage = "Lines have possibly been moved over from somewhere else";
        } else if (type == CopyDetection.IN_PLACE) {
            shortMessage = "Changed in-place";
            longMessage = "Lines have possibly been changed in-place";
        } else if (type == CopyDetection.CREATION) {
            shortMessage = "Appeared here";
            longMessage = "Lines first appeared at this position";
        } else {
            throw new BugException();
        }

        popupActive = true;
        // The preview is shown only in blame mode and only for moved or in-place lines, never for
        // creation.
        hasMatch = mode == BlameViewKind.blame && r.getType() != CopyDetection.CREATION;

        ConfidenceLevel levelValue = blameModel.getConfidence();
        BlameRange loc = r.getCurrent();
        anchorX = loc.getStart();
        anchorY = loc.getEnd();

        // The text is the heading, then the long message, then a confidence line in the confidence
        // colour, applied to messageText as a whole.
        StyledTextBuilder hp = new StyledTextBuilder();
        hp.setPath(Localization.translateLabel(shortMessage, container, "blameMatchPopup"));
        hp.setIndex(1);
        hp.getLogger(Localization.translateLabel(longMessage, container, "blameMatchPopup"));
        hp.setIndex(1);
        hp.setForeground(colorFor(levelValue));
        if (levelValue == null)
            hp.getLogger(Localization.translateLabel("confidence not evaluated", container, "blameMatchPopup"));
        else if (levelValue == ConfidenceLevel.high)
            hp.getLogger(Localization.translateLabel("single origin, high likelihood", container, "blameMatchPopup"));
        else if (levelValue == ConfidenceLevel.low)
            hp.getLogger(Localization.translateLabel("other possible origins", container, "blameMatchPopup"));
        else
            throw new BugException();
        hp.applyTo(messageText);

        // The message is sized to its preferred size so that layoutComponents can place widgets
        // after its bounds.
        Point size = messageText.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        messageText.setSize(size);

        RevisionDiffResult diff = blameModel.getOriginContents();
        List lines = diff != null ? diff.getBeforeLines() : null;

        VersionedEntries vc = blameModel.getOriginLines();
        BlameLineOrigin sel = vc != null ? vc.getSelection() : null;
        if (lines != null && sel != null) {
            BlameRange dd = sel.getBefore();
            final int selLine = dd.getPosition();
            final int linesBefore = 2;
            final int linesAfter = 2;
            // Takes up to two lines on each side of the selected before line: with 10 lines,
            // selLine 1 gives rows 0 to 3, and selLine 9 gives rows 7 to 9.
            int start = Math.max(0, selLine - linesBefore), end = Math.min(lines.size()-1, selLine + linesAfter);
            previewLocation = dd.toLocation();
            matchLines = new ArrayList<>();
            matchRevisions = new ArrayList<>();
            for (int i = start; i <= end; i++) {
                matchLines.add(lines.get(i));
                // Uses the same index into the entries list, so that list needs at least as many
                // items as the lines.
                matchRevisions.add(vc.getEntries().get(i));
            }
        } else {
            // Without a diff or a selection the lists are emptied, and setPreviewLines then shows
            // a single blank row.
            matchLines = new ArrayList<>();
            matchRevisions = new ArrayList<>();
        }

        refresh();
        layoutComponents();
        container.redraw();
    }

    public void dispose() {
        // Frees only the shape region; the child widgets are not touched here.
        shapeRegion.dispose();
    }

    private void updatePreviewLabel() {
        // The label names the file, the abbreviated commit and the current button text; it is
        // emptied when no preview is shown.
        if (hasMatch && previewLocation != null)
            previewLabel.setText(Localization.translateRequired("Preview of " + previewLocation.getPath().getName() + "@" + ObjectIds.abbreviate(previewLocation.getCommitId()) + " (" + closeButton.getText() + " will take you there)", ComponentKind.label, container));
        else
            previewLabel.setText("");

        previewLabel.pack();
    }

    private void refresh() {
        updatePreviewLabel();

        if (hasMatch) {
            setPreviewLines(matchLines, matchRevisions);
        } else {
            setPreviewLines(new ArrayList<>(), new ArrayList<>());
        }

        previewView.updateColors();

        int visibleCount = previewView.getRowCount();
        // Height is rows times line height plus the horizontal scrollbar height, plus 5 px on
        // Linux: 5 rows of 16 px with a 15 px bar give 95, or 100 on Linux.
        int listHeight = visibleCount > 0 ? visibleCount * previewView.getTextWidget().getLineHeight()
                + previewView.getTextWidget().getHorizontalBar().getSize().y
                + (Platform2.isLinux() ? 5 : 0) : 0;
        previewLabel.setVisible(hasMatch);
        // The preview width is fixed at 800 px; the height comes from the row count above.
        previewView.getComposite().setSize(new Point(800, listHeight));
        previewView.getComposite().setVisible(hasMatch);
    }

    private void setPreviewLines(List lines, List versions) {
        // An empty preview becomes a single empty line with a null version, and versions must be
        // empty as well.
        if (lines.isEmpty()) {
            Assertions.assertTrue(versions.isEmpty());
            lines = Collections.singletonList("");
            versions = Collections.singletonList(null);
        }
        previewView.setContent(lines, false, versions, null, Language.None);
    }

    private void layoutComponents() {
        final int border = 10;
        // The border scales with the DPI factor, so a factor of 2 gives 20 px.
        final int dpiBorder = border * WidgetUtils.getDpiFactorOf(container);

        closeButton.setLocation(dpiBorder, dpiBorder);
        Rectangle closePos = closeButton.getBounds();
        messageText.setLocation(closePos.x + closePos.width + dpiBorder, dpiBorder);
        Rectangle messagePos = messageText.getBounds();
        // The preview label goes below whichever is taller, the button or the message.
        previewLabel.setLocation(closePos.x, Math.max(messagePos.y + messagePos.height, closePos.y + closePos.height) + dpiBorder);
        Rectangle previewLabelPos = previewLabel.getBounds();
        previewView.getComposite().setLocation(previewLabelPos.x, previewLabelPos.y + previewLabelPos.height + dpiBorder);
        Rectangle previewViewPos = previewView.getComposite().getBounds();
        // The icon's right edge aligns with the message plus border or, with a match, the wider of
        // the preview label and view; subtracting its own width right-aligns it.
        iconLabel.setLocation(Math.max(messagePos.x + messagePos.width + dpiBorder, hasMatch ? Math.max(previewLabelPos.x + previewLabelPos.width, previewViewPos.x + previewViewPos.width) : 0) - iconLabel.getSize().x, closePos.y);
        Rectangle iconPos = iconLabel.getBounds();

        rightEdge = iconPos.x + iconPos.width + dpiBorder;

        // The body ends below the preview view when there is a match, otherwise at the hidden
        // preview label's top, plus the border.
        popupOffsetY = (hasMatch ? previewViewPos.y + previewViewPos.height : previewLabelPos.y) + dpiBorder;
        arrowSize = 10;

        if (shapeRegion != null)
            shapeRegion.dispose();
        // outline with an arrow at the bottom center pointing to the matched lines
        Region region = new Region();
        // With rightEdge 300, popupOffsetY 120 and arrowSize 10, the arrow base runs from
        // (140,120) to (160,120) with its tip at (150,130).
        int[] bracketOutline = new int[]{0, 0, 0, popupOffsetY, rightEdge / 2 - arrowSize, popupOffsetY, rightEdge / 2,
                popupOffsetY + arrowSize, rightEdge / 2 + arrowSize, popupOffsetY, rightEdge, popupOffsetY,
                rightEdge, 0};
        // Same shape moved in by one pixel on the bottom and right, so the drawn outline falls
        // inside the region's bounds.
        arrowPolygon = new int[]{0, 0, 0, popupOffsetY - 1, rightEdge / 2 - arrowSize, popupOffsetY - 1, rightEdge / 2,
                popupOffsetY + arrowSize - 1, rightEdge / 2 + arrowSize, popupOffsetY - 1, rightEdge - 1,
                popupOffsetY - 1, rightEdge - 1, 0,};
        region.add(bracketOutline);
        Rectangle shClientArea = region.getBounds();
        // The size is the region's bounds: rightEdge wide and popupOffsetY plus arrowSize high.
        container.setSize(new Point(shClientArea.width, shClientArea.height));

        // The shape is applied only on Windows; elsewhere the container stays rectangular and only
        // the polygon outline is painted.
        if (Platform2.isWindows())
            container.setRegion(region);

        positionPopup();
        shapeRegion = region;
    }

    private void positionPopup() {
        // Centres the popup on the anchor, then clamps it to the right bound and then to the left:
        // anchor 400, width 300 and rightBound 500 give x = 250, which is moved to 200.
        int x = anchorScreenX - rightEdge / 2;
        if (x + rightEdge > rightBound)
            x = rightBound - rightEdge;
        // The left clamp runs last, so a popup wider than the view stays aligned with its left
        // edge.
        if (x < leftBound)
            x = leftBound;
        // Raising the popup by its body height plus arrowSize puts the arrow tip on the anchor
        // line.
        container.setLocation(x, anchorScreenY - popupOffsetY - arrowSize);
    }

    @NotNull
    private static LineTextEditor createPreviewView(ColorPalette colors, FontSettings settings, CompareColorScheme scheme, Composite blameParent) {
        // Change markers are turned off in the tree, and text selection is disabled in the viewer
        // built below.
        MatchTreeView tree = new MatchTreeView(blameParent, colors);
        tree.setShowChanges(false);
        LineTextEditor previewView = new BlameMatchViewer(blameParent, tree, settings, scheme, true, false, false);
        previewView.setSelectionMode(TextSelectionMode.NONE);
        return previewView;
    }
}
