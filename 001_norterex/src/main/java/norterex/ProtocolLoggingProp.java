/*
 * Boolean setting, off by default, that logs every protocol byte sent to and received from each
 * newly started filter process.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ProtocolLoggingProp extends @QPropDescB(
    key = "core.status.filterProcess.protocolLogging",
    def = false,
    needsRestart = false,
    desc = "Set to `true` to enable protocol logging (may create huge log files and slow down processing significantly)."
) BooleanProperty {}
