/*
 * Boolean property, on by default, that enables the Standard window's advanced functionality.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class AdvancedActionsOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced", def = true, desc = "Set this option to `true` to allow advanced functionality for the Standard window.") BooleanProperty {}
