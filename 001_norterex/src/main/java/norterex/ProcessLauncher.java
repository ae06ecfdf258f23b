/*
 * Base for scripts that start a separate Java helper process, plus static helpers that prepare
 * that process's environment. setupEnvironment fills a caller's map in place. It puts the script
 * directory at the front of PATH unless it is already there, and adds the Java home, the int it is
 * given as a port value, an optional log directory and a classpath built from the code locations
 * of a fixed set of classes. Each instance draws a random id when constructed; setInputs hands
 * that id and the inputs to startWithId, and finish defers to executeCommand.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ProcessLauncher implements Script {

  protected static final BooleanProperty injectorLoggingProperty = new InjectorLoggingProperty();

  private static final Random random = new Random();

  private final long instanceId;

  protected abstract void startWithId(String instanceId, @NotNull Map<String, String> env);

  protected abstract void executeCommand(@NotNull ScriptResult result) throws GitException;

  /**
   * Example: "x" becomes "x.cmd" on Windows and "x.sh" elsewhere.
   */
  public static String getScriptName(String script) {
    return Platform2.isWindows() ? script + ".cmd" : script + ".sh";
  }

  public static String buildClasspath(Class<?> launcherClass) {
    // code locations of the classes the helper process needs
    Set<Path> classesDirs = new HashSet<>();
    classesDirs.add(ClassUtils.locationPath(BootloaderHelper.class));
    classesDirs.add(ClassUtils.locationPath(AppInfo.class));
    classesDirs.add(ClassUtils.locationPath(LockFile.class));
    classesDirs.add(ClassUtils.locationPath(Log.class));
    classesDirs.add(ClassUtils.locationPath(SafeThread.class));
    classesDirs.add(ClassUtils.locationPath(TeeInputStream.class));
    classesDirs.add(ClassUtils.locationPath(ResourceUri.class));

    classesDirs.add(ClassUtils.locationPath(AppStartup.class));
    classesDirs.add(ClassUtils.locationPath(SocketUtils.class));
    classesDirs.add(ClassUtils.locationPath(InjectorConfig.class));
    classesDirs.add(ClassUtils.locationPath(launcherClass));

    StringBuilder classPath = new StringBuilder();
    for (Path dir : classesDirs) {
      // The separator goes only between entries: with directories a and b the result is a, the
      // platform path separator, then b.
      if (classPath.length() > 0) {
        classPath.append(File.pathSeparatorChar);
      }
      classPath.append(PathUtils.getAbsolutePath(dir));
    }

    return classPath.toString();
  }

  public static void setupEnvironment(@NotNull Class<?> launcherClass,
                                      int maxRestarts,
                                      @NotNull AppPaths appPaths,
                                      @NotNull Map<String, String> env) {
    addToPath(env, appPaths);

    String javaHome = SystemProperties.getSystemProperty("java.home");
    env.put("NORTEREX_JAVA_HOME", javaHome);

    // The int passed as maxRestarts is written under this port variable;
    // EnvironmentInjectingTransport passes the context's maxSessions here.
    env.put("norterex_intern_port", String.valueOf(maxRestarts));
    // The settings directory when the injector logging property is on, and an empty string when it
    // is off.
    env.put("norterex_intern_logDir", injectorLoggingProperty.getValueSynchronized() ? PathUtils.getAbsolutePath(appPaths.getSettingsPath()) : "");

    env.put("NORTEREX_CLASSPATH", buildClasspath(launcherClass));
  }

  public static void putErrorFileLocation(@NotNull AppPaths paths, @NotNull Map<String, String> environment) {
    // The %p placeholder is left unexpanded in the value.
    environment.put("JAVA_ERROR_FILE", PathUtils.getAbsolutePath(paths.getSettingsPath().resolve("hs_err_pid%p.log")));
  }

  public static String resolveScript(String script, AppPaths appPaths) {
    Path executableDirectory = getExecutableDirectory(appPaths);
    return PathUtils.getAbsolutePath(executableDirectory.resolve(script));
  }

  protected ProcessLauncher() {
    synchronized (random) {
      // All instances share one Random, which is locked while the id is drawn; the id reaches
      // startWithId as a decimal string.
      this.instanceId = Math.abs(random.nextLong());
    }
  }

  @Override
  public final void setInputs(@NotNull Map<String, String> inputs) {
    startWithId(String.valueOf(instanceId), inputs);
  }

  @Override
  public final void finish(@NotNull ScriptResult result) throws GitException {
    executeCommand(result);
  }

  @Override
  public void onStart(@NotNull List<String> command, Path processFolder, @NotNull ProcessKiller processKiller) {
  }

  @Override
  public void onProgress() {
  }

  protected final long getInstanceId() {
    return instanceId;
  }

  private static void addToPath(Map<String, String> environment, AppPaths appPaths) {
    String scriptDirectory = PathUtils.getAbsolutePath(getScriptDirectory(appPaths));
    // On Windows this finds the map's own spelling of PATH, such as "Path", so the update replaces
    // that key instead of adding a second one.
    String pathKey = findKeyIgnoreCase("PATH", environment);

    String path = environment.get(pathKey);
    // A missing PATH is treated as empty. Each entry is compared as an exact string, so the same
    // directory spelled differently is added again.
    for (String entry : StringUtils.tokenize(StringUtils.nullToEmpty(path), File.pathSeparator)) {
      if (Objects.equals(entry, scriptDirectory)) {
        return;
      }
    }

    // Prepends the directory: PATH /usr/bin with script directory /opt/app/lib becomes
    // /opt/app/lib:/usr/bin on Unix. With no PATH, the value becomes just the directory.
    environment.put(pathKey, scriptDirectory + (path != null ? File.pathSeparatorChar + path : ""));
  }

  private static Path getScriptDirectory(AppPaths appPaths) {
    // Lookup order is the scriptPath system property, then Contents/Resources in the Mac app
    // bundle, then lib under the install directory.
    String scriptDirectory = SystemProperties.getString("scriptPath", null);
    if (scriptDirectory != null) {
      return Paths.get(scriptDirectory).toAbsolutePath();
    }

    Path macAppDir = appPaths.getMacAppDir();
    if (macAppDir != null) {
      // bundled app on Mac/OS
      return macAppDir.resolve("Contents/Resources");
    }

    return appPaths.getInstallDir().resolve("lib");
  }

  private static Path getExecutableDirectory(AppPaths appPaths) {
    // Same order as getScriptDirectory, but using the executablePath property, Contents/MacOS and
    // bin.
    String executableDirectory = SystemProperties.getString("executablePath", null);
    if (executableDirectory != null) {
      return Paths.get(executableDirectory).toAbsolutePath();
    }

    Path macAppDir = appPaths.getMacAppDir();
    if (macAppDir != null) {
      // bundled app on Mac/OS
      return macAppDir.resolve("Contents/MacOS");
    }

    return appPaths.getInstallDir().resolve("bin");
  }

  private static String findKeyIgnoreCase(String name, Map<String, ?> map) {
    // Elsewhere keys are case-sensitive, so the name is used as given; it is also returned when no
    // key matches.
    if (Platform2.isWindows()) {
      for (String key : map.keySet()) {
        if (name.equalsIgnoreCase(key)) {
          return key;
        }
      }
    }

    return name;
  }
}
