/*
 * Declares the boolean setting toolbar.compact, default true, which Toolbar reads once into
 * compactMode.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CompactProp extends @QPropDescB(key = "toolbar.compact", def = true, desc = "This makes the toolbar more compact.") BooleanProperty {
}
