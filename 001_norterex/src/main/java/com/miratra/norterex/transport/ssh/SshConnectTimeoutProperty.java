package com.miratra.norterex.transport.ssh;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * Timeout for establishing SSH connections in seconds; 0 waits forever.
 */
@QPropDescI(
    key = "ssh.connectTimeout",
    def = 0,
    min = 0,
    desc = "The timeout (in seconds) for establishing an SSH connection. `0` means no timeout.")
class SshConnectTimeoutProperty extends IntegerProperty {
}
