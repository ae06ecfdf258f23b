package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This SashPane implementation uses weights to apportion new space among its controls when the
 * SashPane is resized.
 *
 * <p>Sashes are shown between each visible control. In the special case of
 * {@linkplain #setMaximizedControl(Control) maximization} of a control, controls other than the
 * maximized control are made invisible by the layout, but their layout weights remain set.</p>
 *
 * <p>This SashPane shows only SWT.HORIZONTAL or SWT.VERTICAL sashes. There is no distinction
 * between those two directions, other than the fact that weighting takes place either horizontally
 * or vertically, depending on the direction of the SashPane.</p>
 */
public final class SashPane extends Composite {

    /**
     * The sash thickness is three pixels scaled by the DPI factor of the given composite, so a
     * factor of 2 gives 6 pixels; layout, size computation and drag handling all read it from
     * here.
     */
    public static int getSashWidth(Composite composite) {
        return 3 * WidgetUtils.getDpiFactorOf(composite);
    }

    @NotNull
    private final List controls = new ArrayList<>();  // This list always contains controls, not sashes.
    @NotNull
    private final List sashes = new ArrayList<>(); // Sash widgets in visual order
    @NotNull
    private final SashPaneLayout sashLayout;
    @NotNull
    private final Listener sashListener;

    @Nullable
    private Control maximizedControl;

    private int style;
    private Color sashColor;

    /**
     * Only border and text direction bits of the given style reach the composite; the SWT.VERTICAL
     * bit decides the sash direction and is kept apart in the style field.
     */
    public SashPane(Composite parent, int style) {
        super(parent, getSashStyle(style));
        this.sashLayout = new SashPaneLayout();
        setLayout(this.sashLayout);
        // The sashes run across the pane's direction: a vertically styled pane gets horizontal sashes.
        this.style = (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
        if ((style & SWT.BORDER) != 0) {
            this.style |= SWT.BORDER;
        }
        this.style |= SWT.SMOOTH;
        // Outside macOS, redraw is suspended while a sash drag moves controls and restored once
        // the drag event has been handled.
        var defer = !Platform2.isMacOs();
        this.sashListener = e -> this.sashLayout.onSashDrag(e, this, defer);
    }

    @Override
    public String toString() {
        return (getOrientation() == SWT.HORIZONTAL ? "horizontal" : "vertical") + " sash";
    }

    public int getOrientation() {
        // Vertical sashes separate controls laid out horizontally, and vice versa.
        return (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
    }

    /**
     * Returns the weight of the given control. The weight determines the proportional size of the
     * controls within the SashPane, when the SashPane is resized. The weight is used by the layout
     * only. Sashes do not posses weights.
     *
     * @param control the control to get the weight of
     * @return the weight of the given control, or 0 if it has none
     * @throws AssertionError if the control is not known to the SashPane
     */
    public int getWeight(@NotNull Control control) {
        // The weight lives in the control's layout data, so a non-integer layout data reads as 0.
        Assertions.assertTrue(getControls(false).contains(control));
        return SashPaneLayout.getWeight(control);
    }

    /**
     * Sets the weight of the given Control.
     *
     * @param control the control to set the weight of
     * @param weight  the weight to assign to the control
     * @throws AssertionError if the control is not known to the SashPane
     * @throws AssertionError if the weight is < 0
     */
    public void setWeight(@NotNull final Control control, int weight) {
        Assertions.assertTrue(weight >= 0);
        Assertions.assertTrue(getControls(false).contains(control));
        applyWeight(control, weight);
    }

    /**
     * Weights come back in child order of all non-sash children, visible or not, which matches the
     * order setWeights expects.
     */
    public int[] getWeights() {
        checkWidget();
        final List controls = getControls(false);
        int[] result = new int[controls.size()];
        int idx = 0;
        for (Control control : (List<Control>) controls) {
            result[idx] = SashPaneLayout.getWeight(control);
            idx++;
        }
        return result;
    }

    /**
     * One weight per non-sash child, in child order, each at least 0; the layout is redone
     * afterwards so the new weights take effect at once.
     */
    public void setWeights(@NotNull int... weights) {
        checkWidget();
        final List controls = getControls(false);
        Assertions.assertTrue(weights.length == controls.size());
        for (int weight : weights) {
            Assertions.assertTrue(weight >= 0);
        }
        int idx = 0;
        for (Control control : (List<Control>) controls) {
            applyWeight(control, weights[idx]);
            idx++;
        }
        layout(false);
    }

    /**
     * Captures the current pixel sizes of the controls in this SashPane and sets these
     * values as new weight values for the controls in this SashPane.
     */
    public void updateWeights() {
        // With no sashes there are fewer than two laid-out controls, so the pixel sizes go through
        // the sizer, which also asserts that every size is positive.
        if (sashes.isEmpty()) {
            this.sashLayout.captureWeights(this);
        } else {
            final boolean horizontal = getOrientation() == SWT.HORIZONTAL;
            // Uses the controls from the last layout run, so an invisible control keeps its
            // earlier weight.
            for (Control control : (List<Control>) getControlList()) {
                Point size = control.getSize();
                setWeight(control, horizontal ? size.x : size.y);
            }
        }
    }

    /**
     * Sashes are children of this composite too, so they are filtered out here; with visibleOnly,
     * hidden controls are skipped as well.
     */
    List getControls(boolean visibleOnly) {
        List result = new ArrayList<>();
        for (Control child : getChildren()) {
            if (!(child instanceof Sash) && (!visibleOnly || child.getVisible())) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Sets the controls of interest for the current layout run. The controls passed in are without
     * sashes; the sashes between the controls are created or disposed here as needed.
     *
     * @param controls the list of controls to consider in the layout
     * @return the list of sashes between these controls
     */
    List setControls(@NotNull List controls) {
        this.controls.clear();
        this.controls.addAll(controls);
        int requiredSashCount = Math.max(0, controls.size() - 1);
        sashes.removeIf((Predicate<Sash>) Widget::isDisposed);
        while (sashes.size() > requiredSashCount) {
            ((Sash) sashes.removeLast()).dispose();
        }
        for (int i = sashes.size(); i < requiredSashCount; i++) {
            sashes.add(createSash());
        }
        return getSashList();
    }

    /**
     * Returns the SashPane's list of controls, as set for the last layout run.
     */
    List getControlList() {
        return Collections.unmodifiableList(controls);
    }

    /**
     * Returns the SashPane's list of sashes. This list contains all the sashes that are displayed
     * in the SashPane.
     */
    List getSashList() {
        return Collections.unmodifiableList(sashes);
    }

    @Nullable
    public Control getMaximizedControl() {
        return this.maximizedControl;
    }

    /**
     * Shows the given control as the only one and the full size in the SashPane. When a maximized
     * control is assigned, the other controls will be made invisible by the layout only, retaining
     * their weight in order to return to their previous sizes as soon as the SashPane is
     * unmaximized.
     *
     * <p>Call this method with {@code null} to remove maximization state.</p>
     *
     * @param maximize the control to maximize, or {@code null} to remove maximization.
     */
    public void setMaximizedControl(@Nullable Control maximize) {
        // Setting the same control again does nothing, which keeps the sash visibility and the
        // layout from being redone.
        if (maximize == this.maximizedControl) {
            return;
        }
        this.maximizedControl = maximize;
        if (maximize != null) {
            Assertions.assertTrue(!maximize.isDisposed());
            Assertions.assertTrue(maximize.getParent() == this);
            // Sashes are hidden before the layout so that none show over the maximized control
            // while it takes the whole client area.
            setSashesVisible(false);
            layout(false);
        }
        else {
            // The layout runs before the sashes reappear, so they show again only once they are
            // back in place between the restored controls.
            layout(false);
            setSashesVisible(true);
        }
    }

    private void setSashesVisible(boolean visible) {
        for (Sash sash : (List<Sash>) sashes) {
            sash.setVisible(visible);
        }
    }

    private Sash createSash() {
        // The style already holds the sash direction, SWT.SMOOTH and perhaps SWT.BORDER; tooltip
        // and color follow the pane, and every sash shares the one drag listener.
        var sash = new Sash(this, style);
        sash.setToolTipText(getToolTipText());
        sash.addListener(SWT.Selection, this.sashListener);
        sash.setBackground(sashColor);
        return sash;
    }

    private void applyWeight(Control control, int weight) {
        // The weight is stored as the Integer layout data, the same slot the sizer writes pixel
        // sizes into, so a captured size becomes the new weight.
        control.setLayoutData(weight);
    }

    private static int getSashStyle(int style) {
        // SWT.NO_BACKGROUND is always added, and orientation bits never reach the composite
        // itself.
        int directionAndBorderMask = SWT.BORDER | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
        return style & directionAndBorderMask | SWT.NO_BACKGROUND;
    }

}
