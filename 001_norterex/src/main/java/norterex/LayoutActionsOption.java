/*
 * Declares the boolean option, off by default, that turns on two Window-menu layouts which keep
 * the Changes splitter position.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class LayoutActionsOption
    extends com.miratra.core.prop.@QPropDescB(key = "standard.ui.layoutActions", def = false,
    desc = "Set this option to `true` to provide two rudimentary layout configurations in the Window menu " +
        "which will preserve the Changes view splitter position. " +
        "This option is most likely subject to change!") BooleanProperty {
}
