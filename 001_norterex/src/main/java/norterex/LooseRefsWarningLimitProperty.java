/*
 * Integer setting, default 100, giving the loose-ref count above which the slow-refs-reading check
 * reports.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class LooseRefsWarningLimitProperty extends @QPropDescI(key = "refresh.refsRead.looseWarningLimit",
            def = 100,
            desc = "Specifies the limit of loose refs above which to warn about inefficient ref-reading (only applicable for the 'gitimpl').")
        IntegerProperty {
}
