/*
 * Integer setting with declared range 1 to 20 and default 10, which MiniLog.updateCommits lists
 * before it may stop at a plain commit.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;
import com.miratra.core.prop.IntegerProperty;

class MiniLogMinCommitsProperty extends @QPropDescI(key = "standard.miniLog.minCommits",
        alternates = {"standard.miniLog.min"},
        def = 10,
        min = 1,
        max = 20,
        needsRestart = false,
        desc = "The minimum amount of commits to display (if enough space is available).")
        IntegerProperty {
}
