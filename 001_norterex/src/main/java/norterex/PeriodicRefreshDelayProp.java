/*
 * Integer setting in seconds, default 0 meaning off. PeriodicRefresher multiplies it by 1000 and
 * starts no timer when it is 0.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PeriodicRefreshDelayProp extends @QPropDescI(key = "background.periodicalRefresh.delay", def = 0, desc = "NorteRex will automatically refresh the currently open repository if necessary, based on file monitoring events. If file monitoring does not work, it may be helpful to refresh based on periodical events. Here you can specify the delay\\/frequency in seconds for such events (`0` means off).") IntegerProperty {
}
