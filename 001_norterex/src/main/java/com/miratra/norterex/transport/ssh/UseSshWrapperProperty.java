package com.miratra.norterex.transport.ssh;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Whether Git's system SSH client is called through NorteRex's ssh wrapper script; when unset,
 * the wrapper is used everywhere except on Windows 10 and later.
 */
class UseSshWrapperProperty extends @QPropDescB(key = "ssh.useWrapperScript", def = false, desc = "Set to `true` to let Git call the system SSH client through NorteRex's ssh wrapper script, or to `false` to let Git call it directly. If not set, the wrapper script is used except on Windows 10 and later.") BooleanProperty {
}
