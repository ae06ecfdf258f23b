package com.miratra.norterex.transport.ssh;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * Read timeout of SSH connections in seconds; 0 waits forever.
 */
@QPropDescI(
    key = "ssh.timeout",
    def = 0,
    min = 0,
    desc = "The timeout (in seconds) for reading from an SSH connection. `0` means no timeout.")
class SshTimeoutProperty extends IntegerProperty {
}
