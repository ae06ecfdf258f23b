/*
 * Describes the style of a text range, with colours, font changes, underline, strikeout and
 * optional link data, and turns it into an SWT StyleRange for a given control. Derived fonts are
 * created once per control and flag combination, cached in the control's data and disposed along
 * with the control.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TextStyleSpec {

	@Nullable
	private final ColorValue foreground;

	@Nullable
	private final ColorValue background;
	private final int fontFlags;
	private final int sizeDelta;
	private final boolean useDefaultFont;
	private final boolean underline;
	private final boolean strikeout;
	private final String data;
	private final int start;
	private final int length;

	public TextStyleSpec(int start, int length, @Nullable ColorValue foreground, @Nullable ColorValue background, int fontFlags, int sizeDelta, boolean useDefaultFont, boolean underline, boolean strikeout, @Nullable String data) {
		// Link data already implies an underline, so an explicit underline may only be requested
		// without data.
		Assertions.assertTrue(!underline || data == null);
		this.start = start;
		this.length = length;
		this.foreground = foreground;
		this.background = background;
		this.fontFlags = fontFlags;
		this.sizeDelta = sizeDelta;
		this.useDefaultFont = useDefaultFont;
		this.underline = underline;
		this.strikeout = strikeout;
		this.data = data;
	}

	@NotNull
	public StyleRange toStyleRange(@NotNull Control control) {
		Color foreground = ColorValue.resolve(this.foreground, control);
		Color background = ColorValue.resolve(this.background, control);
		StyleRange result = new StyleRange(this.start, this.length, foreground, background);
		result.strikeout = this.strikeout;
		// Any link data gives the range a link-style underline; a plain underline uses style 0.
		result.underline = this.data != null || this.underline;
		result.underlineStyle = this.data != null ? SWT.UNDERLINE_LINK : 0;
		result.data = this.data;
		// A null font makes the range use the widget's own font.
		result.font = getCachedFont(control, this.fontFlags, this.useDefaultFont, this.sizeDelta);
		WidgetUtils.applyLinkStyle(result, control.getDisplay());
		return result;
	}

	@Nullable
	private static Font getCachedFont(@NotNull Control control, int fontFlags, boolean useDefaultFont, int sizeDelta) {
		if (fontFlags == 0 && !useDefaultFont && sizeDelta == 0) {
			return null;
		} else {
			String key = "miratra.styledText.fontsCache." + sizeDelta + "." + fontFlags + "." + useDefaultFont;
			Object object = control.getData(key);
			if (object instanceof Font) {
				return (Font)object;
			} else {
				Display display = control.getDisplay();
				FontData[] baseFont;
				if (useDefaultFont) {
					baseFont = DisplayManager.getDispatcher().getDefaultFont().getFontData();
				} else {
					baseFont = control.getFont().getFontData();
				}

				Font result = new Font(display, scaleFontData(baseFont, fontFlags, sizeDelta));
				control.setData(key, result);
				// The cached font is tied to the control's lifetime, and its disposal is scheduled
				// when the control is disposed.
				WidgetUtils.runAsyncOnDispose(control, result::dispose);
				return result;
			}
		}
	}

	@NotNull
	private static FontData[] scaleFontData(@NotNull FontData[] datas, int flags, int sizeDelta) {
		FontData[] result = new FontData[datas.length];

		for (int i = 0; i < result.length; ++i) {
			FontData font = datas[i];
			int height = Math.max(1, font.getHeight() + sizeDelta);
			result[i] = new FontData(font.getName(), height, flags);
		}

		return result;
	}

}
