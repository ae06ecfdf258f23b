/*
 * Toolbar push action that also shows how many commits can be pushed. updateState copies the
 * selection's depth into pushableCount and fires a change only when the value differs. draw paints
 * that number as a badge and getTooltipText describes it; both do nothing for zero. execute pushes
 * the current head ref through PushActions.push, or asks the user to check out a branch when there
 * is none.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushableCountItem extends AbstractCommitAction implements ToolbarElement {

    // Draws the text as a rounded badge near the lower right corner of the given area.
    public static void paintCountLabel(String text, int x, int y, int width, int height, int areaWidth, GC gc) {
        Point textSize = gc.stringExtent(text);

        Color background = gc.getBackground();
        Color foreground = gc.getForeground();
        try {
            // When isDarkerThan holds for background against foreground, the badge is tinted
            // toward light orange; otherwise pale orange mixed with the foreground fills it and
            // the text uses the old background color.
            if (WidgetUtils.isDarkerThan(background, foreground)) {
                gc.setBackground(Colors.blendWithFactor(background, Colors.LIGHT_ORANGE, 0.4D));
            } else {
                gc.setBackground(Colors.blendWithFactor(Colors.PALE_ORANGE, foreground, 0.4D));
                gc.setForeground(background);
            }

            // Example: x 0, y 0, width 32, height 32, areaWidth 48 and text 10 by 12 give padding
            // 4, w = 0+32+4-4-10 = 22 and h = 20, so the badge spans x 18 to 37.
            int padding = width / 8;
            int w = x + width + (areaWidth - width) / 4 - padding - textSize.x;
            int h = y + height - textSize.y;

            gc.fillRoundRectangle(w - padding, h, textSize.x + 2 * padding + 1, textSize.y + 1, padding, padding);
            gc.drawString(text, w, h, true);
        } finally {
            // The finally block restores both colors, so later painting on the same GC keeps its
            // colors even if drawing throws.
            gc.setBackground(background);
            gc.setForeground(foreground);
        }

    }

    /**
     * Count last shown; zero hides both the badge and the tooltip.
     */
    private int pushableCount;

    public PushableCountItem(RevisionViewModel context) {
        super(context);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext selection, @NotNull ActionContext view) {
        RepositoryInfo repo = selection.getRepository();
        // Requires a resolved HEAD and the NORMAL repository state.
        return repo.getHeadId() != null && repo.getRepoState() == RepositoryState.NORMAL;
    }

    @Override
    protected void execute(@NotNull RepoContext selection, @NotNull ActionContext view) {
        RepositoryInfo repo = selection.getRepository();

        RefSnapshot state = selection.getCurrentHead();
        CommitRef3 currentRef = state != null ? state.getHead() : null;
        // A missing head snapshot or a null head ref both mean there is no current branch to push.
        if (currentRef == null) {
            MessageDialogs.showInfoAndWait("stdPushNoCurrentBranch", "Push", "Can't push without a current branch", "First check out the branch you want to push.", false, view.getExecutor().getShellScope());
        } else {
            PushActions.push(currentRef, repo, state, view, this.getErrorHandler());
        }
    }

    @Override
    protected void updateState(@Nullable RepoContext selection, @Nullable ActionContext view) {
        super.updateState(selection, view);
        // No selection resets the count to zero.
        if (selection == null) {
            this.setPushableCount(0);
        } else {
            this.setPushableCount(selection.getDepth());
        }
    }

    @Override
    public void draw(int x, int y, int width, int height, int areaHeight, int areaWidth, GC gc, Display display) {
        if (pushableCount != 0) {
            String text = String.valueOf(pushableCount);
            paintCountLabel(text, x, y, width, height, areaWidth, gc);
        }

    }

    @Nullable
    @Override
    public String getTooltipText() {
        if (pushableCount == 0) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(pushableCount);
            builder.append(" commit");
            // The plural is used only above one: 1 gives "1 commit pushable" and 3 gives "3
            // commits pushable".
            if (pushableCount > 1) {
                builder.append("s");
            }

            builder.append(" pushable");
            return builder.toString();
        }
    }

    private void setPushableCount(int pushableCount) {
        // Unchanged values return early, so fireChanged runs only on a real change.
        if (pushableCount == this.pushableCount) {
            return;
        }

        this.pushableCount = pushableCount;
        this.fireChanged();
    }

}
