/*
 * Shared engine for the button-row layouts. A subclass's layout call feeds groups of controls, in
 * order, through layoutControls, addGap and layoutMainControl. Each control placed is appended to
 * a list that finishLayout installs as the tab order. Between controls the state fields decide the
 * separator: nothing before the first item, a plain spacing call between neighbours, or a row
 * ended with an indent when a gap is pending.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

abstract class ButtonRowLayout {
    private final List addedControls;
    private boolean hasContent;
    private boolean pendingGap;
    private int pendingGapSize;
    private boolean anyAdded;
    final ButtonPanel panel;
    private final int minButtonWidth;
    private final ControlRows gapStyle;
    private final DialogMetrics theme;

    protected ButtonRowLayout(final ButtonPanel buttonPanel) {
        this.panel = buttonPanel;
        this.addedControls = new ArrayList();
        if (Platform2.isMacOs()) {
            this.minButtonWidth = 80;
            this.gapStyle = null;
        }
        else {
            this.minButtonWidth = 80;
            this.gapStyle = null;
        }
        this.theme = DialogMetrics.getDefaults();
    }

    protected abstract void layout(final LayoutBuilder2 builder);

    protected final void addGap() {
        this.hasContent = true;
        this.pendingGap = true;
        // The gap only gets a size once something is already placed; a gap before the first
        // control is 0 wide.
        this.pendingGapSize = (this.anyAdded ? this.theme.getMinWidth() : 0);
    }

    protected final void layoutMainControl(final LayoutBuilder2 builder) {
        if (this.panel.mainControl != null) {
            if (builder.getNextRow() > 0) {
                builder.getColumnCount(this.theme.getMinWidth() * WidgetUtils.getDpiFactorOf(this.panel.buttonsComposite));
            }
            builder.addCenteredWithAlignment(this.panel.mainControl, Alignment.CENTER);
            this.hasContent = true;
            this.pendingGap = false;
        }
        else {
            this.hasContent = true;
            this.pendingGap = true;
            // With no main control, a gap of 24 stands in its place and is scaled by the dpi
            // factor when the next control ends the row; at factor 2 the indent is 48.
            this.pendingGapSize = (this.anyAdded ? 24 : 0);
        }
    }

    protected final void layoutControls(final List controls, final LayoutBuilder2 builder) {
        if (controls == null) {
            return;
        }
        final int dpiFactor = WidgetUtils.getDpiFactorOf(this.panel.buttonsComposite);
        for (final Control control : (List<Control>) controls) {
            this.addedControls.add(control);
            // Example in RightAlignedLayout's non-right-aligned order with other=[check box], no
            // main, affirmation=[OK] and cancel=[Cancel]. The check box gets no separator, OK
            // comes after endRowWithIndent(24 × dpi), and Cancel after the plain getColumnCount
            // spacing.
            if (this.hasContent) {
                if (this.pendingGap) {
                    builder.endRowWithIndent(this.pendingGapSize * dpiFactor);
                    this.pendingGap = false;
                }
                else {
                    builder.getColumnCount(this.theme.getMinWidth());
                }
            }
            // push buttons get a minimum width and fill their cell
            final boolean isDefaultButton = control instanceof Button && (control.getStyle() & 0x8) != 0x0;
            // Push buttons get 80 × dpi factor, for example 160 at factor 2; every other control
            // passes 0.
            final int columnCount = isDefaultButton ? (this.minButtonWidth * dpiFactor) : 0;
            final Alignment alignmentType = isDefaultButton ? Alignment.FILL : Alignment.CENTER;
            builder.addWithRows(control, columnCount, this.gapStyle, alignmentType);
            this.anyAdded = true;
            this.hasContent = true;
        }
    }

    protected void finishLayout(final LayoutBuilder2 builder) {
        if (this.hasContent && this.pendingGap) {
            builder.endRowDefault();
        }
        this.panel.buttonsComposite.setTabList((Control[])this.addedControls.toArray(new Control[0]));
    }
}
