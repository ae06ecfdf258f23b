/*
 * Boolean setting, on by default and applied without restart, which CommitSorter reads to let the
 * HEAD root take the top position.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class HeadRootTopMostOption extends @QPropDescB(key = "log.graph.layout.sorting.headRootTopMost", def = true, needsRestart = false, alternates = "log.graph.sorting.headRootTopMost",
        desc = "By default, HEAD will be sorted top in the Graph (provided that it's actually a root commit and not part of another branch's history). Set to `false` to disable special handling of HEAD.",
        experimental = true) BooleanProperty {

}
