/*
 * Boolean setting, off by default and applied without restart, that lets PeriodicRefresher also
 * fire while a log panel is active.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ActiveLogRefreshProp extends @QPropDescB(key = "background.periodicalRefresh.forActiveLog", def = false, needsRestart = false, desc = "Set to `true` in addition to system property `background.periodicalRefresh.delay` to have the Log refreshed periodically, too") BooleanProperty {
}
