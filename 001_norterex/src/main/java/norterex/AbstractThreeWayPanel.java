/*
 * Hosts five controls made by the subclass in one container and arranges them in one of two ways
 * chosen by a MergeLayout. In merge mode a vertical sash holds a horizontal sash with the left and
 * fifth controls above a pane holding the third control. In every other mode the controls sit side
 * by side in a grid, with the second and fourth as fixed-width gutters. createContent must run
 * before setMode or setSize, since both use the container and sashes it builds; showMode calls
 * createPanel and then setMode. Redraw is switched off during each relayout and restored even if
 * the layout throws.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

abstract class AbstractThreeWayPanel extends AbstractSliderPanel
{
    /**
     * Both weight arrays stay at 1:1; in merge mode this one splits mainSash's height evenly and
     * the next one splits topSash's width evenly.
     */
    private final int[] leftWeights = { 1, 1 };
    private final int[] rightWeights = { 1, 1 };
    private Composite container3;
    private SashForm mainSash;
    private SashForm topSash;
    private Composite bottomPane;
    private Control leftControl;
    private Control rightControl;
    private Control thirdControl;
    private Control fourthControl;
    private Control fifthControl;
    private MergeLayout mode;
    /**
     * Column width and middle-row height for the split layouts; setSize stores them even in merge
     * mode, so a later switch to a split layout uses them.
     */
    private int preferredWidth;
    private int preferredHeight;

    protected abstract Control createLeftControl(Composite container);

    protected abstract Control createRightControl(Composite container);

    protected abstract Control createThirdControl(Composite container);

    protected abstract Control createFourthControl(Composite container);

    protected abstract Control createFifthControl(Composite container);

    protected abstract int getDefaultWeight();

    protected AbstractThreeWayPanel(boolean bordered, @NotNull CompareColorScheme colors)
    {
        super(bordered, false, colors);
    }

    @Override
    protected final Control createContent(Composite parent)
    {
        // The container is created in getContainer() rather than in the parent argument, and all
        // five controls start as its children until a layout moves some of them.
        container3 = new Composite(getContainer(), SWT.NONE);

        leftControl = createLeftControl(container3);
        rightControl = createRightControl(container3);
        thirdControl = createThirdControl(container3);
        fourthControl = createFourthControl(container3);
        fifthControl = createFifthControl(container3);

        // The sashes and bottom pane are built once here; the layout methods only show, hide and
        // refill them.
        mainSash = new SashForm(container3, SWT.VERTICAL);
        Sizes.setPreferredSize(mainSash, new Point(150, 100));

        topSash = new SashForm(mainSash, SWT.HORIZONTAL);
        Sizes.setPreferredSize(topSash, new Point(150, 100));

        bottomPane = new Composite(mainSash, SWT.NONE);

        return container3;
    }

    public void showMode(@NotNull MergeLayout mode, @NotNull Composite parent)
    {
        createPanel(parent);
        setMode(mode);
    }

    public final void setMode(@NotNull MergeLayout newMode)
    {
        // Setting the current mode again does nothing, so onModeChanged fires only on a real
        // change.
        if (mode == newMode) {
            return;
        }
        mode = newMode;

        container3.setRedraw(false);
        try {
            // Only LEFT_RIGHT_MERGE uses the sash layout; LEFT_MERGE_RIGHT, LEFT_MERGE and
            // MERGE_RIGHT all use the grid.
            if (newMode == MergeLayout.LEFT_RIGHT_MERGE) {
                layoutMergeMode();
            } else {
                layoutSplitMode();
            }
        } finally {
            container3.setRedraw(true);
        }

        onModeChanged();
    }

    public final @NotNull MergeLayout getMode()
    {
        return mode;
    }

    public final void setSize(int width, int height)
    {
        // Negative sizes clamp to 0, and an unchanged size skips the relayout.
        width = Math.max(0, width);
        height = Math.max(0, height);

        if (preferredWidth == width && preferredHeight == height) {
            return;
        }

        preferredWidth = width;
        preferredHeight = height;

        // In merge mode the sashes size the panes, so the new size is only stored for a later
        // switch to a split layout.
        if (mode == MergeLayout.LEFT_RIGHT_MERGE) {
            return;
        }

        container3.setRedraw(false);
        try {
            layoutSplitMode();
        } finally {
            container3.setRedraw(true);
        }
    }

    protected void onModeChanged()
    {
    }

    /**
     * True when the left, third or fifth control exists and has been disposed; the right and
     * fourth controls are not checked.
     */
    public boolean hasDisposedControl()
    {
        return leftControl != null && leftControl.isDisposed()
            || fifthControl != null && fifthControl.isDisposed()
            || thirdControl != null && thirdControl.isDisposed();
    }

    private void clearLayoutData()
    {
        leftControl.setLayoutData(null);
        rightControl.setLayoutData(null);
        thirdControl.setLayoutData(null);
        fourthControl.setLayoutData(null);
        fifthControl.setLayoutData(null);
        mainSash.setLayoutData(null);
    }

    private void layoutSplitMode()
    {
        mainSash.setVisible(false);

        // MERGE_RIGHT hides the left pane and its gutter, LEFT_MERGE hides the fifth pane and its
        // gutter, and LEFT_MERGE_RIGHT shows all five.
        boolean leftVisible = mode != MergeLayout.MERGE_RIGHT;
        leftControl.setVisible(leftVisible);
        rightControl.setVisible(leftVisible);

        boolean rightVisible = mode != MergeLayout.LEFT_MERGE;
        fifthControl.setVisible(rightVisible);
        fourthControl.setVisible(rightVisible);

        clearLayoutData();
        // Merge mode moves these three into topSash and bottomPane, so they are moved back to the
        // container before the grid is built.
        leftControl.setParent(container3);
        thirdControl.setParent(container3);
        fifthControl.setParent(container3);

        int dpi = WidgetUtils.getDpiFactorOf(container3);
        // Gutter width scales with the display factor: a factor of 2 gives 140.
        int spacing = 70 * dpi;

        ControlRows rows = new ControlRows();

        container3.setLayout(null);

        GridBuilder layout = GridBuilder.create(container3, true);
        // The panes span three rows; the gutters between them take the middle one.
        layout.addRowIfRequired(0);
        layout.addRow(preferredHeight);
        layout.addRowIfRequired(0);

        // With every pane shown the columns run left, gutter, third, gutter, fifth; with
        // MERGE_RIGHT only third, gutter, fifth remain.
        if (leftVisible) {
            layout.addControl(leftControl, 0, layout.addColumnResizable(preferredWidth, rows), 3, 1);
            layout.addControl(rightControl, 1, layout.addColumnFixed(spacing));
        }

        int offset = layout.addColumnResizable(preferredWidth, rows);
        layout.addControl(thirdControl, 0, offset, 3, 1);

        if (rightVisible) {
            layout.addControl(fourthControl, 1, layout.addColumnFixed(spacing));
            layout.addControl(fifthControl, 0, layout.addColumnResizable(preferredWidth, rows), 3, 1);
        }

        // Hidden controls, and below them the hidden mainSash, are placed in the third control's
        // cell so they take no column of their own.
        if (!leftVisible) {
            layout.addControl(rightControl, 0, offset, 3, 1);
            layout.addControl(leftControl, 0, offset, 3, 1);
        }
        if (!rightVisible) {
            layout.addControl(fourthControl, 0, offset, 3, 1);
            layout.addControl(fifthControl, 0, offset, 3, 1);
        }

        layout.addControl(mainSash, 0, offset, 3, 1);

        container3.layout();
    }

    private void layoutMergeMode()
    {
        // Only the left and fifth controls are shown side by side at the top, with the third
        // filling the bottom; both gutters are hidden.
        mainSash.setVisible(true);

        leftControl.setVisible(true);
        fifthControl.setVisible(true);

        rightControl.setVisible(false);
        fourthControl.setVisible(false);

        clearLayoutData();
        leftControl.setParent(topSash);
        fifthControl.setParent(topSash);
        thirdControl.setParent(bottomPane);

        container3.setLayout(null);

        GridBuilder layout = GridBuilder.create(container3, true);
        layout.clearRows();
        layout.beginRows();

        // mainSash and the hidden gutters share the single cell, so mainSash is what fills the
        // container.
        layout.addControl(mainSash, 0, 0);
        layout.addControl(rightControl, 0, 0);
        layout.addControl(fourthControl, 0, 0);

        bottomPane.setLayout(null);

        layout = GridBuilder.create(bottomPane, true);
        // The bottom pane gets its own grid, offset by the subclass's default weight, before the
        // third control is added.
        layout.offset(getDefaultWeight());
        layout.clearRows();
        layout.beginRows();

        layout.addControl(thirdControl, 0, 1);

        // Applying the weights on every switch restores the 1:1 splits even if the sashes were
        // dragged during an earlier merge mode.
        mainSash.setWeights(leftWeights);
        topSash.setWeights(rightWeights);

        container3.layout();
        bottomPane.layout();
    }
}
