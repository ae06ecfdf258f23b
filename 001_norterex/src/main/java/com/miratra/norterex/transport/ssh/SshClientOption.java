/*
 * Wraps the boolean preference "useOwnSshClient". Its default is computed once at construction and
 * is true only when no file exists at NorteRexPaths.getOwnSshClientPath().
 */
package com.miratra.norterex.transport.ssh;

import java.nio.file.Files;

import norterex.BooleanSetting;
import norterex.PrefsNode;
import norterex.NorteRexPaths;

public final class SshClientOption {
    private final BooleanSetting setting;

    public SshClientOption(final PrefsNode prefs) {
        final boolean defaultValue = !Files.exists(NorteRexPaths.getOwnSshClientPath());
        setting = new BooleanSetting("useOwnSshClient", defaultValue, prefs);
    }

    public boolean isUseOwnSshClient() {
        return setting.get();
    }

    public void setUseOwnSshClient(final boolean value) {
        setting.set(value);
    }
}
