/*
 * Declares the string setting toolbar.popupSymbol; Toolbar falls back to POPUP_SYMBOL through
 * getValueOrFallback.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class PopupSymbolProp extends @QPropDescS(key = "toolbar.popupSymbol", def = "?", desc = "The symbol displayed as an indicator for the additional drop-down menu.", suggestions = "⌄,▼,▽,▾,▿,…,˅") StringProperty {
}
