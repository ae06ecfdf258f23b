/*
 * Boolean setting, false by default; when true, BranchNode writes counts inline as "4>" and "<5"
 * and skips painting the right-side ahead/behind badge.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ClassicAheadBehindProp extends @QPropDescB(key = "branchBrowser.showClassicAheadBehindNumbers", def = false, needsRestart = false, desc = "If this option is set to `true`, the local branch's tracking information is shown with *4><5*. If it is set to `false`, it will be shown as *+4 -5* at the right side.") BooleanProperty
{
}
