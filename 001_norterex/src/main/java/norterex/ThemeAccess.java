package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 Provides access to the current theme settings
 */
public final class ThemeAccess extends ThemeColorScheme implements ConflictColors {
    /**
     * Instances are built only through this factory, since the constructor is private. The
     * supplier goes straight to ThemeColorScheme.
     */
    public static ThemeAccess create(Supplier supplier) {
        return new ThemeAccess(supplier);
    }

    /**
     * Each of these eighteen cache fields is used by exactly one branch of one getter below. A new
     * color should get its own field rather than share one.
     */
    private final ColorCache leftBackgroundCache = new ColorCache();
    private final ColorCache rightBackgroundCache = new ColorCache();
    private final ColorCache leftForegroundCache = new ColorCache();
    private final ColorCache rightForegroundCache = new ColorCache();
    private final ColorCache rightAltForegroundCache = new ColorCache();
    private final ColorCache conflictForegroundCache = new ColorCache();
    private final ColorCache leftBorderCache = new ColorCache();
    private final ColorCache rightBorderCache = new ColorCache();
    private final ColorCache conflictBorderCache = new ColorCache();
    private final ColorCache leftTintCache = new ColorCache();
    private final ColorCache rightTintCache = new ColorCache();
    private final ColorCache conflictTintCache = new ColorCache();
    private final ColorCache leftAlphaCache = new ColorCache();
    private final ColorCache rightAlphaCache = new ColorCache();
    private final ColorCache conflictAlphaCache = new ColorCache();
    private final ColorCache leftAlphaTintCache = new ColorCache();
    private final ColorCache rightAlphaTintCache = new ColorCache();
    private final ColorCache conflictAlphaTintCache = new ColorCache();

    private ThemeAccess(Supplier supplier) {
        super(supplier);
    }

    /**
     * Every getter casts the theme to ConflictColorSettings, so a theme of any other type makes
     * these calls throw ClassCastException.
     */
    @Override
    public @NotNull Color conflictColor(boolean foreground) {
        if (foreground) {
            return leftForegroundCache.setColor(((ConflictColorSettings) getTheme()).getConflictLightColor());
        }
        else {
            return rightBackgroundCache.setColor(((ConflictColorSettings) getTheme()).getConflictColor());
        }
    }

    @Override
    public @NotNull Color unresolvedColor() {
        // conflictColor(false) also starts from getConflictColor(), but it goes through setColor
        // on a different field. This getter goes through deriveColor.
        return deriveColor(leftBackgroundCache, ((ConflictColorSettings) getTheme()).getConflictColor());
    }

    @Override
    public @NotNull Color getChangedBackground(boolean dark) {
        return dark ? rightAltForegroundCache.setColor(((ConflictColorSettings) getTheme()).getModifiedLight())
                : rightForegroundCache.setColor(((ConflictColorSettings) getTheme()).getModified());
    }

    @Override
    public @NotNull Color getFileNameBackground() {
        return deriveColor(conflictForegroundCache, ((ConflictColorSettings) getTheme()).getModified());
    }

    @Override
    public @NotNull Color getAddedBackground(boolean dark) {
        return dark ? rightBorderCache.setColor(((ConflictColorSettings) getTheme()).getAddedLight())
                : leftBorderCache.setColor(((ConflictColorSettings) getTheme()).getAdded());
    }

    @Override
    public @NotNull Color getLineNumberColor() {
        return deriveColor(conflictBorderCache, ((ConflictColorSettings) getTheme()).getAdded());
    }

    @Override
    public @NotNull Color getRemovedBackground(boolean dark) {
        return dark ? rightTintCache.setColor(((ConflictColorSettings) getTheme()).getRemovedLight())
                : leftTintCache.setColor(((ConflictColorSettings) getTheme()).getRemoved());
    }

    @Override
    public @NotNull Color getLineNumberBackground() {
        return deriveColor(conflictTintCache, ((ConflictColorSettings) getTheme()).getRemoved());
    }

    /**
     * With dark set, the scheme's alpha color goes through blendCached with Colors.BLACK.
     * Otherwise it is handed to setColor as is. getInlineLeftColor and getInlineRightColor follow
     * the same pattern.
     */
    @Override
    public @NotNull Color getEqualBackground(boolean dark) {
        Color color = ((ConflictColorSettings) getTheme()).getModifiedCS();
        return dark ? leftAlphaTintCache.blendCached(color, Colors.BLACK) : leftAlphaCache.setColor(color);
    }

    @Override
    public @NotNull Color getInlineLeftColor(boolean dark) {
        Color color = ((ConflictColorSettings) getTheme()).getAddedCS();
        return dark ? rightAlphaTintCache.blendCached(color, Colors.BLACK) : rightAlphaCache.setColor(color);
    }

    @Override
    public @NotNull Color getInlineRightColor(boolean dark) {
        Color color = ((ConflictColorSettings) getTheme()).getRemovedCS();
        return dark ? conflictAlphaTintCache.blendCached(color, Colors.BLACK) : conflictAlphaCache.setColor(color);
    }
}
