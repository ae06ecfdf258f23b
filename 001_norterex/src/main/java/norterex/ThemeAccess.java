package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 Provides access to the current theme settings
 */
public final class ThemeAccess extends ThemeColors2 implements ConflictColors {
    /**
     * Instances are built only through this factory, since the constructor is private. The
     * supplier goes straight to ThemeColors2.
     */
    public static ThemeAccess create(Supplier supplier) {
        return new ThemeAccess(supplier);
    }

    /**
     * Each of these eighteen arn fields is used by exactly one branch of one getter below. A new
     * color should get its own field rather than share one.
     */
    private final arn leftBackgroundCache = new arn();
    private final arn rightBackgroundCache = new arn();
    private final arn leftForegroundCache = new arn();
    private final arn rightForegroundCache = new arn();
    private final arn rightAltForegroundCache = new arn();
    private final arn conflictForegroundCache = new arn();
    private final arn leftBorderCache = new arn();
    private final arn rightBorderCache = new arn();
    private final arn conflictBorderCache = new arn();
    private final arn leftTintCache = new arn();
    private final arn rightTintCache = new arn();
    private final arn conflictTintCache = new arn();
    private final arn leftAlphaCache = new arn();
    private final arn rightAlphaCache = new arn();
    private final arn conflictAlphaCache = new arn();
    private final arn leftAlphaTintCache = new arn();
    private final arn rightAlphaTintCache = new arn();
    private final arn conflictAlphaTintCache = new arn();

    private ThemeAccess(Supplier supplier) {
        super(supplier);
    }

    /**
     * Every getter casts getColorScheme() to DiffColorScheme, so a scheme of any other type makes
     * these calls throw ClassCastException.
     */
    @Override
    public @NotNull Color conflictColor(boolean foreground) {
        if (foreground) {
            return leftForegroundCache.setColor(((DiffColorScheme) getColorScheme()).getConflictLightColor());
        }
        else {
            return rightBackgroundCache.setColor(((DiffColorScheme) getColorScheme()).getConflictColor());
        }
    }

    @Override
    public @NotNull Color unresolvedColor() {
        // conflictColor(false) also starts from getConflictColor(), but it goes through setColor
        // on a different field. This getter goes through deriveColor.
        return deriveColor(leftBackgroundCache, ((DiffColorScheme) getColorScheme()).getConflictColor());
    }

    @Override
    public @NotNull Color rightBackground(boolean dark) {
        return dark ? rightAltForegroundCache.setColor(((DiffColorScheme) getColorScheme()).getAltForeground())
                : rightForegroundCache.setColor(((DiffColorScheme) getColorScheme()).getForeground());
    }

    @Override
    public @NotNull Color conflictForeground() {
        return deriveColor(conflictForegroundCache, ((DiffColorScheme) getColorScheme()).getForeground());
    }

    @Override
    public @NotNull Color leftForeground(boolean dark) {
        return dark ? rightBorderCache.setColor(((DiffColorScheme) getColorScheme()).getRightBorder())
                : leftBorderCache.setColor(((DiffColorScheme) getColorScheme()).getLeftBorder());
    }

    @Override
    public @NotNull Color conflictBorder() {
        return deriveColor(conflictBorderCache, ((DiffColorScheme) getColorScheme()).getLeftBorder());
    }

    @Override
    public @NotNull Color rightForeground(boolean dark) {
        return dark ? rightTintCache.setColor(((DiffColorScheme) getColorScheme()).getRightTint())
                : leftTintCache.setColor(((DiffColorScheme) getColorScheme()).getLeftTint());
    }

    @Override
    public @NotNull Color conflictTint() {
        return deriveColor(conflictTintCache, ((DiffColorScheme) getColorScheme()).getLeftTint());
    }

    /**
     * With dark set, the scheme's alpha color goes through blendCached with Colors.BLACK.
     * Otherwise it is handed to setColor as is. rightTint and conflictTintAlpha follow the same
     * pattern.
     */
    @Override
    public @NotNull Color leftTint(boolean dark) {
        Color color = ((DiffColorScheme) getColorScheme()).getLeftAlpha();
        return dark ? leftAlphaTintCache.blendCached(color, Colors.BLACK) : leftAlphaCache.setColor(color);
    }

    @Override
    public @NotNull Color rightTint(boolean dark) {
        Color color = ((DiffColorScheme) getColorScheme()).getRightAlpha();
        return dark ? rightAlphaTintCache.blendCached(color, Colors.BLACK) : rightAlphaCache.setColor(color);
    }

    @Override
    public @NotNull Color conflictTintAlpha(boolean dark) {
        Color color = ((DiffColorScheme) getColorScheme()).getConflictAlpha();
        return dark ? conflictAlphaTintCache.blendCached(color, Colors.BLACK) : conflictAlphaCache.setColor(color);
    }
}
