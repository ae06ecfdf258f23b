/*
 * Declares a boolean setting, off by default and applied without restart, that lets
 * showIntegrateMessage skip stopping at continuable results so that one Integrate run does several
 * steps.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class IntegrateRunMultipleStepsOption extends @QPropDescB(
    key = "standard.feature.integrate.runMultipleStepsAtOnce",
    def = false,
    needsRestart = false,
    desc = "Set this option to `true` to make Integrate run multiple operation steps in one run. This requires less invocations of Integrate but (especially in case of conflicts) the final working tree and log graph may be harder to understand."
) BooleanProperty {
}
