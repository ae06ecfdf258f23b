/*
 * Declares a boolean property only through its annotation, which holds the key, the description
 * and a default of false.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
        key = "ui.tree.scrollHorizontallyOnReveal",
        def = false,
        desc = "This option defines whether the tree control will also scroll horizontally if a tree node should be revealed programmatically."
)
class ScrollOnRevealOption extends BooleanProperty {
}
