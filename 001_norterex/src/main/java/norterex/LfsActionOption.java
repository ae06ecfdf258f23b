/*
 * Boolean property, on by default, enabling the LFS action in advanced mode.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class LfsActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.lfs", def = true, desc = "Set this option to `true` to activate 'LFS' in the advanced mode.") BooleanProperty {}
