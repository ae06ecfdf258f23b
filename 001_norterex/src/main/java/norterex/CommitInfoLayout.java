/*
 * Lays out one commit info panel: the avatar header control at the top left, the message text to
 * its right, and the body text below both across the full width. computeSize and layout use the
 * same spacing, 5 pixels from the edge and 10 between parts. Neither lets the text be narrower
 * than minTextWidth.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class CommitInfoLayout extends Layout {
    private final int smallGap = 5;
    private final int largeGap = 10;
    private final int minTextWidth;
    final Control headerControl;

    final CommitInfoPanel owner;

    CommitInfoLayout(CommitInfoPanel panel, Control control) {
        owner = panel;
        headerControl = control;
        // Scaled by the DPI factor; for example, a factor of 2 gives 200.
        minTextWidth = 100 * WidgetUtils.getDpiFactorOf(owner.contentPanel);
    }

    protected Point computeSize(Composite composite, int hint, int w, boolean changed) {
        Point result;
        Point headerSize = Sizes.preferredSize(headerControl, changed);
        // The texts are measured only when the first hint fixes a width and the second leaves the
        // height free. Example: a hint of 600 with a header 50 wide wraps the message at
        // max(600-50-20, 100) = 530. Any other call returns the header size plus the minimum text
        // width and 20, without measuring the texts.
        if (hint != -1 && w == -1) {
            Point messageSize = owner.messageText.computeSize(
                    Math.max(hint - headerSize.x - largeGap - largeGap, minTextWidth),
                    -1
            );
            // Here w is -1, so the body height follows its wrapped text at the hinted width less
            // 10.
            Point bodySize = owner.bodyText.computeSize(hint - largeGap, w);
            result = new Point(
                    Math.max(
                            headerSize.x + largeGap + messageSize.x,
                            bodySize.x
                    ) + largeGap,
                    Math.max(
                            headerSize.y,
                            messageSize.y
                    ) + bodySize.y + largeGap + largeGap
            );
        } else {
            result = new Point(headerSize.x + minTextWidth + largeGap + largeGap, headerSize.y + largeGap + largeGap);
        }
        return result;
    }

    protected void layout(Composite composite, boolean changed) {
        Rectangle clientArea = composite.getClientArea();
        // An empty client area leaves the children where they are.
        if (clientArea.width == 0 || clientArea.height == 0) {
            return;
        }
        Point headerSize = Sizes.preferredSize(headerControl, changed);
        Point messageSize = owner.messageText.computeSize(
                Math.max(
                        clientArea.width - headerSize.x - largeGap - largeGap,
                        minTextWidth
                ),
                -1
        );
        // The header row is as tall as the taller of the avatar and the message.
        int headerFrameH = Math.max(headerSize.y, messageSize.y);
        int textFrameW = Math.max(
                clientArea.width - largeGap,
                minTextWidth
        );
        Point bodySize = owner.bodyText.computeSize(textFrameW, -1);
        Sizes.setBounds(
                clientArea.x + smallGap,
                clientArea.y + smallGap,
                headerSize.x,
                headerSize.y,
                headerControl
        );
        Sizes.setBounds(
                clientArea.x + headerSize.x + smallGap + largeGap,
                clientArea.y + smallGap,
                messageSize.x,
                messageSize.y,
                owner.messageText
        );
        // The body starts 10 pixels below the header row. It is at least as tall as the height
        // left in the area, and taller when its text needs more.
        Sizes.setBounds(
                clientArea.x + smallGap,
                clientArea.y + smallGap + headerFrameH + largeGap,
                Math.max(textFrameW, bodySize.x),
                Math.max(clientArea.height - headerFrameH - largeGap - largeGap, bodySize.y),
                owner.bodyText
        );
    }
}
