package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * Idle delay in seconds before certain background tasks are started.
 */
class IdleDelaySetting extends @QPropDescI(
    key = "backgroundTasks.idleDelay",
    def = 300,
    needsRestart = false,
    alternates = "backgroundTasks.idle-delay-seconds,backgroundTasks.idleDelaySeconds",
    desc =
    "The duration in seconds after which NorteRex will be "
        + "considered idle and certain background tasks will be started.") IntegerProperty {

}
