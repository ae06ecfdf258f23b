/*
 * Colours the comment ranges that LineLengthGuides collects for its StyledText. Each range object
 * is an IntRange and is used unchanged. A non-null range gets the guides' comment colour as its
 * foreground, and a null one resets the foreground to the widget default.
 */
package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.Nullable;

class LineLengthRanges
  extends StyleRangeApplier {
    final  LineLengthGuides guides;

   LineLengthRanges(LineLengthGuides lineLengthGuides, StyledText styledText) {
        super(styledText);
        this.guides = lineLengthGuides;
    }

    protected IntRange normalize(IntRange textRange) {
        return textRange;
    }

    protected void applyColor(StyleRange styleRange, @Nullable IntRange textRange) {
        if (textRange != null) {
            styleRange.foreground = this.guides.commentColor;
        } else {
            styleRange.foreground = null;
        }
    }

    @Override
    protected void applyRange(StyleRange styleRange, @Nullable Object object) {
        this.applyColor(styleRange, (IntRange)object);
    }

    @Override
    protected IntRange createRange(Object object) {
        return this.normalize((IntRange)object);
    }
}
