package com.miratra.norterex.transport.askpass;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Whether the configured proxy is passed to the Git processes; it is only applied when neither the
 * Git config nor the environment defines a proxy.
 */
@QPropDescB(
    key = "executable.useProxy",
    def = true,
    desc = "If `true`, the configured proxy is passed to Git commands, unless the Git configuration or the environment already define a proxy.")
class UseProxyProperty extends BooleanProperty {
}
