/*
 * Integer setting for the ref count above which the branches view warns. The default is 50000 and
 * the range is 100 to 200000.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PerformanceWarningLimitProp extends @QPropDescI(desc = "If the ref count exceeds this limit a notification is shown about too many refs possibly causing performance problems.", max = 200000, min = 100, key = "branches.performanceWarningLimit", def = 50000) IntegerProperty {
}
