/*
 * Declares a boolean setting, off by default and applied without a restart, for whether keypad
 * Enter triggers the dialog's default button.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class KeypadCrDefaultButtonOption extends @QPropDescB(key = "controls.keypadCrShouldTriggerDefaultButton", def = false, needsRestart = false,
        desc = "If this option is set to `true`, pressing the CR (Enter) key on the keypad will trigger the default button. Otherwise it will be treated as CR character.") BooleanProperty {
}
