/*
 * Declares the boolean system property log.file.followCopies, default false, which turns on copy
 * following in the File Log.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class FollowCopiesProperty
    extends com.miratra.core.prop.@QPropDescB(
        key = "log.file.followCopies",
        def = false,
        desc = "Set this system property to `true` if you want to detect and follow copies by default in the File Log. This may significantly increase the time required for executing the Log."
    ) BooleanProperty {
}
