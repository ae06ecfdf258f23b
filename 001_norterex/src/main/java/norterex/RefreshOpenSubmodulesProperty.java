/*
 * Boolean setting, on by default and applied without restart, declared wholly through its property
 * annotation; the class has no body.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class RefreshOpenSubmodulesProperty extends @QPropDescB(key = "log.wt.refreshOpenButUnselectedSubmodules", def = true, needsRestart = false, desc = "Defines whether opened but not currently selected *submodule* repositories should be refreshed in background.") BooleanProperty {
}
