/*
 * Integer setting in milliseconds, default 3000, with an alternate key; rename detection is
 * reported as slow when its two phase durations together exceed it.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RenameDurationWarningLimitProperty extends @QPropDescI(key = "refresh.renameDetection.durationWarningLimit",
            def = 3000,
            desc = "Specifies the limit (in ms) above which to warn about inefficient rename processing.",
            alternates = "model.refresh.renameDetection.durationWarningLimit")
        IntegerProperty {
}
