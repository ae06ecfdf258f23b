package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Implements CompareColorScheme by reading each color from the EditorColors that the supplier
 * returns on every call, so a theme switch shows up without rebuilding the scheme. Each getter
 * passes its result through its own ColorCache via setColor, which records and returns it
 * unchanged. getColor keeps one cache per StyleKind, created on first use. deriveColor is the one
 * path that blends, mixing a color with the theme's text foreground.
 */
public class ThemeColorScheme implements CompareColorScheme {
	private final Supplier<EditorColors> themeSupplier;
	/**
	 * Holds one cache per StyleKind that getColor has seen. Entries are added lazily and never
	 * removed here.
	 */
	private final Map<StyleKind, ColorCache> fontsByType = new HashMap<>();

	private final ColorCache mainTextCache = new ColorCache();
	private final ColorCache labelCache = new ColorCache();
	private final ColorCache borderCache = new ColorCache();
	private final ColorCache accentCache = new ColorCache();
	private final ColorCache errorCache = new ColorCache();
	private final ColorCache warningCache = new ColorCache();
	private final ColorCache successCache = new ColorCache();
	private final ColorCache dimmedCache = new ColorCache();
	private final ColorCache highlightCache = new ColorCache();
	private final ColorCache hoverCache = new ColorCache();
	private final ColorCache focusCache = new ColorCache();

	protected ThemeColorScheme(Supplier<EditorColors> themeSupplier) {
		this.themeSupplier = themeSupplier;
	}

	@Override
	@NotNull
	public Color getControlColor(@NotNull Control control) {
		// This color comes from BorderedPanel for the given control, not from the theme.
		return BorderedPanel.getBorderColor(control);
	}

	@Override
	@NotNull
	public Color getTextColor() {
		return mainTextCache.setColor(getTheme().getTextForeground());
	}

	@Override
	@NotNull
	public Color getBorderColor() {
		return labelCache.setColor(getTheme().getWhitespaceForeground());
	}

	@Override
	@NotNull
	public Color getHighlightColor() {
		return borderCache.setColor(getTheme().getTrailingWhitespaceForeground());
	}

	@Override
	@NotNull
	public Color getSelectionColor() {
		return accentCache.setColor(getTheme().getEditableBackground());
	}

	@Override
	@NotNull
	public Color getShadowColor() {
		return errorCache.setColor(getTheme().getReadOnlyBackground());
	}

	@Override
	public boolean isDarkTheme() {
		// Answers from the theme's current-line highlight flag. ColorSchemeBase uses this answer
		// to decide whether a focused, selected cell gets the grid color.
		return getTheme().isHighlightCurrentLine();
	}

	@Override
	@NotNull
	public Color getGridColor() {
		return warningCache.setColor(getTheme().getCurrentLineBackground());
	}

	@Override
	@NotNull
	public Color getHoverColor() {
		return successCache.setColor(getTheme().getGutterBackground());
	}

	@Override
	@NotNull
	public Color getErrorColor() {
		return dimmedCache.setColor(getTheme().getGutterForeground());
	}

	@Override
	@NotNull
	public Color getColor(@NotNull StyleKind x) {
		var cache = fontsByType.get(x);
		// The first request for a kind creates its cache, and later requests reuse it.
		if (cache == null) {
			cache = new ColorCache();
			fontsByType.put(x, cache);
		}
		return cache.setColor(getTheme().getColor(x));
	}

	@Override
	@NotNull
	public Color getRemovedColor() {
		return highlightCache.setColor(getTheme().getCompactSeparatorBackground());
	}

	@Override
	@NotNull
	public Color getModifiedColor() {
		return hoverCache.setColor(getTheme().getCompactSeparatorForeground());
	}

	@Override
	@NotNull
	public Color getAddedColor() {
		return focusCache.setColor(getTheme().getCommentBackground());
	}

	@NotNull
	protected final EditorColors getTheme() {
		// Called anew for every lookup, so the supplier alone decides which theme is current.
		return themeSupplier.get();
	}

	protected Color deriveColor(ColorCache cache, Color color) {
		// Goes through blendCached against the text foreground, so the cache holds the blended
		// result rather than color itself.
		return cache.blendCached(color, getTheme().getTextForeground());
	}
}
