/*
 * Declares the boolean option "core.tags.loadDetails", default true, through the annotation on its
 * superclass; Repository4 reads it to decide whether refs are peeled and tag info loaded.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class TagDetailsOption extends com.miratra.core.prop.@QPropDescB(key = "core.tags.loadDetails",
    def = true,
    desc = "By default, NorteRex will load and display the tag author and message for annotated tags. " +
        "For large repositories, this may be expensive. "
        + "Set this option to `false` to skip loading this information.") BooleanProperty {
}
