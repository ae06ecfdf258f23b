/*
 * Boolean property, on by default, enabling the Ignore action in advanced mode.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class IgnoreActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.ignore", def = true, desc = "Set this option to `true` to activate 'Ignore' in the advanced mode.") BooleanProperty {}
