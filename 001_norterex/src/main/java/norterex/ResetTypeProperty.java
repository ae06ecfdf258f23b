/*
 * Declares the reset.default string setting, with default hard and suggestions mixed and soft,
 * which confirmReset parses into the plain reset's mode.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class ResetTypeProperty extends @QPropDescS(key = "reset.default", def = "hard", suggestions = "mixed,soft", needsRestart = false, desc = "This option configures which reset type is used for the 'normal' Reset command (in contrast to the Advanced one).") StringProperty {
}
