/*
 * A toolbar action that moves the view's caret to the previous or next change. It is enabled only
 * while the view reports that it is ready. When no match remains in that direction, it shows a
 * hint and beeps.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class EditorChangeNavigationAction extends Action
{
    private final EditorPanelBase view;
    private final int direction;

    public static Action createPrevious(@NotNull EditorPanelBase view)
    {
        return new EditorChangeNavigationAction(view, -1, ComparePreviewImages.getPreviousDiffImage(), "Go to previous change.");
    }

    public static Action createNext(@NotNull EditorPanelBase view)
    {
        return new EditorChangeNavigationAction(view, 1, ComparePreviewImages.getNextDiffImage(), "Go to next change.");
    }

    private EditorChangeNavigationAction(@NotNull EditorPanelBase view, int direction, @NotNull Image icon, @NotNull String tooltip)
    {
        // Only single steps are allowed: -1 for previous, 1 for next.
        Assertions.assertTrue(Math.abs(direction) == 1);
        this.view = view;
        this.direction = direction;
        setImage(icon);
        setToolTipText(tooltip);
        // Every view event updates the enabled state again, and the call below sets it right away.
        view.addListener(s -> refreshState());
        refreshState();
    }

    @Override
    protected final boolean isEnabled()
    {
        return view.isReady();
    }

    @Override
    protected final void execute()
    {
        // A true result means the caret moved, so no hint is needed.
        if (view.moveToMatch(direction) == true) {
            return;
        }
        view.showHint(direction, "No more changes.");
        DisplayManager.beep();
    }
}
