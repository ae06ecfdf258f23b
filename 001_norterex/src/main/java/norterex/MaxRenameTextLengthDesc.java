/*
 * Declares an integer property, with an alternate key, that caps rename text at a number of
 * characters. The default is 30, and GraphRowList reads it once into a static field.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxRenameTextLengthDesc extends @QPropDescI(
    key = "log.graph.draw.maxRenameTextLength",
    def = 30,
    alternates = "log.graph.maxRenameTextLength",
    desc = "Use this system property to specify the maximum length (in characters) " +
        "which may be used to denote renames. If the default rename text will exceed " +
        "this limit, a shortened version of the rename text will be displayed."
) IntegerProperty {
}
