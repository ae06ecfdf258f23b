package com.miratra.norterex.transport.ssh;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Whether host key fingerprints are shown as SHA256 (like current OpenSSH) or in the older MD5
 * form.
 */
@QPropDescB(
    key = "ssh.sha256Fingerprint",
    def = true,
    desc = "If `true`, SSH host key fingerprints are shown as SHA256 hashes, otherwise as MD5 hashes.")
class Sha256FingerprintProperty extends BooleanProperty {
}
