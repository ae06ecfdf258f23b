package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * The maximum amount of time to still wait for 'asynchronously' started tools before refreshing is invoked.
 */
class RefreshTimeoutSetting extends @QPropDescI(key = "tools.refresh.waitTimeoutMs", def = 60000, desc = "The maximum amount of time (in ms) to still wait for 'asynchronously' started tools before refreshing is invoked.") IntegerProperty {
}
