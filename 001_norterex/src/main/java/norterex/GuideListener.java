package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Paints the line length guides after the text, redraws them when the widget is resized and
 * releases the guides when the widget is disposed.
 */
class GuideListener
  implements Listener {
    final LineLengthGuides guides;
    private final StyledText styledText;

    GuideListener(LineLengthGuides lineLengthGuides, StyledText styledText) {
        this.guides = lineLengthGuides;
        this.styledText = styledText;
    }

    @Override
    public void handleEvent(Event event) {
        // Only the Paint, Resize and Dispose events this listener handles do anything; any other
        // event type is ignored.
        switch (event.type) {
            case SWT.Paint:
                this.guides.paintGuides(event.gc);
                break;
            case SWT.Resize:
                this.guides.redrawText();
                break;
            case SWT.Dispose:
                // This listener is unhooked from all three of its event types before the guides
                // are disposed.
                this.styledText.removeListener(SWT.Paint, this);
                this.styledText.removeListener(SWT.Resize, this);
                this.styledText.removeListener(SWT.Dispose, this);
                this.guides.dispose();
                break;
        }
    }
}
