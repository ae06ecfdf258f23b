/*
 * Fills the environment map for Git's SSH when NorteRex's own tunnel is not used. setInputs always
 * records the error file location. On macOS with an app directory and no SSH_ASKPASS already set,
 * it points SSH_ASKPASS at the bundled script and stops there. Otherwise it may swap GIT_SSH for a
 * plink or ssh wrapper script and stores the user's client in GIT_SSH_orig. setOutputs marks the
 * plink variant, and the remaining lifecycle methods do nothing.
 */
package com.miratra.norterex.transport.ssh;

import com.miratra.core.prop.BooleanProperty;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppPaths;
import norterex.Flag;
import norterex.PathUtils;
import norterex.Platform2;
import norterex.ProcessKiller;
import norterex.ProcessLauncher;
import norterex.Script;
import norterex.ScriptResult;

public final class SshEnvironment implements Script {
    private static final BooleanProperty sshClientProp = new UseSshWrapperProperty();

    private final AppPaths settings;

    public SshEnvironment(@NotNull final AppPaths settings) {
        this.settings = settings;
    }

    @Override
    public void setInputs(@NotNull final Map map) {
        ProcessLauncher.putErrorFileLocation(settings, map);

        if (Platform2.isMacOs()) {
            final Path path = settings.getMacAppDir();
            if (path != null && System.getenv("SSH_ASKPASS") == null) {
                map.put("SSH_ASKPASS", PathUtils.getAbsolutePath(path.resolve("Contents/Resources/ssh-askpass.sh")));

                return;
            }
        }

        String gitSsh = System.getenv("GIT_SSH");
        if (gitSsh == null) {
            gitSsh = "ssh";
        }

        if (isPlink(gitSsh)) {
            // For a PLINK path such as "C:\tools\PLINK", the lower-cased name ends with "plink",
            // so ".exe" is appended and GIT_SSH_orig becomes "C:\tools\PLINK.exe".
            if (gitSsh.toLowerCase(Locale.US).endsWith("plink")) {
                gitSsh += ".exe";
            }

            map.put("GIT_SSH", ProcessLauncher.getScriptName("plink"));
        } else if (sshClientProp.setValue(!Platform2.isWindows10OrLater())) {
            map.put("GIT_SSH", ProcessLauncher.getScriptName("ssh"));
        }

        map.put("GIT_SSH_orig", gitSsh);
    }

    @Override
    public void setOutputs(@NotNull final Map map) {
        // This checks the process's own GIT_SSH variable, not the value that setInputs put in the
        // map.
        if (isPlink(System.getenv("GIT_SSH"))) {
            map.put("ssh.variant", List.of("plink"));
        }
    }

    @Override
    public @NotNull Flag process(@NotNull final Flag shellCancelFlag) {
        return shellCancelFlag;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void finish(@NotNull final ScriptResult result) {
    }

    @Override
    public void onStart(@NotNull final List arguments, final Path directory, @NotNull final ProcessKiller processKiller) {
    }

    @Override
    public void onProgress() {
    }

    /**
     * Returns true only on Windows, when the path's file name is "plink" or "plink.exe" in any
     * case. "C:\PuTTY\PLINK.EXE" gives true, "plink64.exe" gives false, and an unparsable path or
     * one with no file name gives false.
     */
    private boolean isPlink(@Nullable final String sshClientPath) {
        if (sshClientPath != null && Platform2.isWindows()) {
            final Path sshClient = PathUtils.toPathOrNull(sshClientPath);
            if (sshClient == null) {
                return false;
            }
            final Path fileName = sshClient.getFileName();
            if (fileName == null) {
                return false;
            }
            final String lowerCaseFileName = fileName.toString().toLowerCase(Locale.ROOT);
            return lowerCaseFileName.equals("plink") || lowerCaseFileName.equals("plink.exe");
        }

        return false;
    }
}
