/*
 * Manages a font family and size setting, optionally backed by a PrefsNode, and builds SWT fonts
 * from it. With a store, the constructor loads the family (null when unset) and the size,
 * defaulting to 10 and clamped to 6..40. The no-arg form keeps everything in memory only.
 * createFont first runs ensureDefaultFont, which picks a platform monospace font, or else the
 * system font, whenever no family is set.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class FontPreference implements FontProvider {
	private final PrefsNode preferences;
	private String fontFamily;
	private int fontSize;

	public static Set<String> listFontFamilies(@NotNull Display display) {
		// A null face name with true asks SWT for scalable fonts of all faces, and the set drops
		// duplicate names.
		var fontLst = display.getFontList(null, true);
		var result = new HashSet<String>(fontLst.length);
		for (var fd : fontLst) {
			result.add(fd.getName());
		}
		return result;
	}

	public FontPreference(PrefsNode preferences) {
		this.preferences = preferences;
		preferences.putRef("fontFamily", "family");
		preferences.putRef("fontSize", "size");

		fontFamily = preferences.getString("family", null);
		fontSize = RangeUtils.clamp(6, preferences.getInt("size", 10), 40);
	}

	public FontPreference() {
		this.preferences = null;
	}

	@Override
	@NotNull
	public Font createFont(@NotNull Display display) {
		ensureDefaultFont(display);

		// Style 0 is SWT.NORMAL. The caller owns the returned Font and must dispose it.
		return new Font(display, new FontData(fontFamily, fontSize, 0));
	}

	@NotNull
	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
		if (preferences != null) {
			preferences.putString("family", fontFamily);
		}
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		// Clamps before storing, so 50 becomes 40 and 3 becomes 6, and only the clamped value is
		// persisted.
		this.fontSize = RangeUtils.clamp(6, fontSize, 40);
		if (preferences != null) {
			preferences.putInt("size", this.fontSize);
		}
	}

	public void ensureDefaultFont(@NotNull Display display) {
		if (this.fontFamily == null) {
			var fontFamilies = listFontFamilies(display);
			String family = null;
			int size = 0;
			if (Platform2.isWindows()) {
				if (fontFamilies.contains("Lucida Console")) {
					family = "Lucida Console";
					size = 9;
				} else if (fontFamilies.contains("DejaVu Sans Mono")) {
					family = "DejaVu Sans Mono";
					size = 9;
				}
			} else if (Platform2.isMacOs() && fontFamilies.contains("Monaco")) {
				family = "Monaco";
				size = 11;
			} else if (Platform2.isLinux()) {
				if (fontFamilies.contains("Ubuntu Mono")) {
					family = "Ubuntu Mono";
					size = 11;
				} else if (fontFamilies.contains("Monospace")) {
					family = "Monospace";
					size = 10;
				}
			}
			// Reached when no listed font is installed, for example on macOS without Monaco or on
			// any other platform. The first FontData of the system font then supplies the family
			// and height.
			if (family == null) {
				//Use system font as a last-resort fallback:
				var systemFont = display.getSystemFont();
				var systemFontDatas = systemFont.getFontData();
				var systemFontData = systemFontDatas[0];
				family = systemFontData.getName();
				size = systemFontData.getHeight();
			}
			// Going through the setters persists the chosen default and clamps its size.
			setFontFamily(family);
			setFontSize(size);
		}
	}
}
