/*
 * Boolean property, on by default, that enables the Index Editor action in advanced mode.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class IndexEditorActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.indexEditor", def = true, desc = "Set this option to `true` to activate 'Index Editor' in the advanced mode.") BooleanProperty {}
