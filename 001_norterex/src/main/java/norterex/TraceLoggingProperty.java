/*
 * Boolean setting keyed executable.traceLogging, default false, applied without restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class TraceLoggingProperty extends @QPropDescB(key = "executable.traceLogging", def = false, needsRestart = false, desc = "Set to `true` to enable Git trace logging (GIT_TRACE=1)") BooleanProperty {
}
