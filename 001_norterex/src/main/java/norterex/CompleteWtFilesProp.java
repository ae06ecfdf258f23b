/*
 * Declares a boolean setting entirely through its annotation: key
 * "commitMessage.completeAlsoWtFiles", default false, no restart needed. Per its description, true
 * offers both index and working-tree paths for commit message completion.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CompleteWtFilesProp
        extends
        @QPropDescB(key = "commitMessage.completeAlsoWtFiles",
                def = false,
                needsRestart = false,
                desc = "If this option is set to `false`, the commit message file completion will suggest index paths and only if no file is staged, it will suggest working tree files. If this option is set to `true` both, index and working tree paths, will be suggested.")
        BooleanProperty {

    CompleteWtFilesProp ( ) {
    }
}
