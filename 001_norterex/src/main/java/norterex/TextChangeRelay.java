/*
 * Forwards StyledText content changes to LineLengthGuides, so limits, too-long backgrounds and
 * comment colouring are recomputed after each edit or full text replacement; the notification sent
 * before a change is ignored.
 */
package norterex;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

class TextChangeRelay
  implements TextChangeListener {
    final  LineLengthGuides guides;

    TextChangeRelay(LineLengthGuides lineLengthGuides) {
        this.guides = lineLengthGuides;
    }
    
    @Override
    public void textChanging(TextChangingEvent textChangingEvent) {
    }

    @Override
    public void textChanged(TextChangedEvent textChangedEvent) {
        this.guides.updateLineGuides();
    }

    @Override
    public void textSet(TextChangedEvent textChangedEvent) {
        this.guides.updateLineGuides();
    }
}
