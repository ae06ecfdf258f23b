/*
 * Prepares the desktop application's process before and during startup: native library folders for
 * SWT and JNA, logging and bug-report settings, networking properties, the SWT display and i18n,
 * themes, GC and leak monitoring, and the startup notifications. Most helpers are static and take
 * an AppPaths, whose settings path is the shared target for extracted libraries, default files,
 * the startup marker and the patch themes. Several steps only set JVM system properties, so they
 * have an effect only if they run before the libraries that read those properties are first used.
 * Fatal problems end the process with System.exit instead of throwing.
 */
package norterex;

import com.sun.jna.Callback;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

import lombok.SneakyThrows;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppStartup {
  /**
   * Evaluated once at class initialization and used as the fallback value for the system-CA option
   * in configureNetworking.
   */
  protected static final boolean isWindows = Platform2.isWindows();

  @SneakyThrows
  public static void configureSwtLibraryPath(AppPaths paths, Logger2 log) {
    // An existing swt.library.path is left untouched, so a value set on the command line wins over
    // both the nativeLibs.dir folder and the temporary folder.
    if (System.getProperty("swt.library.path") != null) {
      // already configured by something else
      log.warn("no SWT library handling because swt.library.path is set");
      return;
    }

    // A configured nativeLibs.dir takes priority; only when it is absent does the code fall back
    // to a per-settings temporary folder.
    Path libPath = resolveNativeLibsDir(paths, "swt/" + OperatingSystem.current.getPlatformTag());
    if (libPath == null) {
      String tmpName = "swt.tmp";
      if (Platform2.isMacOs()) {
        // architecture-specific directory on macOS
        tmpName += "-" + SystemProperties.osArch;
      }

      libPath = paths.getSettingsPath().toAbsolutePath().resolve(tmpName);

      if (Files.isDirectory(libPath)) {
        // remove files that are too old
        final long thresholdMillis = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        Path root = libPath;
        Files.walkFileTree(root, new DirectoryCleaner(root, thresholdMillis, log));
      }

      Files.createDirectories(libPath);
    }

    // This is set in every branch, so by the end SWT finds its native libraries in libPath,
    // whichever folder was chosen.
    System.getProperties().put("swt.library.path", libPath.toString());
  }

  public static Display createDisplay(AppPaths paths) {
    // Passing a null bundle name means createDisplayWithI18n never initializes Localization on
    // this path.
    return createDisplayWithI18n(paths, AppStartup.class, null, 0);
  }

  public static void initConcurrency(Executor executor) {
    ConcurrencyConfig.setEnabled(true);
    ConcurrencyConfig.setStrict(true);
    BackgroundExecutor.setExecutor(executor);
  }

  /**
   * Extraction must finish before initSettings, because the logger factory it returns is handed on
   * to BugReporter.
   */
  public static void loadLibrary(AppPaths paths, String resourceName, @Nullable Path logfilePath) {
    FileLoggerFactory settings = extractLibrary(paths, resourceName, logfilePath);
    initSettings(paths, settings);
  }

  @NotNull
  @SneakyThrows
  protected static FileLoggerFactory extractLibrary(AppPaths paths, String embeddedPath, @Nullable Path logfilePath) {
    FileLoggerFactory settings;
    {
      // Only the last path segment names the extracted copy, for example "lib/res.dat" becomes
      // "res.dat" in the settings folder; a name without a slash is used as is.
      int lastSlash = embeddedPath.lastIndexOf("/");
      String simpleName = lastSlash >= 0 ? embeddedPath.substring(lastSlash+1) : embeddedPath;
      Path libDir = paths.getSettingsPath();
      Path lib = libDir.resolve(simpleName);
      // An existing regular file is kept as is, so a changed embedded resource does not replace a
      // copy extracted earlier.
      if (!Files.isRegularFile(lib)) {
        URL source = Assertions.requireNotNull(ClassUtils.resourceUrl(norterex.AppStartup.class, embeddedPath));
        LineSeparator lineSeparator = LineSeparator.SYSTEM;
        FileUtils2.downloadTo(source, lib, lineSeparator);
      }

      // With no explicit log file the log goes to log.txt in the logs folder, whose parent is
      // created next so the factory can open it.
      if (logfilePath == null) logfilePath = paths.getLogsDir().resolve("log.txt");
      Files.createDirectories(logfilePath.getParent());
      settings = new FileLoggerFactory(lib, logfilePath);
    }
    return settings;
  }

  protected static void initSettings(AppPaths paths, FileLoggerFactory settings) {
    {
      BugReporter.install(paths.getSettingsPath(), settings, MemoryStatsProvider.INSTANCE, MemoryStatsProvider.INSTANCE);
    }

    UpdateChecker.setDataDir(paths.getSettingsPath());
    DebugFlags.setDumpPath(paths.getSettingsPath());
  }

  public static Logger2 createGcLogger() {
    return Log.getLogger("sc.gc");
  }

  /**
   * @return at least "?" but never null
   */
  public static String readOsDescription(Logger2 log) {
    ObjectHolder distribDescription = new ObjectHolder();
    {
      Path lsbReleasePath = Paths.get("/etc/lsb-release");
      // The lsb-release DISTRIB_DESCRIPTION is tried first, and os-release PRETTY_NAME is read
      // only if that fails; "?" is returned only when neither yields a value.
      if (!readOsField(lsbReleasePath, "DISTRIB_DESCRIPTION", log, distribDescription) && !readOsField(Paths.get("/etc/os-release"), "PRETTY_NAME", log, distribDescription)) {
        return "?";
      }
    }
    return (String) distribDescription.getNonNullValue();
  }

  /**
   * No overwrite of older versions.
   */
  protected static void copyDefaultFile(String subPath, AppPaths paths, @NotNull Logger2 log) {
    copyDefaultFileOverwrite(subPath, paths, false, log);
  }

  /**
   * Optional overwrite of older versions.
   */
  protected static void copyDefaultFileOverwrite(String subPath, AppPaths paths, boolean overwrite, Logger2 log) {
    // Source and target share the same relative subPath, so the default settings tree is mirrored
    // into the user's settings folder.
    Path source = paths.getDefaultSettingsDir().resolve(subPath);
    Path target = paths.getSettingsPath().resolve(subPath);
    copyFile(source, target, overwrite, log);
  }

  protected static void copyResourceFile(String subPath, Path rootSrc, Path rootDst, @NotNull Logger2 log) {
    copyFileIfMissing(rootSrc.resolve(subPath), rootDst.resolve(subPath), log);
  }


  /**
   * No overwrite of older versions.
   */
  protected static void copyFileIfMissing(@NotNull Path sourcePath, @NotNull Path targetPath, @NotNull Logger2 log) {
    copyFile(sourcePath, targetPath, false, log);
  }

  protected static void copyFile(@NotNull Path sourcePath, @NotNull Path targetPath,
                                boolean overwrite, @NotNull Logger2 log) {
    // Without overwrite, any existing target, even an outdated one, stops the copy; a missing or
    // non-regular source is skipped without logging.
    if (!overwrite && Files.exists(targetPath)) return;
    if (!Files.isRegularFile(sourcePath)) return;

    try {
      log.info("Copying " + sourcePath + " to " + targetPath);
      // An IOException during the copy is swallowed after the "Copying" line was logged, so
      // callers cannot tell success from failure.
      FileUtils2.copyFileImpl(sourcePath, targetPath, true);
    }
    catch (IOException e) {
      // ignored
    }
  }

  /**
   * Creates the display and enables i18n.
   */
  protected static Display createDisplayWithI18n(AppPaths paths, Class mainClass, @Nullable String resourceBundleName,
                                                 int i18nArgs) {
    // On Windows the install directory is appended, so each installation gets its own display id.
    String displayId = GitUser.getAuthorEmail();
    if (Platform2.isWindows()) {
      displayId += "-" + paths.getInstallDir();
    }
    Display display = DisplayManager.createDisplay(displayId);

    Locale systemLocale = Locale.getDefault();
    String i18nProperty = SystemProperties.getSystemProperty(Localization.i18nProperty);
    // Localization runs only with a bundle name and either a non-Latin default locale or the i18n
    // system property set; otherwise the display keeps the default texts.
    if (resourceBundleName != null && (Localization.isNonLatinLocale(systemLocale) || i18nProperty != null)) {
      Logger2 log = Log.getLogger("sc.i18n");
      try {
        Localization.initialize(mainClass, resourceBundleName, i18nArgs, log);
      }
      catch (IOException e) {
        log.error(e.getMessage(), e);
        // A failed localization ends the process with exit status 0 after logging the error.
        System.exit(0);
      }
    }

    return display;
  }

  /**
   * If the startup marker file is missing, the force file is created; otherwise the marker file is deleted.
   */
  protected static void applyStartupState(@NotNull AppPaths paths) {
    Path startup = paths.getSettingsPath().resolve("startup");
    // Together with writeStartupFile this acts as a success check: if the marker is missing here,
    // no writeStartupFile happened since the last check, so an update check is forced; if present,
    // it is consumed.
    if (!Files.isRegularFile(startup)) {
      UpdateChecker.createForceFile();
    }
    else {
      PathUtils.deleteFile(startup);
    }
  }

  protected static String applyTheme(@NotNull ThemeColors theme, @NotNull Display display, @NotNull AppPaths paths, @Nullable String customTheme, @NotNull String lightTheme, @NotNull String darkTheme, @NotNull String darkDefaultTheme) {
    Logger2 log = Log.getLogger("theme");
    log.info("Loading theme " + customTheme);

    ThemeInstaller themeInstaller = new ThemeInstaller(display);
    // Stays "light" whenever no theme file is loaded, for example with customTheme null or "auto"
    // on a light desktop.
    String preferredEditorTheme = "light";
    boolean dark = false;
    // The keywords light, dark, darkDefault and auto map to the passed theme names; any other
    // value is used directly as a theme name or absolute file path.
    if (customTheme != null) {
      if (customTheme.equals("light")) {
        customTheme = lightTheme;
        if (Platform2.isMacOs()) {
          setCocoaTheme(false, display, log);
        }
      }
      else if (customTheme.equals("dark")) {
        customTheme = darkTheme;
        dark = true;
        if (Platform2.isMacOs()) {
          setCocoaTheme(true, display, log);
        }
      }
      else if (customTheme.equals("darkDefault")) {
        customTheme = darkDefaultTheme;
        dark = true;
      }
      else if (customTheme.equals("auto")) {
        // Auto on a dark desktop uses darkTheme on Windows and darkDefaultTheme elsewhere; on a
        // light desktop the name becomes null and no theme file is read.
        if (WidgetUtils.isDarkTheme(display)) {
          if (Platform2.isWindows()) {
            customTheme = darkTheme;
          }
          else {
            customTheme = darkDefaultTheme;
          }
          dark = true;
        }
        else {
          customTheme = null;
        }
      }

      if (customTheme != null) {
        Properties themeProperties = loadThemeWithParents(customTheme, log, new HashSet<>());
        if (themeProperties != null) {
          // If the loaded theme has no preferredEditorTheme key this becomes null, and that null
          // is returned to the caller.
          preferredEditorTheme = themeProperties.getProperty("preferredEditorTheme");
          theme.loadProperties(themeProperties);
        }
      }
    }
    // The patch theme is loaded after the chosen theme, and it is also loaded when no theme was
    // chosen; the dark flag picks which patch file is used.
    loadPatchTheme(dark, paths, theme, log);

    themeInstaller.setTheme(new ThemeApplier(theme));
    return preferredEditorTheme;
  }

  protected static void exportTheme(String customTheme, Path outputPath) {
    Logger2 log = Log.getLogger("theme");
    // Uses the same extends merging as applyTheme, so the exported file contains the theme
    // together with its direct parent's entries.
    Properties themeProperties = loadThemeWithParents(customTheme, log, new HashSet<>());
    if (themeProperties == null) {
      System.err.println("Failed to load " + customTheme);
      return;
    }

    ThemeColors theme = new ThemeColors(themeProperties);
    try (BufferedWriter w = new BufferedWriter(PathUtils.openWriter(outputPath))) {
      // preferredEditorTheme, extends and the theme name are passed to writeDefaults along with
      // the writer; all failures are reported on stderr, not through a logger.
      theme.writeDefaults("preferredEditorTheme", "extends", customTheme, w);
    }
    catch (IOException e) {
      System.err.println("Error writing file " + outputPath);
      e.printStackTrace(System.err);
      return;
    }
    System.out.println("Successfully written " + outputPath);
  }

  /**
   * Writes the startup marker file with the current timestamp.
   */
  protected static void writeStartupFile(AppPaths paths) {
    Path startup = paths.getSettingsPath().resolve("startup");

    try {
      // The 14-digit timestamp runs from year to second; Locale.ENGLISH keeps the digits the same
      // for every default locale.
      String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
      // writeString creates or replaces the marker, which applyStartupState later checks and
      // deletes.
      Files.writeString(startup, "success\n" + timestamp);
    }
    catch (IOException e) {
      Logger2 log = Log.getLogger("startup");
      log.error(e.getMessage(), e);
    }
  }

  @SneakyThrows
  protected static void copyNativeFiles(@NotNull List<String> names, @NotNull List<String> subDirs, @NotNull Path toPath, @NotNull Logger2 log) {
    // Only under WSL does this return a path, so on every other platform the method does nothing.
    Path fromParentPath = windowsHomeAsWslPath(log);
    if (fromParentPath == null) return;
    fromParentPath = BootloaderHelper.resolveConfigDir(fromParentPath, GitUser.getAuthorName(), GitUser.getCommitterEmail());
    if (fromParentPath == null) return;

    Path fromPath = null;
    // The first subdirectory in list order that exists is the only one used; later entries are not
    // searched.
    for (String subDir : subDirs) {
      Path path = fromParentPath.resolve(subDir);
      if (Files.isDirectory(path)) {
        fromPath = path;
        break;
      }
    }
    if (fromPath == null) return;

    for (String name : names) {
      Path file = fromPath.resolve(name);
      Path target = toPath.resolve(name);
      // Existing targets are never replaced, and names missing in the source folder are skipped.
      if (!Files.exists(target) && Files.isRegularFile(file)) {
        Files.copy(file, target);
      }
    }
  }

  protected AppStartup(@NotNull String prefix) {
    // The prefix is set in the constructor, before any instance method reads SystemProperties.
    SystemProperties.setPrefix(prefix);
  }

  public static void logAppRoots(AppPaths paths, Logger2 log) {
    log.info("application root: " + paths.getInstallDir());
    log.info("defaults root   : " + paths.getDefaultSettingsDir());
    log.info("settings root   : " + paths.getSettingsPath());
    // May log null, since checkAppTranslocation treats getMacAppDir as possibly null.
    log.info(".app directory  : " + paths.getMacAppDir());
    if (Platform2.isLinux()) {
      log.info("Linux version: " + readOsDescription(log));
      log.info("WSL          : " + Platform2.isWsl());
    }
  }

  protected final void installGcMonitor() {
    final Logger2 gcLogger = createGcLogger();
    // The listener is registered only when debug logging is on for sc.gc, so other runs pay no
    // notification cost.
    if (!gcLogger.isDebugEnabled()) return;

    // log statistic after each garbage collection run
    NotificationListener listener = (notification, handback) -> {
      // JMX delivers notifications on its own thread; the work is moved to the display thread
      // through DisplayManager.asyncExec.
      DisplayManager.asyncExec(() -> {
        Object value = notification.getUserData();
        String gcAction = (String) getJmxValue(value, "gcAction", String.class);
        String gcCause = (String) getJmxValue(value, "gcCause", String.class);
        String gcName = (String) getJmxValue(value, "gcName", String.class);
        Long duration = (Long) getJmxValue(value, "gcInfo/duration", Long.class);
        // The memory paths name the G1 old generation pool; with another collector these lookups
        // return null and the memory part of the line is left out.
        Long memoryUsedBeforeGC = (Long) getJmxValue(value, "gcInfo/memoryUsageBeforeGc/G1 Old Gen/used", Long.class);
        Long memoryUsedAfterGC = (Long) getJmxValue(value, "gcInfo/memoryUsageAfterGc/G1 Old Gen/used", Long.class);

        StringBuilder logText = new StringBuilder();
        logText.append("Garbage collection took ").append(duration != null ? duration : "?").append("ms");
        logText.append(" (").append(gcName).append(", ").append(gcAction).append(", ").append(gcCause).append(")");
        // Memory is reported only when both values exist and differ; bytes are shown in whole MiB,
        // for example 314572800 gives 300M.
        if (memoryUsedBeforeGC != null && memoryUsedAfterGC != null && memoryUsedBeforeGC.longValue() != memoryUsedAfterGC.longValue()) {
          logText.append(": Old Generation ");
          logText.append(memoryUsedBeforeGC / 1024 / 1024).append("M --> ").append(memoryUsedAfterGC / 1024 / 1024).append("M");
        }

        gcLogger.debug(logText.toString());
      });
    };

    for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
      ((NotificationEmitter)gcBean).addNotificationListener(listener, null, null);
    }
  }

  protected final void installSwtLeakDetection(@Nullable ErrorReporter reporter) {
    // The inner property serves as the default of the outer one, and DebugFlags.updateCheckEnabled
    // is the final default when neither property is set.
    boolean crashOnError = SystemProperties.getBoolean("ui.assertionOnNonDisposedSwtResource",
                                                       SystemProperties.getBoolean("ui.detectLeaks",
                                                                                   DebugFlags.updateCheckEnabled));
    try {
      Resource.setNonDisposeHandler(t -> {
        // Without crashOnError or a reporter, leaks go silently to the bug reporter instead of
        // being logged and reported as errors.
        if (crashOnError && reporter != null) {
          Logger2 log = Log.getLogger("sc.swt");
          log.error("Non-disposed SWT resource", t);
          reporter.error("Non-disposed SWT resource", t);
        }
        else {
          BugReporter.getInstance().reportSilently(t);
        }
      });
    }
    catch (NoSuchMethodError e) {
      // old SWT
      Logger2 log = Log.getLogger("sc.swt");
      log.error("Old SWT used", e);
    }
  }

  protected final void loadJnaLibrary(@NotNull AppPaths paths, @NotNull Logger2 log) {
    // the JNA dispatch library is unpacked by us instead of by JNA
    System.setProperty("jna.nounpack", "true");

    // Resolves to a platform folder named by JNA's resource prefix, under nativeLibs.dir if
    // configured, otherwise under jna.tmp in the settings folder.
    Path jnaTmpDir = resolveNativeLibsDir(paths, "jna/" + Platform.RESOURCE_PREFIX);
    if (jnaTmpDir == null) {
      jnaTmpDir = paths.getSettingsPath().resolve("jna.tmp/" + Platform.RESOURCE_PREFIX);
    }

    // The library must be written before jna.boot.library.path points at its folder and before the
    // first JNA class loads it.
    extractJnaDispatch(jnaTmpDir, log);
    System.setProperty("jna.boot.library.path", PathUtils.getAbsolutePath(jnaTmpDir));
    if (Platform2.isWindows()) {
      try {
        // Touching Kernel32.INSTANCE forces JNA to load the dispatch library, so a broken
        // extraction appears here as UnsatisfiedLinkError and ends the process with status -1.
        if (Kernel32.INSTANCE == null) {
          throw new BugException();
        }
        // reset the process error mode
        Kernel32.INSTANCE.SetErrorMode(0);
      }
      catch (UnsatisfiedLinkError e) {
        log.error(e.getMessage(), e);
        System.err.println("JNA could not be initializied.");
        System.exit(-1);
      }
    }
  }

  protected final void configureNetworking(@NotNull LicenseStatus licenseStatus) {
    // Proxy detection defaults to on but respects an explicit java.net.useSystemProxies value
    // given by the user.
    if (!System.getProperties().containsKey("java.net.useSystemProxies")) {
      System.setProperty("java.net.useSystemProxies", "true");
    }

    if (SystemProperties.getBoolean("http.ssl.noVerify", false)) {
      TrustAllCertificates.install();
    }

    // The agent string joins GitUser.getAuthorName() and the license description with a slash.
    System.setProperty("http.agent", GitUser.getAuthorName() + "/" + licenseStatus.getDescription2());

    boolean useSystemCAs = new SystemCAsOption(this).setValue(isWindows);
    if (useSystemCAs) {
      if (Platform2.isWindows()) {
        // WINDOWS-ROOT makes the JDK read trusted roots from the Windows certificate store instead
        // of the bundled cacerts file.
        System.setProperty("javax.net.ssl.trustStoreType", "WINDOWS-ROOT");
      }
      else {
        Log.getLogger("sc.networking").warn("No system trust store availble for this operating system.");
      }
    }
  }


  protected final void checkJavaVersion(String minimumJavaVersion) {
    try {
      // Calling these management factories raises NoClassDefFoundError on runtimes without the
      // com.sun.management classes, which is taken as an unsupported runtime.
      ManagementFactory.getGarbageCollectorMXBeans();

      ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
      ManagementFactory.getRuntimeMXBean();
      ManagementFactory.getThreadMXBean();
    }
    catch (NoClassDefFoundError e) {
      System.err.println("Please use a Java Runtime Environment from Oracle, version " + minimumJavaVersion + " or newer.");
      System.exit(0);
    }

    // A runtime with the management classes but an older version than required also exits, with
    // status 0.
    if (!JavaVersion.isJavaVersionAtLeast(minimumJavaVersion)) {
      System.err.println("A Java version " + minimumJavaVersion + " or newer is required.");
      System.exit(0);
    }
  }

  protected void showStartupNotifications(NotificationService notificationService, Set<Path> corruptPaths) {
    if (corruptPaths.isEmpty()) {
      // With no corrupt settings, one notification of each severity is shown only when
      // debug.dummyNotifications is enabled.
      if (SystemProperties.getBoolean("debug.dummyNotifications", false)) {
        Notification2 error = new DebugErrorNotification(this, "debug-error", null,
                                                         "An error occurred js dfjs df jsdfj sdfjs dfsj df sdfsj f sdf lsfj ksdfk",
                                                         Severity.ERROR, null, true, notificationService);
        error.show();

        Notification2 warning = new DebugWarningNotification(this, "debug-warning", null, "Warning", Severity.WARNING, null, true, notificationService);
        warning.show();

        Notification2 info = new DebugInfoNotification(this, "debug-info", null, "Information", Severity.INFO, null, true, notificationService, notificationService);
        info.show();

        Notification2 infoClosing = new DebugAutoClosingInfoNotification(this, "debug-auto-closing-info", null, "Auto-closing Info", Severity.INFO, null, true, notificationService);
        infoClosing.setTimeout(3);
        infoClosing.show();
      }
    }
    else {
      // File names, not full paths, are sorted alphabetically so the notification lists them in a
      // fixed order.
      List<String> names = new ArrayList<>(corruptPaths.size());
      for (Path path : corruptPaths) {
        names.add(PathUtils.getName(path));
      }
      Collections.sort(names);

      String text = "Some settings could not be read.";
      // The id includes the current epoch second, so each start with corrupt settings yields a new
      // notification id.
      Notification2 settingsCorrupt = new SettingsCorruptNotification(this, "settings-corrupt-" + System.currentTimeMillis() / 1000, null, text, Severity.WARNING, null, true, notificationService, corruptPaths, names);
      settingsCorrupt.show();
    }
  }

  protected void showLocaleWarning(NotificationService notificationService) {
    if (!Platform2.isLinux()) return;

    String lc_all = System.getenv("LC_ALL");
    String lc_ctype = System.getenv("LC_CTYPE");
    String lang = System.getenv("LANG");
    String utf8Suffix = ".UTF-8";

    // With LC_ALL and LC_CTYPE unset, LANG decides: LANG=en_US.UTF-8 shows nothing, while LANG=C
    // shows a warning with the id lc_ctype-C.
    String shownLocale = lc_all;
    boolean isUtf8 = false;
    if (shownLocale == null) {
      shownLocale = lc_ctype;
      if (shownLocale != null) {
        // When LC_CTYPE is UTF-8 and LANG is set, LANG is shown and counted as UTF-8, so no
        // warning appears.
        if (lang != null && isUtf8Locale(shownLocale)) {
          shownLocale = lang;
          isUtf8 = true;
        }
      }
      else {
        shownLocale = lang;
        isUtf8 = isUtf8Locale(shownLocale);
      }
    }
    // No warning is shown when none of the three variables is set.
    if (shownLocale != null && !isUtf8) {

      Notification2 localeWarning = new LocaleWarningMessage(this, "lc_ctype-" + shownLocale, null, "Experience problems with non-US-ASCII file names?", Severity.WARNING, null, true, notificationService);
      localeWarning.show();
    }
  }

  protected void showLicenseNotification(ActivationManager activationManager, NotificationService service) {
    LicenseDetails license = activationManager.createLicenseView();

    Date maintenanceEnd = license.getMaintenanceEnd();
    // A maintenance end date takes priority; the support-period check runs only for professional
    // licenses that are not renewable and have no issue date.
    if (maintenanceEnd != null) {
      Notification2 licenseErrorNotification = new LicenseErrorMessage(this, "reRegisterLicense2311", null, "Please re-register your license file.", Severity.WARNING, null, true, service, maintenanceEnd);
      licenseErrorNotification.show();
    }
    else if (license.getType() == LicenseType.professional && !license.isRenewable() && license.getIssueDate() == null) {
      // The license's valid-from date serves as the end of the update period passed on.
      Date updateEnd = license.getValidFrom();
      showSupportNotification(updateEnd, activationManager.getLicenseEvents(), service);
    }
  }

  protected void showSupportNotification(@Nullable Date updateEnd, RegistrationLinks registrationLinks, NotificationService service) {
    if (updateEnd == null) return;

    long ms = System.currentTimeMillis() - updateEnd.getTime();
    // Notifies from 28 days before the end date onward; for example 10 days before, ms is about
    // -864,000,000, which exceeds -2,419,200,000, so the upcoming-expiry text appears.
    if (ms > -28L * 24 * 60 * 60 * 1000) {
      boolean isExpired = ms > 0;
      SimpleDateFormat shortFormat = new SimpleDateFormat("yy-MM-dd");

      SimpleDateFormat format1 = new SimpleDateFormat("yyyy");
      // The year is shown only when the end date falls in another calendar year than today.
      String formatPattern = Objects.equals(format1.format(updateEnd), format1.format(new Date())) ? "MMMM d" : "MMMM d yyyy";
      String updateEndText = new SimpleDateFormat(formatPattern, Locale.US).format(updateEnd);

      String text = isExpired ? "Your support period has expired on " + updateEndText + "." :
                               ("Your support period will expire on " + updateEndText + ".");
      String key = "supportExpired";
      // The id embeds the yy-MM-dd end date and the expired state, so a notification's id changes
      // when the date passes and the same date gives the same id on later starts.
      Notification2 supportExpiredNotification = new UpdateLicenseNotification(this, key, isExpired ? "support-expired-" + shortFormat.format(updateEnd) :
                                                                                                 "support-will-expire-" + shortFormat.format(updateEnd), null, text, Severity.INFO, null, true, service, isExpired, registrationLinks);
      supportExpiredNotification.show();
    }
  }

  protected void startDeadlockDetector(Display display, Logger2 log) {
    Thread deadlockDetector = new DeadlockWatchdog(this, "deadlock-detector", display, log);
    // As a daemon thread the watchdog never keeps the JVM alive after the UI exits.
    deadlockDetector.setDaemon(true);
    deadlockDetector.start();
  }

  protected final void checkAppTranslocation(AppPaths paths) {
    if (!Platform2.isMacOs()) return;

    Path macAppDir = paths.getMacAppDir();
    String appPath = macAppDir != null ? macAppDir.toString() : null;

    // on macOS, check for .dmg usage
    boolean appRunNotAllowed = appPath != null && appPath.startsWith("/private/var/folders/") && appPath.contains("/AppTranslocation/");
    if (appRunNotAllowed) {

      String shortTitle = GitUser.getAuthorEmail();

      String longMessage = GitUser.getAuthorEmail() + " should not be started from a .dmg file.";
      String details = "Please move the application bundle to your normal file system (usually /Applications) and start from there.";
      // The dialog blocks until closed; the display is then disposed and the process exits with
      // status 0.
      MessageDialogs.showWarningAndWait(null, shortTitle, longMessage, details, true, DisplayManager.getPlatformHelper().getRootScope());
      DisplayManager.disposeDisplay();
      System.exit(0);
    }
  }

  private void extractJnaDispatch(Path toPath, @NotNull Logger2 log) {
    // Locates the jar that holds JNA's Callback class, where the platform dispatch libraries are
    // bundled.
    Path jarPath = Assertions.requireNotNull(ClassUtils.locationPath(Callback.class));
    Pair<byte[], String> pair = findJnaDispatch(jarPath);
    Path libPath = toPath.resolve(pair.second);

    Path dirPath = libPath.getParent();
    try {
      Files.createDirectories(dirPath);
    }
    catch (IOException e) {
      log.fatal("Failed to create directory " + toPath);
      log.fatal("Ensure proper file system permissions and try again.");
      System.exit(-1);
    }

    // An identical existing file is kept, which avoids rewriting a library another running
    // instance may have loaded; a differing one is deleted and rewritten.
    if (Files.exists(libPath)) {
      byte[] oldBytes;
      try {
        oldBytes = Files.readAllBytes(libPath);
      }
      catch (IOException e) {
        log.fatal("Could not read " + libPath);
        log.fatal("Ensure that no other processes are blocking accessing to this file.");
        System.exit(-1);
        // System.exit does not return, but the throw lets the compiler know oldBytes is always
        // assigned after the catch.
        throw new Error(); // unreachable
      }
      if (Arrays.equals(oldBytes, pair.first)) return;
      if (!PathUtils.deleteFile(libPath)) {
        log.fatal("Could not write " + libPath);
        log.fatal("Delete it yourself and try again.");
        System.exit(-1);
      }
      log.info("File " + libPath + " different, needs to be rewritten");
    }

    try {
      Files.write(libPath, pair.first);
    }
    catch (IOException e) {
      log.fatal("Could not write " + libPath);
      log.fatal("Check for proper file system permissions and ensure that no other processes are blocking accessing to this file.");
      System.exit(-1);
    }
  }

  @NotNull
  @SneakyThrows
  private Pair<byte[], String> findJnaDispatch(@NotNull Path jarPath) {
    try (ZipFile jar = new ZipFile(jarPath.toFile())) {
      Iterator<? extends ZipEntry> iterator = jar.entries().asIterator();
      while (iterator.hasNext()) {
        ZipEntry entry = iterator.next();
        String name = entry.getName();
        // Only an entry whose parent folder equals JNA's resource prefix counts, for example
        // "com/sun/jna/linux-x86-64/libjnidispatch.so" on 64-bit x86 Linux, returning its bytes
        // and "libjnidispatch.so".
        if (name.contains("jnidispatch")) {
          List<String> names = StringUtils.split(name, "/", false);
          if (names.size() >= 2 && names.get(names.size() - 2).equals(Platform.RESOURCE_PREFIX)) {
            // The initial size of 600 KiB only presizes the buffer; larger entries still grow it.
            ByteArrayOutputStream content = new ByteArrayOutputStream(600 * 1024);
            FileUtils2.copyStream(jar.getInputStream(entry), content);
            return new Pair<>(content.toByteArray(), CollectionUtils.getLast(names));
          }
        }
      }
    }

    // Reached when no entry matches the current platform; @SneakyThrows lets this checked
    // exception leave without a throws clause.
    throw new IOException("No expected entry found in " + jarPath);
  }

  private static boolean isUtf8Locale(@Nullable String locale) {
    if (locale == null) return false;
    // Matching is case-sensitive and limited to these two suffixes, so "en_US.UTF-8" counts and
    // "en_US.utf-8" does not.
    return locale.endsWith(".utf8") || locale.endsWith(".UTF-8");
  }

  @Nullable
  private static Path resolveNativeLibsDir(AppPaths paths, String dirName) {
    String nativeLibsDir = SystemProperties.getString("nativeLibs.dir", null);
    if (nativeLibsDir == null) return null;

    // The configured folder plus dirName, for example "swt/" plus a platform tag; a relative
    // result is placed under the install dir, and the folder is created before it is returned.
    Path path = PathUtils.toPathStrict(nativeLibsDir).resolve(dirName);
    if (!path.isAbsolute()) {
      // relative to the app-home
      path = paths.getInstallDir().resolve(path);
    }

    PathUtils.createDirectoriesIfAbsent(path);
    return path;
  }

  @Nullable
  private static Path windowsHomeAsWslPath(@NotNull Logger2 log) {
    if (!Platform2.isWsl()) return null;

    try {
      // The /u switch makes cmd.exe write UTF-16LE, which is why the bytes are decoded with that
      // charset below.
      ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/u", "/c", "echo %APPDATA%");
      pb.redirectInput(ProcessBuilder.Redirect.PIPE);
      pb.redirectError(ProcessBuilder.Redirect.DISCARD);
      Process process = pb.start();
      process.waitFor();

      byte[] bytes = process.getInputStream().readAllBytes();

      // Assume no line break here
      String value = new String(bytes, StandardCharsets.UTF_16LE).trim();
      int colonIndex = value.indexOf(":");
      if (colonIndex < 0) return null;
      // Turns a drive path into a WSL mount path, for example "C:\Users\name\AppData\Roaming"
      // becomes "/mnt/c/Users/name/AppData/Roaming".
      String modifiedValue = "/mnt/" + value.substring(0, colonIndex).toLowerCase() + value.substring(colonIndex + 1).replace("\\", "/");

      Path wslPath = Path.of(modifiedValue);
      return wslPath;
    }
    catch (IOException | InterruptedException e) {
      log.error(e.getMessage());
      return null;
    }
  }

  @Nullable
  private static Object getJmxValue(Object value, String path, Class fragmentClass) {
    // The path is walked one slash-separated segment at a time; any missing key, wrong type or
    // null value yields null instead of an exception.
    if (!(value instanceof CompositeDataSupport)) return null;
    CompositeDataSupport v = (CompositeDataSupport) value;

    int index = path.indexOf('/');
    String fragmentPath = index > 0 ? path.substring(0, index) : path;

    if (!v.containsKey(fragmentPath)) return null;

    value = v.get(fragmentPath);
    if (value == null) return null;

    // leaf
    if (index <= 0) {
      return fragmentClass.isInstance(value) ? value : null;
    }

    path = path.substring(index + 1);

    if (value instanceof CompositeDataSupport) {
      return getJmxValue(value, path, fragmentClass);
    }
    else if (value instanceof TabularDataSupport) {
      // remaining path is "<key>/<sub path>"
      index = path.indexOf('/');
      String key = index > 0 ? path.substring(0, index) : path;
      String subPath = path.substring(index + 1);
      if (index <= 0) {
        return null;
      }

      // search the rows by key
      TabularDataSupport table = (TabularDataSupport) value;
      for (Object row : table.values()) {
        if (row instanceof CompositeDataSupport) {
          CompositeDataSupport rowComposite = (CompositeDataSupport) row;
          // Rows are scanned in order, and the first whose result has the requested class is
          // returned.
          if (key.equals(rowComposite.get("key"))) {
            value = rowComposite.get("value");
            Object result = getJmxValue(value, subPath, fragmentClass);
            if (fragmentClass.isInstance(result)) {
              return result;
            }
          }
        }
      }

      return null;
    }
    else {
      return null;
    }
  }

  @Nullable
  private static Properties loadThemeWithParents(String themeName1, Logger2 log, Set<String> loadedThemes) {
    Properties theme = loadThemeFile(themeName1, log, loadedThemes);
    if (theme == null) return null;

    // Only the direct parent is merged; parent entries fill keys the child lacks, so the child's
    // values take priority.
    String parentThemeName = theme.getProperty("extends");
    if (parentThemeName != null) {
      // loadedThemes only records names loaded from absolute files, so only those names are
      // recognized as already loaded here.
      if (loadedThemes.contains(parentThemeName)) {
        log.error("Cyclic dependency ignored: " + parentThemeName);
      }
      else {
        Properties parentTheme = loadThemeFile(parentThemeName, log, loadedThemes);
        if (parentTheme != null) {
          for (Map.Entry<Object, Object> entry : parentTheme.entrySet()) {
            theme.computeIfAbsent(entry.getKey(), key -> entry.getValue());
          }
        }
      }

      // The extends key is dropped after the merge, so callers never see it among the theme
      // properties.
      theme.remove("extends");
    }


    return theme;
  }

  @Nullable
  private static Properties loadThemeFile(String themeName, Logger2 log, Set<String> loadedThemes) {
    Properties properties = new Properties();

    Path themePath = PathUtils.toPathOrNull(themeName);
    // An existing absolute file is read from disk; any other name is looked up as a classpath
    // resource with a leading slash.
    if (themePath != null && themePath.isAbsolute() && Files.isRegularFile(themePath)) {
      if (!loadProperties(themePath, properties, log)) return null;
      loadedThemes.add(themeName);
    }
    else {
      try (InputStream resource = ClassUtils.openResource("/" + themeName)) {
        properties.load(resource);
      }
      catch (IOException e) {
        log.error("Error loading theme resource " + themeName, e);
        return null;
      }
    }
    return properties;
  }

  private static void loadPatchTheme(boolean dark, AppPaths paths, ThemeColors theme, Logger2 log) {
    String fileName = dark ? "dark-patch.theme" : "light-patch.theme";
    Path path = paths.getSettingsPath().resolve(fileName);
    try {
      // Ensures the patch file exists; a newly created empty file contributes no entries, and a
      // creation failure is only logged.
      Files.createFile(path);
    }
    catch (FileAlreadyExistsException e) {
      // ignore: file already exists
    }
    catch (IOException e) {
      log.error("Failed to create file " + path, e);
    }

    Properties properties = new Properties();
    // The result is ignored, so an unreadable patch file leaves the theme as it was.
    loadProperties(path, properties, log);

    theme.loadProperties(properties);
  }

  private static boolean loadProperties(Path themePath, Properties properties, Logger2 log) {
    try {
      try (InputStream input = Files.newInputStream(themePath)) {
        properties.load(input);
        log.info("Loaded " + properties.size() + " entries from theme file " + themePath);
        return true;
      }
    }
    catch (IOException | IllegalArgumentException e) {
      log.error("Error loading theme file " + themePath, e);
      return false;
    }
  }

  static String dumpThreads() {
    StringBuilder dump = new StringBuilder(10000);
    dump.append("Thread-dump:\n");

    Map<Thread, StackTraceElement[]> traceMap = Thread.getAllStackTraces();
    // Threads are ordered by name so that dumps of separate runs line up; compareNullable handles
    // a null name.
    List<Thread> sortedThreads = CollectionUtils.sortedCopy(traceMap.keySet(), (t1, t2) -> Comparators.compareNullable(t1.getName(), t2.getName()));
    for (Thread thread : sortedThreads) {
      StackTraceElement[] stack = traceMap.get(thread);
      // Threads without stack frames are left out of the dump completely, including their names.
      if (stack.length == 0) continue; // skip threads without stack frames

      dump.append(thread.getName()).append(":\n");
      appendStackTrace(stack, dump);
    }
    return dump.toString();
  }

  private static void appendStackTrace(StackTraceElement[] stack, StringBuilder dump) {
    for (StackTraceElement frame : stack) {
      dump.append("\t").append(frame.toString()).append("\n");
    }
  }

  private static void setCocoaTheme(boolean dark, Display display, Logger2 log) {
    try {
      // calls the Cocoa OS.setTheme(boolean) reflectively
      Class<?> c = display.getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.OS");
      Method setTheme = c.getDeclaredMethod("setTheme", boolean.class);
      setTheme.invoke(null, dark);
    }
    catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      // Any reflective failure, such as a Cocoa build without this method, is only logged, and
      // theming goes on.
      log.error(e);
    }
  }

  private static boolean readOsField(Path path, String key, Logger2 log, ObjectHolder distribDescription) {
    try {
      Map<String, String> entries = readKeyValueFile(path, log);
      String value = entries.get(key);
      if (value == null) return false;
      // The found value is stored in the holder, and the true result tells readOsDescription to
      // stop searching.
      distribDescription.swapValue(value);
      return true;
    }
    catch (NoSuchFileException e) {
      log.info("File " + path + " not found.");
    }
    catch (IOException e) {
      log.warn("Error reading " + path, e);
    }
    return false;
  }

  private static Map<String, String> readKeyValueFile(Path path, Logger2 log) throws IOException {
    Map<String, String> entries = new HashMap<>();

    try (BufferedReader br = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
      for (String line = br.readLine(); line != null; line = br.readLine()) {
        // Splitting at most once keeps '=' inside values, for example "A=b=c" gives key A and
        // value "b=c".
        String[] kv = line.split("=", 2);
        // Lines without '=', such as blank or comment lines, are logged and skipped and never end
        // the read.
        if (kv.length != 2) {
          log.warn("In file '" + path + "' following unexpected line is ignored: " + line);
          continue;
        }

        String key = kv[0].trim();
        if (key.isEmpty()) {
          log.warn("In file '" + path + "' following unexpected line is ignored: " + line);
          continue;
        }

        String value = StringUtils.unwrapChar(kv[1].trim(), '"');
        // A repeated key keeps the value of its last line.
        entries.put(key, value);
      }
    }

    return entries;
  }
}
