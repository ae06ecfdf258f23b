/*
 * Renders the label column for history rows. Each row holds a pull request (workingFile), a
 * local/remote branch pair (branchPair) or a branch reference (commit). The same three-way
 * dispatch, checked in that order, is repeated for measuring, painting, plain text, description
 * text and icon creation, so all of them must change together. The untyped framework overrides at
 * the end cast to HistoryRow and forward to the typed methods. For branch-reference rows, painting
 * first draws badges from the right edge of the cell and shrinks the available width. If the label
 * then no longer fits, the branch-name prefix and short name are painted separately.
 */
package norterex;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import com.miratra.norterex.R;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RefLabelRenderer extends AbstractGraphComparator {
    /**
     * Border colour for a branch marker when the branch has outgoing or incoming commits;
     * normalColor is used when it has neither.
     */
    private final Color highlightColor;
    private final Color normalColor;
    /**
     * Supplies the DPI factor for icon sizes and the Display handed to wrapPainter.
     */
    private final Composite composite;
    /**
     * Formats the run date in the CI result line of descriptions.
     */
    private final DateFormatProvider dateFormat;

    public RefLabelRenderer(ConnectorColors connectorColors, Color highlightColor, Color normalColor, Composite composite, DateFormatProvider dateFormat) {
        super(connectorColors);
        this.highlightColor = highlightColor;
        this.normalColor = normalColor;
        this.composite = composite;
        this.dateFormat = dateFormat;
    }


    /**
     * Builds the same styled text that paint later draws, so the measured size matches what is
     * painted. Height takes the larger of the existing and measured values, while width is added
     * to any width already in the event.
     */
    protected void measure(@NotNull HistoryRow row, @NotNull final TextLayout layout, @NotNull Event event) {
        final StyledTextBuilder b = new StyledTextBuilder();
        PullRequestItem workingFile = row.workingFile;
        BranchPair branchPair = row.branchPair;
        if (workingFile != null) {
            appendPullRequestLabel(workingFile, b);
        } else if (branchPair != null) {
            // The same builder is passed as both sinks, so prefix and short name end up in one
            // text.
            appendRemoteBranch(b, b, branchPair);
        } else {
            // A row with neither workingFile nor branchPair must carry a commit; requireNotNull
            // enforces that.
            PullRequestReviewBase item = Assertions.requireNotNull(row.commit);
            appendBranchName(b, b, item);
            appendWorktreeMark(b, item);
        }

        applyStyles(b, layout, event);
        final Rectangle bounds = layout.getBounds();
        event.height = Math.max(event.height, bounds.height);
        event.width += bounds.width;
    }

    /**
     * The checks keep the same order as measure. Only the branch-reference case reaches drawLabel,
     * which adds badges and width handling.
     */
    protected void paint(@NotNull HistoryRow row, int startX, int startY, int width, int height, @NotNull TextLayout layout, @NotNull GC gc, @NotNull Event event) {
        PullRequestItem workingFile = row.workingFile;
        if (workingFile != null) {
            drawPullRequest(workingFile, startX, startY, layout, event);
            return;
        }

        BranchPair branchPair = row.branchPair;
        if (branchPair != null) {
            drawRemoteBranch(branchPair, startX, startY, layout, event);
            return;
        }

        drawLabel(row, startX, startY, width, height, layout, event);
    }

    /**
     * Adds the worktree suffix only for a PullRequestReview whose getContext() is non-null; other
     * reference kinds get nothing.
     */
    public static void appendWorktreeMark(@NotNull StyledTextSink sb, @NotNull ReferenceItem item) {
        if (item instanceof PullRequestReview && ((PullRequestReview) item).getContext() != null) {
            sb.setValue(" (worktree)", R.INFO);
        }
    }

    @NotNull
    public String getText(@NotNull HistoryRow row) {
        PullRequestItem workingFile = row.workingFile;
        if (workingFile != null) {
            String value = "#" + workingFile.getId() + " " + workingFile.getSourceBranch();
            return value;
        } else {
            BranchPair branchPair = row.branchPair;
            if (branchPair != null) {
                String value = branchPair.localBranch.getRef().getName();
                return value;
            } else {
                StyledTextBuilder b = new StyledTextBuilder();
                appendBranchName(b, b, (ReferenceItem) Assertions.requireNotNull(row.commit));
                String value = b.getText();
                return value;
            }
        }
    }

    /**
     * Uses the compact wording (html = false), with separate entries driven by setIndex.
     */
    public void appendTo(@NotNull HistoryRow row, int root, @NotNull StyledTextSink b) {
        appendDescription(row, false, b);
    }

    @Nullable
    public PaintableImage createStyle(@NotNull HistoryRow row) {
        // The zoom factor scales every icon variant built below.
        int zoomPercent = WidgetUtils.getDpiFactorOf(composite);

        PullRequestItem workingFile = row.workingFile;
        if (workingFile != null) {
            PullRequestReviewBase reviewState = workingFile.getReviewState();
            int size = BadgeRenderer.computeHeight(zoomPercent);
            Color color = BadgeRenderer.colorFor(workingFile, graphSettings);
            // The last argument tells the badge whether any review state exists for the pull
            // request.
            return new BadgeRenderer(color, zoomPercent, size, workingFile.getDirection(), reviewState != null);
        } else if (row.branchPair != null) {
            // Branch-pair rows get a PaintSpec sized to the badge height with a second value of 0,
            // rather than a painted marker.
            return new PaintSpec(BadgeRenderer.computeHeight(zoomPercent), 0);
        } else {
            ReferenceItem item = (ReferenceItem) Assertions.requireNotNull(row.commit);
            // The marker colour is derived from the ref through BranchColorAssigner, using the
            // inherited graphSettings.
            Color color = BranchColorAssigner.hashColor(item.getRef(), graphSettings);
            ItemFlags trackingState;
            boolean underReview = false;
            boolean hasOutgoing = false;
            boolean hasIncoming = false;
            if (item instanceof PullRequestReview) {
                trackingState = ((PullRequestReview) item).getStatus();
                // Incoming and outgoing counts are consulted only while tracking works. A broken
                // tracking setup leaves both flags false, which selects normalColor below.
                underReview = trackingState.isTracking() && !trackingState.isBroken();
                if (underReview) {
                    hasOutgoing = ((PullRequestReview) item).getCommentCount() > 0;
                    hasIncoming = ((PullRequestReview) item).getTotalCount() > 0;
                }
            }
            // Example: tracking, not broken, comment count 2, total count 0. This gives
            // hasOutgoing = true and hasIncoming = false, so the border uses highlightColor.
            Color borderColor = !hasOutgoing && !hasIncoming ? normalColor : highlightColor;
            BranchMarkerImage base = new BranchMarkerImage(color, borderColor, hasOutgoing, hasIncoming, underReview, zoomPercent);
            return wrapPainter(base, item, zoomPercent, composite.getDisplay());
        }
    }

    /**
     * Uses the inline wording (html = true) and returns the collected text.
     */
    public String getDescription(HistoryRow row) {
        StyledTextBuilder b = new StyledTextBuilder();
        appendDescription(row, true, b);
        return b.getText();
    }

    /**
     * CI results are appended for pull-request and branch-reference rows, but not for branch
     * pairs.
     */
    private void appendDescription(@NotNull HistoryRow row, boolean html, @NotNull StyledTextSink b) {
        PullRequestItem workingFile = row.workingFile;
        if (workingFile != null) {
            appendPullRequest(workingFile, b);
            appendCiResult(row.decoration, b);
        } else {
            BranchPair branchPair = row.branchPair;
            if (branchPair != null) {
                b.setPath("Remote branch");
                b.getLogger(" of ");
                b.getLogger(branchPair.aheadBehind.getRef().getNameWithoutRemote());
            } else {
                appendBranch(row.commit, row.branchRef, html, b);
                appendCiResult(row.decoration, b);
            }
        }
    }

    /**
     * Only the review-status text is bold. Any status other than pending, requestForChanges or
     * requested must be null, which the assertion checks.
     */
    private void appendPullRequest(PullRequestItem workingFile, @NotNull StyledTextSink b) {
        b.getLogger("Pull request #");
        b.setPath(String.valueOf(workingFile.getId()));
        b.getLogger(": ");
        b.getLogger(workingFile.getSourceBranch());
        b.setIndex(1);
        b.setBold(true);
        ReviewStatus reviewStatus = workingFile.getReviewStatus();
        if (reviewStatus == ReviewStatus.pending) {
            b.getLogger("pending review");
        } else if (reviewStatus == ReviewStatus.requestForChanges) {
            b.setValue("rejected - changes requested", R.REJECTED);
        } else if (reviewStatus == ReviewStatus.requested) {
            b.getLogger("needs review");
        } else {
            Assertions.assertTrue(reviewStatus == null);
        }

        b.setBold(false);
    }

    /**
     * Handles three reference kinds. PullRequestReview is a local branch, ReflogItem is a remote
     * branch without a local one, and anything else must be a DefaultPullRequestReview shown as
     * the HEAD branch. The html flag switches between one inline sentence with parenthesised
     * status and entries separated with setIndex(1).
     */
    private void appendBranch(ReferenceItem item, @Nullable ReferenceItem base, boolean html, @NotNull StyledTextSink b) {
        ItemFlags trackingState;
        if (item instanceof PullRequestReview) {
            trackingState = ((PullRequestReview) item).getStatus();
            if (html) {
                // The wording depends on isActionable: "Current " when it is true, "local "
                // otherwise.
                b.getLogger(PullRequestReviewBase.isActionable(item) ? "Current " : "local ");
                b.getLogger("branch ");
                b.getLogger(item.getRef().getName());
            } else {
                b.setPath("Local branch");
                if (PullRequestReviewBase.isActionable(item)) {
                    b.getLogger(", currently checked out (HEAD)");
                }

                b.setIndex(1);
            }

            // The tracked-branch entry appears only in the compact wording and only when a
            // requested branch exists.
            if (trackingState.isTracking() && !html) {
                CommitRef3 requested = ((PullRequestReview) item).getRequestedBranch();
                if (requested != null) {
                    b.getLogger("tracked branch: " + requested.getName());
                    b.setIndex(1);
                }
            }

            if (html) {
                b.getLogger("(");
            }

            // Status precedence is broken, then different name, then missing configuration, then
            // commit counts. Only the first matching case is written.
            if (trackingState.isBroken()) {
                b.setValue("tracking is broken", R.ERROR);
            } else if (trackingState.isNameDifferent()) {
                b.setValue("tracked branch has different name", R.WARNING);
            } else if (trackingState.isConfigMissing()) {
                b.setValue("tracking configuration missing", R.WARNING);
            } else if (trackingState.isTracking()) {
                int outgoing = ((PullRequestReview) item).getCommentCount();
                int incoming = ((PullRequestReview) item).getTotalCount();
                // The plural "s" is added only above one. Outgoing 1 and incoming 3 give "1
                // outgoing commit" and "3 incoming commits".
                if (outgoing > 0) {
                    b.getLogger(outgoing + " outgoing commit");
                    if (outgoing > 1) {
                        b.getLogger("s");
                    }

                    b.setIndex(1);
                }

                if (incoming > 0) {
                    b.getLogger(incoming + " incoming commit");
                    if (incoming > 1) {
                        b.getLogger("s");
                    }

                    b.setIndex(1);
                }

                if (outgoing == 0 && incoming == 0) {
                    b.getLogger("no incoming or outgoing commit");
                    b.setIndex(1);
                }
            }

            if (html) {
                b.getLogger(")");
            }

            // The base branch comes last, after any closing parenthesis of the inline wording.
            if (base != null) {
                b.setIndex(1);
                b.getLogger("base branch: " + base.getRef().getName());
            }
        } else if (item instanceof ReflogItem) {
            b.setPath("Remote branch");
            // The remote branch name appears only in the inline wording; the compact form relies
            // on the label itself.
            if (html) {
                b.getLogger(" ");
                b.getLogger(item.getRef().getName());
            }

            b.getLogger(" (without a corresponding local branch)");
        } else {
            Assertions.assertTrue(item instanceof DefaultPullRequestReview);
            b.setPath("HEAD branch");
        }
    }

    /**
     * Produces the painted pull-request label: the "#id" part is passed to setValue with a style
     * constant, then a space, then the source branch.
     */
    private void appendPullRequestLabel(PullRequestItem workingFile, StyledTextBuilder b) {
        b.setValue("#" + workingFile.getId(), R.INFO);
        b.getLogger(" ");
        b.getLogger(workingFile.getSourceBranch());
    }

    /**
     * Builds and applies the full label first, because centerVertically needs the laid-out text to
     * return its width. If WidgetUtils.needsCustomPaint(event) is true, the text is drawn without
     * badges or width checks.
     */
    private void drawLabel(@NotNull HistoryRow row, int startX, int startY, int width, int height, TextLayout layout, Event event) {
        StyledTextBuilder b = new StyledTextBuilder();
        PullRequestReviewBase item = Assertions.requireNotNull(row.commit);
        appendBranchName(b, b, item);
        appendWorktreeMark(b, item);
        applyStyles(b, layout, event);
        int textWidth = centerVertically(height, layout);
        if (WidgetUtils.needsCustomPaint(event)) {
            layout.draw(event.gc, startX, startY);
        } else {
            Rectangle r = new Rectangle(startX, startY, width, height);
            // reserveSpace draws the badges and leaves r.width as the width still free for the
            // label.
            reserveSpace(row, event, r);
            int availableWidth = r.width;
            if (textWidth <= availableWidth) {
                layout.draw(event.gc, startX, startY);
            } else {
                // Too wide: paint prefix and short name separately so the prefix can be shortened
                StyledTextBuilder prefix = new StyledTextBuilder();
                StyledTextBuilder name = new StyledTextBuilder();
                // The directory part goes to prefix and the short name to name. Bold state for an
                // actionable branch is set on both, and the worktree suffix stays with the short
                // name.
                appendBranchName(prefix, name, item);
                appendWorktreeMark(name, item);
                paintSplit(prefix, name, startX, availableWidth, layout, event);
            }
        }
    }

    /**
     * Each draw call returns the width it used, and r.width shrinks by that amount before the next
     * call. As a result, every badge is placed to the left of the previous one. Local branches get
     * tracking, CI and ahead/behind badges in that order; other references get CI and review
     * badges.
     */
    private void reserveSpace(HistoryRow row, Event event, Rectangle r) {
        int consumed;
        if (row.commit instanceof PullRequestReview) {
            consumed = drawTrackingBadge(((PullRequestReview) row.commit).getStatus(), r, event.gc, event.display);
            r.width -= consumed;
            consumed = drawCiBadge(row.decoration, r, event.gc, event.display);
            r.width -= consumed;
            PullRequestReview pr = (PullRequestReview) row.commit;
            // Passes the comment count and total count as the ahead/behind values, matching the
            // outgoing and incoming figures used in descriptions.
            consumed = BranchNode.drawAheadBehind(pr.getCommentCount(), pr.getTotalCount(), event, r, false);
            r.width -= consumed;
        } else {
            consumed = drawCiBadge(row.decoration, r, event.gc, event.display);
            r.width -= consumed;
            PullRequestItem pr = row.workingFile;
            if (pr != null) {
                consumed = drawReviewBadge(pr, event, r);
                r.width -= consumed;
            }
        }
    }

    /**
     * b receives the prefix and bb the short name, so callers can put them into one builder or
     * two.
     */
    private void appendRemoteBranch(@NotNull StyledTextSink b, @NotNull StyledTextSink bb, @NotNull BranchPair branchPair) {
        ReflogItem localBranch = branchPair.localBranch;
        CommitRef3 localRef = localBranch.getRef();
        CommitRef3 remoteRef = branchPair.aheadBehind.getRef();
        if (localRef.getNameWithoutRemote().equals(remoteRef.getNameWithoutRemote())) {
            // Same short name on both sides: only the remote prefix is shown
            b.setValue(Assertions.requireNotNull(localRef.getRemote()).toText() + "/", R.INFO);
        } else {
            appendBranchName(b, bb, localBranch);
        }
    }

    /**
     * Splits at the last "/". "feature/login" has pos 7, so "feature/" goes to b and "login" to
     * bb. With no slash (pos -1) or a leading slash (pos 0), no prefix is written and bb gets the
     * text after position pos. Bold is switched on for actionable branches and never switched off
     * here.
     */
    private void appendBranchName(@NotNull StyledTextSink b, @NotNull StyledTextSink bb, @NotNull ReferenceItem item) {
        boolean isHead = PullRequestReviewBase.isActionable(item);
        String name = item.getRef().getName();
        if (isHead) {
            b.setBold(true);
            bb.setBold(true);
        }

        int pos = name.lastIndexOf("/");
        if (pos > 0) {
            b.setValue(name.substring(0, pos + 1), R.INFO);
        }

        bb.getLogger(name.substring(pos + 1));
    }

    /**
     * Paints the branch-pair label as one text, with no badges and no width check.
     */
    private void drawRemoteBranch(BranchPair branchPair, int startX, int startY, TextLayout layout, Event event) {
        StyledTextBuilder b = new StyledTextBuilder();
        appendRemoteBranch(b, b, branchPair);
        applyStyles(b, layout, event);
        layout.draw(event.gc, startX, startY);
    }

    private void drawPullRequest(PullRequestItem pullRequest, int startX, int startY, TextLayout layout, Event event) {
        StyledTextBuilder b = new StyledTextBuilder();
        appendPullRequestLabel(pullRequest, b);
        applyStyles(b, layout, event);
        layout.draw(event.gc, startX, startY);
    }

    /**
     * A null status adds nothing. The failure label goes through setPath while other states use
     * getLogger. Example: run 17 with no date gives "Run #17 (pending)".
     */
    private void appendCiResult(@Nullable CombinedStatus status, @NotNull ValueSink b) {
        if (status == null) {
            return;
        }

        b.setIndex(2);
        b.getLogger("CI result: ");
        CheckState state = status.getState();
        if (state == CheckState.failure) {
            b.setPath(state.label);
        } else {
            b.getLogger(state.label);
        }

        b.setIndex(1);
        Date date = status.getDate();
        b.getLogger("Run #" + status.getName() + (date != null ? " from " + dateFormat.getDateFormat().format(date) : " (pending)"));
        // Build lists appear only when at least one check exists. For an outdated state the
        // headings start with "Last".
        if (status.getAllChecks().size() >= 1) {
            appendBuilds(state == CheckState.outdated ? "Last failed builds" : "Failed builds", status.getFailures(), b);
            appendBuilds(state == CheckState.outdated ? "Last successful builds" : "Successful builds", status.getSuccesses(), b);
            appendBuilds("Other builds", status.getOthers(), b);
        }
    }

    /**
     * Returns the width used by the badge, or 0 when no review status applies. Each status reads
     * its own pair of theme colours.
     */
    private int drawReviewBadge(PullRequestItem pr, Event event, Rectangle r) {
        ReviewStatus reviewStatus = pr.getReviewStatus();
        if (reviewStatus == ReviewStatus.pending) {
            return BranchNode.drawBadge("reviewing", ThemeUtils.getColor("pr.pending.back", event.display), ThemeUtils.getColor("pr.pending.fore", event.display), false, r, event.gc, event.display);
        } else if (reviewStatus == ReviewStatus.requestForChanges) {
            return BranchNode.drawBadge("rejected", ThemeUtils.getColor("pr.rejected.back", event.display), ThemeUtils.getColor("pr.rejected.fore", event.display), false, r, event.gc, event.display);
        } else {
            return reviewStatus == ReviewStatus.requested ? BranchNode.drawBadge("review", ThemeUtils.getColor("pr.reviewRequest.back", event.display), ThemeUtils.getColor("pr.reviewRequest.fore", event.display), false, r, event.gc, event.display) : 0;
        }
    }

    /**
     * Broken tracking draws "!" in error colours. A different name or missing configuration draws
     * "i" in warning colours. Every other state, including null flags, draws nothing and returns
     * 0.
     */
    private int drawTrackingBadge(@Nullable ItemFlags flags, Rectangle r, GC gc, Display display) {
        if (flags == null) {
            return 0;
        } else {
            String text;
            Color back;
            Color fore;
            if (flags.isBroken()) {
                text = "!";
                back = ThemeUtils.getColor("tracking.error.back", display);
                fore = ThemeUtils.getColor("tracking.error.fore", display);
            } else {
                if (!flags.isNameDifferent() && !flags.isConfigMissing()) {
                    return 0;
                }

                text = "i";
                back = ThemeUtils.getColor("tracking.warning.back", display);
                fore = ThemeUtils.getColor("tracking.warning.fore", display);
            }

            return BranchNode.drawBadge(text, back, fore, false, r, gc, display);
        }
    }

    private int drawCiBadge(@Nullable CombinedStatus status, Rectangle r, GC gc, Display display) {
        if (status == null) {
            return 0;
        } else {
            CheckState state = status.getState();
            // The font, colours and antialias setting are saved here and restored in the finally
            // block. Later drawing on the same GC is then unaffected, even if drawing throws.
            Font oldFont = gc.getFont();
            Color oldBackground = gc.getBackground();
            Color oldForeground = gc.getForeground();
            int oldAntialias = WidgetUtils.enableAntialias(gc);

            int consumedWidth;
            try {
                gc.setFont(DisplayManager.getDispatcher().getFont());
                // Padding is twice the display's DPI factor; it is called p in the worked example
                // below.
                int padding = 1 * 2 * WidgetUtils.getDpiFactor(display);
                String text = "CI";
                int w0 = gc.stringExtent(text).x;
                int h0 = gc.getFontMetrics().getHeight();
                // Worked example: w0 = 12 and h0 = 16 give a radius of min(12, 4) = 4, width1 =
                // min(12, 8) = 8 and w0_withR = 20. That yields a margin width of 20 + max(3, 3) =
                // 23 and a corner diameter of 12.
                int h0_radius = Math.min(w0, h0 / 4);
                int width1 = Math.min(w0, h0 / 2);
                int w0_withR = w0 + 2 * h0_radius;
                int w0_withMargins = w0_withR + Math.max(3, h0 / 5);
                // The badge is right-aligned: its right edge sits p pixels inside r's right edge.
                int x = r.x + r.width - w0_withR - padding;
                int diameter = 3 * width1 / 2;
                Color back;
                Color fore;
                if (state == CheckState.failure) {
                    back = ThemeUtils.getColor("ci.failure.back", display);
                    fore = ThemeUtils.getColor("ci.failure.fore", display);
                } else if (state == CheckState.success) {
                    back = ThemeUtils.getColor("ci.success.back", display);
                    fore = ThemeUtils.getColor("ci.success.fore", display);
                } else {
                    back = ThemeUtils.getColor("ci.other.back", display);
                    fore = ThemeUtils.getColor("ci.other.fore", display);
                }

                gc.setBackground(back);
                // The rectangle is h0 + 1 high and vertically centred in r. The text is inset by
                // the corner radius.
                gc.fillRoundRectangle(x, r.y + (r.height - h0) / 2, w0_withR, h0 + 1, diameter, diameter);
                gc.setForeground(fore);
                gc.drawString(text, x + h0_radius, r.y + (r.height - h0) / 2, true);
                // The returned width includes the margin and padding; with the numbers above it is
                // 23 + p.
                consumedWidth = w0_withMargins + padding;
            } finally {
                WidgetUtils.setAntialiasSafe(gc, oldAntialias);
                gc.setForeground(oldForeground);
                gc.setBackground(oldBackground);
                gc.setFont(oldFont);
            }

            return consumedWidth;
        }
    }

    /**
     * A null list adds nothing. An empty list still writes its heading with no names. Checks
     * "build" and "lint" give "Failed builds: build, lint".
     */
    private static void appendBuilds(@NotNull String name, @Nullable List<StatusCheck> checks, @NotNull ValueSink b) {
        if (checks == null) {
            return;
        }

        b.setIndex(1);
        b.getLogger(name + ": ");
        b.getLogger(checks.stream().map((c) -> c.getName()).collect(Collectors.joining(", ")));
    }

    @Override
    protected void prepareLayout(@NotNull Object i, @NotNull final TextLayout textLayout, @NotNull Event event) {
        // The framework hands rows as Object. Each override casts to HistoryRow, so any other
        // object causes a ClassCastException.
        measure((HistoryRow) i, textLayout, event);
    }

    @Override
    @Nullable
    public PaintableImage getIcon(@NotNull Object o) {
        return createStyle((HistoryRow) o);
    }

    @Override
    protected void paintText(@NotNull Object i, int startX, int startY, int width, int height, @NotNull TextLayout textLayout, @NotNull GC gc, @NotNull Event event) {
        paint((HistoryRow) i, startX, startY, width, height, textLayout, gc, event);
    }

    @Override
    public void fillCell(@NotNull Object o, int root, @NotNull StyledTextSink b) {
        appendTo((HistoryRow) o, root, b);
    }

    @NotNull
    @Override
    public String getText(@NotNull Object o) {
        // The cast makes Java pick the HistoryRow overload; without it this method would call
        // itself.
        return getText((HistoryRow) o);
    }

}
