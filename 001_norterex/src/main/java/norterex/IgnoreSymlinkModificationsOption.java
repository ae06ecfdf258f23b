/*
 * Experimental boolean property declared through QPropDescB, with key
 * refresh.ignoreSymlinkModificationsIfUnsupported, a default of false and no restart needed; the
 * class body adds nothing.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class IgnoreSymlinkModificationsOption extends @QPropDescB(
        key = "refresh.ignoreSymlinkModificationsIfUnsupported",
        def = false,
        needsRestart = false,
        experimental = true,
        desc = "Set this option to `true` to disregard changes in symlinks if the current Git config has symlink support disabled."
                + " This may be useful if you are working on a shared working tree on both Windows and Linux."
) BooleanProperty {

}
