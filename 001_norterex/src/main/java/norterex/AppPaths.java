/*
 * Resolves and holds the absolute directories the application runs from: the install root, the
 * default settings directory, the active settings directory and a base directory. The two
 * factories derive these from BootloaderHelper's app root, and createFromName also lets the
 * override properties read by getDefaultsOverride and getSettingsOverride replace the computed
 * defaults. The private constructor asserts that all four paths are absolute. createFromName also
 * publishes the chosen settings directory as a system property, so later readers of
 * getSettingsPropertyName see the effective location. The fields are final, and the logs and macOS
 * bundle directories are derived on demand from them.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container for the locations of the application's configuration etc.
 */
public final class AppPaths {

    private final Path installDir;
    private final Path defaultSettingsDir;
    private final Path settingsDir;
    private final Path baseDir;
    private final boolean defaultLocation;

    @NotNull
    public static AppPaths createFromName(String settingsName, Path defaultAppRoot) {
        final Path installDir = BootloaderHelper.getAppRoot();
        Path defaultSettingsDir = installDir.resolve("default");
        final Path defaultOverride = getDefaultsOverride();
        if (defaultOverride != null)
            defaultSettingsDir = defaultOverride;

        // The default is the settings name under defaultAppRoot, and an override replaces it.
        // defaultLocation then compares the result with that same default, so an override naming
        // exactly the default path still counts as the default location.
        Path settingsDir = defaultAppRoot.resolve(settingsName);
        final Path settingsOverride = getSettingsOverride();
        if (settingsOverride != null)
            settingsDir = settingsOverride;

        // Publishes the effective settings directory, override or default, under the key from
        // getSettingsPropertyName.
        System.setProperty(getSettingsPropertyName(), PathUtils.getAbsolutePath(settingsDir));

        return new AppPaths(
            installDir,
            defaultSettingsDir,
            settingsDir,
            settingsDir.equals(defaultAppRoot.resolve(settingsName)),
            defaultAppRoot
        );
    }

    /**
     * Unlike createFromName, this ignores both override properties. The defaults directory is
     * always the install root plus "default", and defaultLocation is true only when settingsPath
     * equals the given defaultSettingsDir.
     */
    public static AppPaths createFromPaths(Path settingsPath, Path defaultSettingsDir, Path defaultBaseDir) {
        final Path installDir = BootloaderHelper.getAppRoot();
        final Path defaultDir = installDir.resolve("default");
        return new AppPaths(
            installDir,
            defaultDir,
            settingsPath,
            settingsPath.equals(defaultSettingsDir),
            defaultBaseDir
        );
    }

    public static String getSettingsPropertyName() {
        return SystemProperties.prefixKey("settings");
    }

    /**
     * @return the default settings directory
     */
    @NotNull
    public static Path getSettingsDir() {
        // The identifier passed to resolveUnderRoot is GitUser.getCommitterEmail(), and no
        // override is consulted.
        return resolveUnderRoot(GitUser.getCommitterEmail());
    }

    /**
     * Create {@link Path} for the given settings identifier in the configuration
     * default root directory according to {@linkplain BootloaderHelper#getUserConfigDir(String, String)}
     *
     * @param identifier the identifier of the settings
     * @return the path
     */
    @NotNull
    public static Path resolveUnderRoot(@NotNull String identifier) {
        return BootloaderHelper.getUserConfigDir(GitUser.getAuthorName(), identifier);
    }

    @Nullable
    public static Path getSettingsOverride() {
        final String settingsStr = SystemProperties.getString("settings", null);
        if (settingsStr == null)
            return null;

        // Before expansion, the install root is stored under the prefixed "installation" key, so
        // the template can refer to it through the system-property lookup below.
        final Path installDir = BootloaderHelper.getAppRoot();
        try {
            System.getProperties().put(
                SystemProperties.prefixKey("installation"),
                PathUtils.getAbsolutePath(installDir)
            );
            // Names in the template resolve through System.getProperties. A ParseException from a
            // malformed template returns null as if no override were set, so createFromName falls
            // back to its default directory.
            return Paths.get(
                VariableTemplate.substitute(settingsStr, (Function<String, String>) System.getProperties()::getProperty)
            ).toAbsolutePath();
        } catch (ParseException ex) {
            return null;
        }
    }

    private AppPaths(
        @NotNull Path installDir,
        @NotNull Path defaultSettingsDir,
        @NotNull Path settingsDir,
        boolean defaultLocation,
        @NotNull Path baseDir
    )
    {
        // Relative paths fail here, so every getter and every derived path, such as getLogsDir, is
        // absolute.
        Assertions.assertTrue(installDir.isAbsolute());
        Assertions.assertTrue(defaultSettingsDir.isAbsolute());
        Assertions.assertTrue(settingsDir.isAbsolute());
        Assertions.assertTrue(baseDir.isAbsolute());

        this.installDir = installDir;
        this.defaultSettingsDir = defaultSettingsDir;
        this.settingsDir = settingsDir;
        this.defaultLocation = defaultLocation;
        this.baseDir = baseDir;
    }

    @NotNull
    public Path getInstallDir() {
        return installDir;
    }

    @NotNull
    public Path getDefaultSettingsDir() {
        return defaultSettingsDir;
    }

    @NotNull
    public Path getSettingsPath() {
        return settingsDir;
    }

    @NotNull
    public Path getLogsDir() {
        return settingsDir.resolve("logs");
    }

    @Nullable
    public Path getMacAppDir() {
        // On macOS, this walks up from an install root inside an .app bundle. For example,
        // /X/Foo.app/Contents/Resources and /X/Foo.app/Contents both give /X/Foo.app. Any other
        // layout or platform gives null.
        if (Platform2.isMacOs()) {
            final String results = PathUtils.getAbsolutePath(installDir);

            if (results.endsWith(".app/Contents/Resources"))
                return installDir.getParent().getParent();
            if (results.endsWith(".app/Contents"))
                return installDir.getParent();
        }
        return null;
    }

    public boolean isDefaultLocation() {
        return defaultLocation;
    }

    @NotNull
    public Path getBaseDir() {
        return baseDir;
    }

    @Nullable
    private static Path getDefaultsOverride() {
        final String defaultsStr = SystemProperties.getString("settings.defaults", null);
        if (defaultsStr == null)
            return null;

        // Unlike the settings override, this value gets no template substitution; it is only made
        // absolute against the working directory.
        return Paths.get(defaultsStr).toAbsolutePath();
    }
}
