/*
 * Holds a shortcut's name, a description set through setCategory, and at most one key stroke.
 * Every setAccelerator overload ends in the two-stroke form, which checks a Windows and a Mac
 * variant against different rules and then stores only the variant chosen by
 * ShortcutKeys.isMacCommandKey. Checks go through Assert.assertTrue: the key code must be in an
 * allowed set, and Mac strokes must also avoid a list of specific combinations, which is longer in
 * debug builds.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A named shortcut with an optional description and key stroke.
 */
public final class Shortcut implements Describable
{
    final String name;
    /**
     * Returned by getDescription; only setCategory writes it, so it stays null until that method
     * is called.
     */
    private String description;
    /**
     * The stroke for the current platform, or null when that variant was not given.
     */
    @Nullable ControlLayout keyStroke;

    Shortcut(String name0)
    {
        this.name = name0;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    @Nullable
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Shortcut setCategory(@Nullable String value)
    {
        description = value;
        return this;
    }

    public void setAccelerator(int modifiers, int keyCode)
    {
        ControlLayout stroke = ControlLayout.of(modifiers, keyCode);
        setAccelerator(stroke);
    }

    /**
     * The same stroke is used for both platforms, so it must also pass the stricter Mac checks; a
     * code accepted only off Mac fails here.
     */
    public void setAccelerator(@Nullable ControlLayout keyStroke)
    {
        setAccelerator(keyStroke, keyStroke);
    }

    /** A key code of 0 means no key stroke for that variant. */
    public void setAccelerator(int modifiers,
                              int keyCode,
                              int modifiers2,
                              int keyCode2)
    {
        // Example: a keyCode2 of 0 makes the Mac variant null, so on a Mac platform keyStroke
        // becomes null, while the other variant is still checked.
        setAccelerator(keyCode != 0 ? ControlLayout.of(modifiers, keyCode) : null,
            keyCode2 != 0 ? ControlLayout.of(modifiers2, keyCode2) : null);
    }

    public void setAccelerator(@Nullable ControlLayout win, @Nullable ControlLayout mac)
    {
        // Both variants are checked even though only one is stored, so a bad stroke fails on every
        // platform.
        if (mac != null)
        {
            checkShortcut(mac, true);
        }
        if (win != null)
        {
            checkShortcut(win, false);
        }

        keyStroke = (ShortcutKeys.isMacCommandKey) ? mac : win;
    }

    private void checkShortcut(ControlLayout stroke, boolean isMac)
    {
        int code = stroke.getKeyCode();

        // The key code is checked first, and the mac flag is passed through so isAllowedKey can
        // give a different answer per platform.
        Assert.assertTrue(isAllowedKey(code, isMac), code + " should not be used by default");

        // Non-Mac strokes only need an allowed key code; the combination checks below apply to Mac
        // strokes alone.
        if (!isMac)
        {
            return;
        }

        // combinations that must not be bound by default
        Assert.assertTrue(code != 16777225);

        // Each check compares the whole stroke built by ControlLayout.of from modifiers and key
        // code, using Objects.equals.
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4194304, 44)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4194304, 72)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4259840, 72)));

        // The remaining combinations are rejected only in debug builds; other builds stop here.
        if (!DebugFlags.isDebugBuild)
        {
            return;
        }

        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4259840, 68)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(0, 16777236)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(0, 16777237)));

        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(0, 16777239)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(0, 16777240)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777217)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777218)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777219)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777220)));

        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777226)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777227)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777228)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777229)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777230)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777231)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777232)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(262144, 16777233)));

        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4194304, 96)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 51)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4587520, 51)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 52)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4587520, 52)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 53)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 65)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 66)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 70)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 76)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 77)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 89)));

        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4194304, 32)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4259840, 32)));

        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4194304, 16777230)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4259840, 16777230)));
        Assert.assertTrue(!Objects.equals(stroke, ControlLayout.of(4325376, 47)));
    }

    /**
     * Accepts codes in the ranges tested by RangeUtils.isInRange, one code accepted only when mac
     * is false, or a fixed list of single codes; everything else returns false.
     */
    private boolean isAllowedKey(int code, boolean mac)
    {
        // function keys
        if (RangeUtils.isInRange(16777226L, code, 16777237L))
        {
            return true;
        }
        // letter keys
        if (RangeUtils.isInRange(65L, code, 90L))
        {
            return true;
        }
        // digit keys
        if (RangeUtils.isInRange(48L, code, 57L))
        {
            return true;
        }

        // arrow keys
        if (RangeUtils.isInRange(16777217L,
            code,
            16777220L))
        {
            return true;
        }

        // For Mac strokes this code falls through to the list below, which does not contain it, so
        // it is rejected.
        if (!mac && code == 16777225)
        {
            return true;
        }

        return code == 27 ||
            code == 9 ||
            code == 8 ||
            code == 13 ||
            code == 44 ||
            code == 46 ||
            code == 45 ||
            code == 32 ||
            code == 16777223 ||
            code == 16777221 ||
            code == 127 ||
            code == 16777224 ||
            code == 16777222 ||
            code == 16777263 ||
            code == 16777258 ||
            code == 16777261 ||
            code == 16777259;
    }
}
