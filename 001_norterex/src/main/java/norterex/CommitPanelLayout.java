/*
 * SWT layout for CommitAreaPanel that builds the panel from the bottom up: the enabled option
 * rows, the author avatar at the bottom right, then a row with amend and the commit button, and
 * the message editor filling all space above. Child sizes are measured and cached in fields, and
 * re-measured only when SWT passes changed. computeSize and layout share that cache through
 * updateSizes.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class CommitPanelLayout extends Layout {
    private final Control messageControl;
    private final Composite parent;
    private int margin;
    private int spacing;
    private Point messageSize;
    private Point squashSize;
    private Point signOffSize;
    private Point bypassSize;
    private Point amendSize;
    private Point commitButtonSize;
    private Point authorSize;
    final CommitAreaPanel panel;

    public CommitPanelLayout(CommitAreaPanel panel, Control messageControl, Composite parent) {
        this.panel = panel;
        this.messageControl = messageControl;
        this.parent = parent;
    }

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
        updateSizes(changed);
        // Width is the widest of three bands, plus a margin on each side: the message, the option
        // column plus the avatar, and a third of the amend width plus the button.
        int width = margin + IntMath.maxOf3(messageSize.x,
                IntMath.maxOf3(squashSize.x, signOffSize.x, bypassSize.x) + margin + authorSize.x,
                amendSize.x / 3 + margin + commitButtonSize.x) + margin;
        // Height stacks the message, the taller of the option column and avatar, and the button
        // row, with spacing between and around them.
        int height = spacing + messageSize.y + spacing
                + Math.max(squashSize.y + spacing + signOffSize.y + spacing + bypassSize.y, authorSize.y) + spacing
                + Math.max(amendSize.y, commitButtonSize.y) + spacing;
        return new Point(width, height);
    }

    protected void layout(Composite composite, boolean changed) {
        updateSizes(changed);
        Rectangle clientArea = composite.getClientArea();
        int rowHeight = Math.max(amendSize.y, commitButtonSize.y);
        int bottom = clientArea.y + clientArea.height;
        int bypassY = layoutRow(panel.bypassHookOption, bypassSize, clientArea, bottom);
        int signOffY = layoutRow(panel.signOffOption, signOffSize, clientArea, bypassY);
        int squashY = layoutRow(panel.squashOption, squashSize, clientArea, signOffY);
        if (panel.authorSelector.getControl().isEnabled()) {
            int authorY = bottom - spacing - authorSize.y;
            Sizes.placeControl(clientArea.x + clientArea.width - margin - authorSize.x, authorY, authorSize.x,
                    authorSize.y, panel.authorSelector.getControl());
            // The button row must clear the avatar as well as the option rows, so the smaller y
            // wins.
            squashY = Math.min(squashY, authorY);
        } else {
            // A disabled avatar is moved above the top edge, out of view.
            Sizes.placeControl(0, -authorSize.y, authorSize.x, authorSize.y, panel.authorSelector.getControl());
        }
        // Worked example with a client area at y 0 and height 200, spacing 4, three enabled
        // 20-high options and a 40-high avatar: the rows land at 176, 152 and 128, the avatar at
        // 156, and squashY stays 128. A 30-high button row then goes to 94 and the message gets
        // height 90.
        int buttonsY = squashY - (spacing + rowHeight);
        Sizes.placeAligned(panel.commitButton, commitButtonSize.x, commitButtonSize.y,
                clientArea.x + clientArea.width - margin - commitButtonSize.x, buttonsY, commitButtonSize.x,
                rowHeight, Alignment.CENTER, Alignment.CENTER);
        int availableWidth = clientArea.width - 3 * margin - commitButtonSize.x;
        Sizes.placeAligned(panel.amendToggle.getControl(), amendSize.x, amendSize.y, clientArea.x + margin,
                buttonsY, availableWidth, rowHeight, Alignment.CENTER, Alignment.BEGIN);
        Sizes.placeAligned(this.messageControl, clientArea.width, buttonsY - spacing, clientArea.x, clientArea.y,
                clientArea.width, buttonsY - spacing, Alignment.FILL, Alignment.FILL);
    }

    private void updateSizes(boolean changed) {
        messageSize = cachedSize(messageSize, messageControl, changed);
        squashSize = cachedSize(squashSize, panel.squashOption.getControl(), changed);
        signOffSize = cachedSize(signOffSize, panel.signOffOption.getControl(), changed);
        bypassSize = cachedSize(bypassSize, panel.bypassHookOption.getControl(), changed);
        amendSize = cachedSize(amendSize, panel.amendToggle.getControl(), changed);
        commitButtonSize = cachedSize(commitButtonSize, panel.commitButton, changed);
        authorSize = cachedSize(authorSize, panel.authorSelector.getControl(), changed);
        int dpiFactor = WidgetUtils.getDpiFactorOf(parent);
        // The commit button is at least 80 units wide, scaled by the DPI factor.
        commitButtonSize.x = Math.max(commitButtonSize.x, 80 * dpiFactor);
        margin = DialogMetrics.getDefaults().getMinWidth() * dpiFactor;
        spacing = DialogMetrics.getDefaults().getMinHeight() * dpiFactor;
    }

    private Point cachedSize(Point point, Control control, boolean changed) {
        // A cached size is reused unless nothing has been measured yet or changed is true.
        return point != null && !changed ? point : Sizes.measure(control, changed);
    }

    private int layoutRow(CheckBoxField option, Point size, Rectangle area, int y) {
        // Each enabled row sits spacing plus its height above the previous y. A disabled row goes
        // just above the top edge and y is returned unchanged, so the next row takes its slot.
        if (option.isOptionEnabled()) {
            y -= spacing + size.y;
            Sizes.placeAligned(option.getControl(), size.x, size.y, area.x + margin, y, area.width - 2 * margin,
                    size.y, Alignment.CENTER, Alignment.BEGIN);
        } else {
            Sizes.placeControl(0, -size.y, size.x, size.y, option.getControl());
        }
        return y;
    }
}
