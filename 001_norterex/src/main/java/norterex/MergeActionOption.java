/*
 * Boolean property, on by default, enabling the Merge action in advanced mode.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class MergeActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.merge", def = true, desc = "Set this option to `true` to activate 'Merge' in the advanced mode.") BooleanProperty {}
