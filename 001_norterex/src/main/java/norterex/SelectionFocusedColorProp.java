/*
 * Integer setting "selection.backgroundColor.focused", default 25 and capped at 100, weighting the
 * focused selection background blend.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class SelectionFocusedColorProp extends @QPropDescI(max = 100, def = 25, desc = "This percentage defines the weight of the normal background color (0) and the selection background color (100) to use for the default theme background selection color.", key = "selection.backgroundColor.focused") IntegerProperty {}
