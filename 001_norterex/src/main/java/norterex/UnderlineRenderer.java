/*
 * Tells the StyleRangeApplier base how to turn misspellings into styled text. Each range runs from
 * a misspelling's offset to its end. A range that carries a misspelling is underlined with style 2
 * in the given color, while a null error clears the underline, style and color again.
 */
package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

class UnderlineRenderer extends StyleRangeApplier<Misspelling> {

	final Color underlineColor;

	UnderlineRenderer(SpellCheckHighlighter checker, StyledText text, Color underlineColor) {
		super(text);
		this.underlineColor = underlineColor;
	}

	@Override
	protected IntRange createRange(Misspelling state) {
		return new IntRange(state.getOffset(), state.getEnd());
	}

	@Override
	protected void applyRange(StyleRange range, @Nullable Misspelling spellingError) {
		if (spellingError != null) {
			range.underline = true;
			range.underlineStyle = 2;
			range.underlineColor = this.underlineColor;
		} else {
			range.underline = false;
			range.underlineStyle = 0;
			range.underlineColor = null;
		}
	}

}
