/*
 * Declares the boolean setting, default true and applied without a restart, that lets
 * CommitSelection3.orderPair order two commits by author date instead of selection order.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CommitTimesOrderProperty extends @QPropDescB(
    key = "log.files.honorCommitTimesForCommitComparisonOrder",
    def = true,
    needsRestart = false,
    desc = "Defines whether the commit-times should be used to decide on the from-to-order. If set to `false`, the selection order will be used instead."
) BooleanProperty {
}
