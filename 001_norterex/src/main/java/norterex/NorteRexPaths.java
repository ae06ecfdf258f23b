package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Paths of helper files that ship with the installation.
 */
public final class NorteRexPaths {

    /**
     * The ssh wrapper script that Git runs as GIT_SSH. It lies in the script directory, which the
     * "scriptPath" system property overrides as for the other helper scripts; otherwise it is
     * Contents/Resources of a Mac bundle or the lib directory of the installation.
     */
    @NotNull
    public static Path getOwnSshClientPath() {
        Path scriptDirectory;
        // With a null default, the install-directory lookup below runs only when the property is
        // unset.
        String scriptPath = SystemProperties.getString("scriptPath", null);
        if (scriptPath != null) {
            scriptDirectory = Paths.get(scriptPath).toAbsolutePath();
        } else {
            Path installDir = BootloaderHelper.getAppRoot();
            String installPath = PathUtils.getAbsolutePath(installDir);
            // The Resources check comes first. When the app root is the bundle's Contents
            // directory itself, Resources is appended instead.
            if (Platform2.isMacOs() && installPath.endsWith(".app/Contents/Resources")) {
                scriptDirectory = installDir;
            } else if (Platform2.isMacOs() && installPath.endsWith(".app/Contents")) {
                scriptDirectory = installDir.resolve("Resources");
            } else {
                scriptDirectory = installDir.resolve("lib");
            }
        }
        return scriptDirectory.resolve(ProcessLauncher.getScriptName("ssh"));
    }

    private NorteRexPaths() {
    }
}
