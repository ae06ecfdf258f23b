/*
 * Integer setting in milliseconds, default 1000, with an alternate key; the refs-read check warns
 * only when both reads exceed it.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RefsReadDurationWarningLimitProperty extends @QPropDescI(key = "refresh.refsRead.durationWarningLimit",
            def = 1000,
            desc = "Specifies the limit (in ms) above which to warn about inefficient ref-reading.",
            alternates = "local.refresh.refsRead.durationWarningLimit")
        IntegerProperty {
}
