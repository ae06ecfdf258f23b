package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git executable preferences: the configured executable, the other usable executables found
 * with it, and how Git is set up for credentials and git-flow.
 */
public final class GitExecutableSettings {
    private final PrefsNode prefs;
    private final BooleanSetting useOwnCredentialHelper;
    private final BooleanSetting useSystemGitFlow;
    private final BooleanSetting credentialHelperHintDisabled;

    /**
     * The executable bundled with the installation, under git/bin; null when there is none.
     */
    @Nullable
    public static Path findBundledExecutable(@NotNull AppPaths appPaths) {
        // The path is fixed relative to the install directory, and the .exe suffix is added only
        // on Windows.
        final Path executable = appPaths.getInstallDir().resolve(Platform2.isWindows() ? "git/bin/git.exe" : "git/bin/git");
        // A directory or a missing file at that path gives null, because only a regular file
        // counts.
        return Files.isRegularFile(executable) ? executable : null;
    }

    public GitExecutableSettings(@NotNull PrefsNode prefs) {
        this.prefs = prefs;
        // Only the credential helper defaults to on. System git-flow and the disabled hint start
        // off until a stored value says otherwise.
        this.useOwnCredentialHelper = new BooleanSetting("useOwnCredentialHelper", true, prefs);
        this.useSystemGitFlow = new BooleanSetting("useSystemGitFlow", false, prefs);
        this.credentialHelperHintDisabled = new BooleanSetting("credentialHelperHintDisabled", false, prefs);
    }

    /**
     * Null while no executable is configured.
     */
    @Nullable
    public Path getExecutable() {
        return ConfigUtils.getPath("executable", prefs);
    }

    public void setExecutable(@Nullable Path executable) {
        ConfigUtils.putPath("executable", executable, prefs);
    }

    @NotNull
    public List<Path> getCandidates() {
        return ConfigUtils.getPaths(prefs, "candidates");
    }

    public void setCandidates(@NotNull List<Path> candidates) {
        ConfigUtils.writePaths("candidates", candidates, prefs);
    }

    /**
     * Adds the executables that are not candidates yet, keeping the stored ones first.
     */
    public void addAlternatives(@NotNull List<Path> alternatives) {
        final List<Path> candidates = getCandidates();
        for (Path alternative : alternatives) {
            // Path equality decides what counts as a duplicate, so two spellings of the same file
            // are both kept. Repeats within the argument are added once, because the list grows as
            // the loop runs.
            if (!candidates.contains(alternative)) {
                candidates.add(alternative);
            }
        }
        setCandidates(candidates);
    }

    public boolean isUseOwnCredentialHelper() {
        return useOwnCredentialHelper.get();
    }

    public void setUseOwnCredentialHelper(boolean value) {
        useOwnCredentialHelper.set(value);
    }

    public boolean isUseSystemGitFlow() {
        return useSystemGitFlow.get();
    }

    public void setUseSystemGitFlow(boolean value) {
        useSystemGitFlow.set(value);
    }

    public boolean isCredentialHelperHintDisabled() {
        return credentialHelperHintDisabled.get();
    }
}
