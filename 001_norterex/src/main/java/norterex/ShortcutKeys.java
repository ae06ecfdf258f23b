package norterex;

import org.eclipse.swt.SWT;

public class ShortcutKeys
{

                /** Whether the primary modifier is the Mac command key. */
                public static final boolean isMacCommandKey = Platform2.isMacOs() && (SWT.MOD1 == SWT.COMMAND);

                /**
                 * Mask for keystroke state covering all modifier keys.
                 */
                public static final int modifierMask = SWT.MODIFIER_MASK;

                /**
                 * The current platform's primary modifier key for keyboard shortcuts (SWT.MOD1).
                 */
                public static final int primaryModifier = SWT.MOD1;

                public static final int keyMask = isMacCommandKey ? 0b1000 : 0b1111111;

}
