/*
 * Integer setting "selection.backgroundColor.unfocused", default 15 and capped at 100, weighting
 * the unfocused selection background blend.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class SelectionUnfocusedColorProp extends @QPropDescI(max = 100, def = 15, desc = "This percentage defines the weight of the background color (0) and the foreground color (100) used for the default theme background selection color if unfocused.", key = "selection.backgroundColor.unfocused") IntegerProperty {}
