/*
 * Locates an application's install, configuration and update directories for each operating system
 * and reads its build information and stored version numbers. It also resolves an update control
 * file and a repository directory into a configuration name and a list of jar paths. Version
 * bookkeeping uses a 'current' file with a 'current.bak' fallback, and checksums and hashes use
 * SHA digests. Directory lookups start from the location this class was loaded from, unless the
 * smartboot.classSource or smartboot.sourceDirectory system properties override it.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BootloaderHelper
{
  /**
   * Read once when the class loads; debugLog prints only when this is true.
   */
  private static final boolean debug = Boolean.getBoolean("smartboot.debug");

  /**
   * On macOS the jars sit inside the application bundle, and elsewhere in a lib directory below
   * the root. The two jar paths below are relative to this directory.
   */
  private static final FsPath libDir = Platform2.isMacOs() ? FsPath.fromPath("/Contents/Resources/Java") : FsPath.fromPath("lib");
  private static final FsPath bootloaderJar = libDir.resolveString("bootloader.jar");
  private static final FsPath bootloaderConfigJar = libDir.resolveString("bootloader-config.jar");

  /**
   * getAdditionalJars substitutes the toolkit name for the current operating system wherever $G
   * appears in an additional jar name.
   */
  private static final Map swtPlatformNames = new HashMap();
  static {
    swtPlatformNames.put(OperatingSystem.WIN32, "win32");
    swtPlatformNames.put(OperatingSystem.MACOSX, "cocoa");
    swtPlatformNames.put(OperatingSystem.LINUX, "gtk");
    swtPlatformNames.put(OperatingSystem.SOLARIS, "gtk");
    swtPlatformNames.put(OperatingSystem.FREEBSD, "gtk");
  }

  /**
   * Any exception raised while opening or parsing the resource is rethrown as a BugException, so
   * callers do not have to handle checked exceptions.
   */
  public static BuildInfo loadBuildInfo(String resource)
  {
    try {
      return parseBuildInfo(Assertions.requireNotNull(norterex.BootloaderHelper.class.getResourceAsStream(resource)));
    }
    catch (Exception ex) {
      throw new BugException(ex);
    }
  }

  /**
   * On Windows the result is APPDATA/vendor/product, on macOS ~/Library/Preferences/product, and
   * elsewhere XDG_CONFIG_HOME or ~/.config followed by the lower-cased product name. Whenever none
   * of these applies, it falls back to ~/.product in lower case.
   */
  @NotNull
  public static Path getUserConfigDir(String productName, String vendorName)
  {
    // FIXME don't use SystemProperties in here
    Path userConfigDir = null;
    if (Platform2.isWindows()) {
      Path appData = PathUtils.toPathOrNull(System.getenv("APPDATA"));
      userConfigDir = resolveConfigDir(appData, productName, vendorName);

    }
    else if (Platform2.isMacOs()) {
      userConfigDir = PathUtils.toPathFromParts(SystemProperties.userHome, "Library/Preferences/" + productName);
    }
    else {
      String xdg = System.getenv("XDG_CONFIG_HOME");
      if (xdg != null) {
        Path p = PathUtils.toPathOrNull(xdg);
        // If XDG_CONFIG_HOME is set but is relative or does not exist, the code does not try
        // ~/.config. The result stays null, and the dot-directory fallback below is used.
        if (p != null && p.isAbsolute() && Files.isDirectory(p)) {
          userConfigDir = p.resolve(productName.toLowerCase());
        }
      }
      else {
        userConfigDir = Paths.get(SystemProperties.userHome, ".config").resolve(productName.toLowerCase());
      }
    }

    if (userConfigDir == null) {
      userConfigDir = PathUtils.toPathFromParts(SystemProperties.userHome, "." + productName.toLowerCase());
    }
    return userConfigDir;
  }

  /**
   * Returns null unless appData is an existing absolute directory. If the product and vendor names
   * match ignoring case, only the product name is appended, and an empty vendor also gives just
   * the product name. Otherwise vendor "Vx" and product "Tool" give appData/Vx/Tool.
   */
  @Nullable
  public static Path resolveConfigDir(@Nullable Path appData, @NotNull String productName, @NotNull String vendorName)
  {
    if (appData != null && appData.isAbsolute() && Files.isDirectory(appData)) {
      String name = Objects.equals(productName.toLowerCase(), vendorName.toLowerCase()) ? productName : vendorName + (StringUtils.isBlank(vendorName) ? "" : "/") + productName;
      return appData.resolve(name);
    }
    return null;
  }

  /**
   * Returns the path that matches the given name in the update sources.
   *
   * @param productName product for which to get the update sources
   * @param name the path within the update sources
   * @return the path in the update sources
   */
  public static Path resolveInUpdates(String productName, String vendorName, String name)
  {
    return getUpdatesDir(productName, vendorName).resolve(name);
  }

  public static Path getRepoDir(String productName, String vendorName)
  {
    return getUpdatesDir(productName, vendorName).resolve("repo");
  }

  public static Path getCurrentDir(Path installDir)
  {
    return installDir.resolve("current");
  }

  /**
   * readCurrentVersion restores the version from this fallback file when 'current' cannot be used.
   */
  public static Path getBackupDir(Path installDir)
  {
    return installDir.resolve("current.bak");
  }

  /**
   * Reads the number from 'current'. If that file is missing, unreadable or not numeric and
   * 'current.bak' exists, the backup is read and then renamed to 'current', so the backup is used
   * up. Returns null when neither file exists. If 'current' fails and there is no backup, the read
   * error is rethrown.
   */
  @Nullable
  public static Integer readCurrentVersion(Path baseDir) throws IOException
  {
    Path currentDir = getCurrentDir(baseDir);
    Path backupDir = getBackupDir(baseDir);
    if (Files.isRegularFile(currentDir)) {
      try {
        return readVersionNumber(currentDir);
      }
      catch (IOException ex) {
        if (!Files.isRegularFile(backupDir)) throw ex;
      }
    }
    if (Files.isRegularFile(backupDir)) {
      int versionNumber = readVersionNumber(backupDir);
      // Removes any unreadable 'current' before the backup takes its name.
      Files.deleteIfExists(currentDir);
      FileOperations.renameWithRetry(backupDir, currentDir);
      return versionNumber;
    }
    else {
      return null;
    }
  }

  /**
   * Feeds the UTF-8 bytes of each non-empty path into one SHA digest, in list order. Empty strings
   * are skipped and leave the result unchanged. The list must hold only Strings.
   */
  public static EncodedNumber computeHash(List paths) throws IOException
  {
    MessageDigest digest = createDigest();
    for(Iterator i = paths.iterator(); i.hasNext();) {
      final String path = (String) i.next();
      if (!path.isEmpty()) {
        digest.update(path.getBytes(StandardCharsets.UTF_8));
      }
    }
    byte[] bytes = digest.digest();
    // Clears the top bit and sets the next bit of the first byte, so that byte always lies between
    // 0x40 and 0x7F. For example, 0xFF becomes 0x7F and 0x00 becomes 0x40.
    bytes[0] &= 0x7f;
    bytes[0] |= 0x40;
    return EncodedNumber.fromBytes(bytes);
  }

  /**
   * For a symbolic link, the checksum covers the link's target path text and not the contents of
   * the file it points to. A missing path or other non-regular file gets the empty-input result
   * from digestStream.
   */
  public static String computeChecksum(Path filePath) throws IOException
  {
    // Checked before isRegularFile because that test follows links and would read the contents of
    // the target file.
    if (Files.isSymbolicLink(filePath)) {
      Path linkTarget = Files.readSymbolicLink(filePath);
      return digestStream(new ByteArrayInputStream(linkTarget.toString().getBytes(StandardCharsets.UTF_8)));
    }
    else if (Files.isRegularFile(filePath)) {
      // FIXME use FileChannel for lock duration issues?
      try (InputStream in = Files.newInputStream(filePath)) {
        return digestStream(in);
      }
    } else {
      return digestStream(new ByteArrayInputStream(new byte[0]));
    }
  }

  /**
   * Writes the number and a line separator, which is the format readVersionNumber parses from the
   * first line.
   */
  public static void writeVersion(Path controlFile, int version) throws IOException
  {
    try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(controlFile))) {
      out.println(version);
    }
  }

  /**
   * On macOS the app root is expected to end with the parent of libDir, and the install root lies
   * two levels above it. For example, if that parent is /Contents/Resources, then
   * .../X.app/Contents/Resources gives .../X.app. Any other macOS layout logs a warning and
   * returns the app root unchanged.
   */
  @NotNull
  public static Path getInstallRoot()
  {
    Path path = getAppRoot();
    if (Platform2.isMacOs()) {
      String s = PathUtils.getAbsolutePath(path);
      if (s.endsWith(BootloaderHelper.libDir.requireParent().getPathString())) {
        Path parentDir = path.getParent();

        Path result = parentDir.getParent();
        return result;
      }
      Log.getLogger("bootloader").warn("Strange installation root '" + path + "'");
      return path;
    }
    else {
      return path;
    }
  }

  /**
   * Returns the root directory of the application. Usually you'll want to use getInstallRoot instead of this
   * method.
   *
   * @return the root directory of the app
   */
  @NotNull
  public static Path getAppRoot()
  {
    // Three layouts are recognised. For a jar, the result is its directory, or the level above it
    // when that directory is named lib (Java on macOS). For a build directory ending in
    // production/q-bootloader, the result is three levels up and must contain src. For any other
    // class source, the result is five levels up.
    Path source = getClassSource();
    // the class source is either a jar file in the lib directory or a development build output directory
    Path baseDir;
    if (Files.isRegularFile(source)) {
      Path classSourceDir = source.getParent();
      if (classSourceDir == null) throw new InternalError("Can't determine parent file.");
      if (Platform2.isMacOs()) {
        if ("Java".equalsIgnoreCase(PathUtils.getName(classSourceDir))) {
          baseDir = classSourceDir.getParent();
        } else {
          return classSourceDir;
        }
      }
      else {
        if ("lib".equalsIgnoreCase(PathUtils.getName(classSourceDir))) {
          baseDir = classSourceDir.getParent();
        } else {
          return classSourceDir;
        }
      }
    }
    else if (PathUtils.getAbsolutePath(source).replace(File.separatorChar, '/').endsWith("production/q-bootloader")) {
      Path parent = source.getParent();
      baseDir = parent != null ? parent.getParent() : null;
      baseDir = baseDir != null ? baseDir.getParent() : null;
      Assertions.assertTrue(Files.isDirectory(baseDir.resolve("src")));
    }
    else {
      Path p0 = source.getParent();
      if (p0 != null) p0 = p0.getParent();
      if (p0 != null) p0 = p0.getParent();
      if (p0 != null) p0 = p0.getParent();
      if (p0 != null) p0 = p0.getParent();
      baseDir = p0;
    }

    // Reached when the class source has too few parent levels for the layout chosen above.
    if (baseDir == null) throw new InternalError("Can't determine appRoot; source=" + source);
    return baseDir;
  }

  public static Path getControlFile(Path installDir, int number)
  {
    return installDir.resolve("control-" + number);
  }

  /**
   * The smartboot.sourceDirectory property takes priority and is resolved against the app root
   * when it is not absolute. Otherwise 'updates' lives under ~/Library/Application Support/product
   * on macOS. On Linux it lives under the lower-cased product in the data home, provided that is
   * an existing absolute directory. In every other case it lives in the user configuration
   * directory.
   */
  public static Path getUpdatesDir(final String productName, final String vendorName)
  {
    String repoDir = System.getProperty("smartboot.sourceDirectory");
    Path updateDir;
    if (repoDir != null) {
      updateDir = Paths.get(repoDir);
      if (!updateDir.isAbsolute()) {
        updateDir = getAppRoot().resolve(repoDir);
      }
    }
    else {
      Path home = null;
      if (Platform2.isMacOs()) {
        home = PathUtils.toPathFromParts(SystemProperties.userHome, "Library/Application Support/" + productName);
      }
      else if (Platform2.isLinux()) {
        home = SystemProperties.getDataHome();
        if (!home.isAbsolute() || !Files.isDirectory(home)) home = null;
        if (home != null) {
          home = home.resolve(productName.toLowerCase());
        }
      }
      if (home == null) {
        home = getUserConfigDir(productName, vendorName);
      }
      updateDir = home.resolve("updates");
    }
    return updateDir;
  }

  /**
   * Reads the manifest from the control file, finds the config jar through it and reads that jar's
   * bootloader/config resource. The resource's first line is the configuration name, and each
   * later line names a jar beside the config jar. Those jars and any additional jars are each
   * mapped through the manifest to a file in repoDir, and any unresolvable entry stops the call
   * with a CodedIOException. Returns the name and the list of paths as a Pair.
   */
  public static Pair readConfiguration(Path controlFile, Path repoDir, Properties bootProperties) throws IOException
  {
    UpdateManifest manifest;
    try (InputStream ctlIn = Files.newInputStream(controlFile)) {
      manifest = UpdateManifest.read(ctlIn);
    }

    Logger2 LOGGER = Log.getLogger("bootloader");

    LOGGER.debug("readConfigurationFromControlFile: controlFile=" + controlFile + ",repoRoot=" + repoDir + ",bootProperties=" + bootProperties);
    Path configJar = resolveControlEntry(bootloaderConfigJar, controlFile, manifest, repoDir);
    LOGGER.debug("configFile=" + configJar);

    // FIXME use getResource(java.net.URL, String) ???
    final URL resourceLocation = new URLClassLoader(new URL[] {configJar.toUri().toURL()}, new NoResourceClassLoader()).findResource("bootloader/config");
    if (resourceLocation == null) throw new IOException("Could not find bootloader/config in " + configJar);

    LOGGER.debug("resource=" + resourceLocation);

    try (InputStream in = resourceLocation.openStream();
    	BufferedReader rdr = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
    {
      String configName = rdr.readLine();
      List jarsCp = new ArrayList();
      for(String line = rdr.readLine(); line != null; line = rdr.readLine()) {
        // Each listed name is looked up in the manifest as a sibling of the config jar entry, in
        // file order.
        jarsCp.add(resolveControlEntry(bootloaderConfigJar.sibling(line), controlFile, manifest, repoDir));
      }
      for (final String additionalJar : (List<String>) getAdditionalJars(bootProperties)) {
        jarsCp.add(resolveControlEntry(bootloaderConfigJar.sibling(additionalJar), controlFile, manifest, repoDir));
      }
      return new Pair(configName, jarsCp);
    }
  }

  /**
   * Reads the bootloader/build resource from the bootloader jar under baseDir. In non-release
   * builds, if that resource is not found, several build files in the source tree are tried in
   * order and the first that exists is used. A ParseException from the date is rethrown as an
   * IOException without its details.
   */
  public static BuildInfo readBuildInfo(Path baseDir) throws IOException
  {
    Path bootloaderJuar = FsPath.resolveInto(baseDir, bootloaderJar);
    // Resource lookup consults the system class loader before the bootloader jar.
    InputStream in = new URLClassLoader(new URL[]{bootloaderJuar.toUri().toURL()}, ClassLoader.getSystemClassLoader()).getResourceAsStream("bootloader/build");
    if (!DebugFlags.isRelease()) {
      if (in == null) {
        try {
          in = Files.newInputStream(baseDir.resolve("src/main/resources/norterex/build"));
        }
        catch (NoSuchFileException e) {
          // ignore
        }
      }
      if (in == null) {
        try {
          in = Files.newInputStream(baseDir.resolve("src/main/resources/smartsynchronize/build"));
        }
        catch (NoSuchFileException e) {
          // ignore
        }
      }
      if (in == null) {
        try {
          in = Files.newInputStream(baseDir.resolve("src/app/resources/deepgit/build"));
        }
        catch (NoSuchFileException e) {
          // ignore
        }
      }
      if (in == null) {
        try {
          in = Files.newInputStream(baseDir.resolve("src/deepgit/resources/deepgit/build"));
        }
        catch (NoSuchFileException e) {
          // ignore
        }
      }
      if (in == null) {
        try {
          in = Files.newInputStream(baseDir.resolve("src/main/resources/smartsvn/build"));
        }
        catch (NoSuchFileException e) {
          // ignore
        }
      }
    }
    if (in == null) {
      throw new IOException("Could not find build properties for '" + baseDir + "'.");
    }
    try {
      return parseBuildInfo(in);
    }
    catch (ParseException ex) {
      throw new IOException("Could not parse build-properties for '" + baseDir + "'.");
    }
    finally {
      in.close();
    }
  }

  public static void debugLog(final String msg)
  {
    if (!debug) return;
    System.out.println(msg);
  }

  /**
   * Returns empty properties when the resource is absent. A read error is ignored, and whatever
   * was loaded before the error is kept.
   */
  public static Properties loadBootProperties()
  {
    Properties result = new Properties();
    try {
      InputStream in = norterex.BootloaderHelper.class.getResourceAsStream("/bootloader/properties");
      if (in != null) result.load(in);
    } catch (IOException ex) {
    }
    return result;
  }

  /**
   * Debug builds always report true. Otherwise the checksums file must exist under the install
   * root, and on macOS a file of the same name directly in the install root also counts.
   */
  public static boolean hasChecksums()
  {
    if (DebugFlags.isDebugBuild) return true;
    Path installRoot = getInstallRoot();
    Path checksumsFile = getChecksumsFile(installRoot);
    if (Files.isRegularFile(checksumsFile)) return true;
    if (Platform2.isMacOs()) {
      return Files.isRegularFile(installRoot.resolve(PathUtils.getName(checksumsFile)));
    }
    return false;
  }

  /**
   * On macOS the file sits inside the bundle, at installRoot/Contents/Resources/checksums.
   */
  public static Path getChecksumsFile(@NotNull Path installRoot)
  {
    String filename = "checksums";
    if (Platform2.isMacOs()) {
      filename = "Contents/Resources/" + filename;
    }
    return installRoot.resolve(filename);
  }

  /**
   * The name "SHA" selects SHA-1, which gives 20-byte digests. Lookup failures become IOException
   * so callers deal with a single exception type.
   */
  private static MessageDigest createDigest() throws IOException
  {
    try {
      return MessageDigest.getInstance("SHA");
    }
    catch (NoSuchAlgorithmException ex) {
      throw new IOException(ex.getMessage());
    }
    catch (InternalError ex) {
      throw new IOException(ex.getMessage());
    }
  }

  /**
   * Parses the first line as a decimal integer. A non-numeric line, or an empty file, becomes an
   * IOException, which lets readCurrentVersion fall back to the backup.
   */
  private static int readVersionNumber(Path file) throws IOException
  {
    try {
      try (BufferedReader cver = Files.newBufferedReader(file)) {
        return Integer.parseInt(cver.readLine());
      }
    }
    catch (NumberFormatException ex) {
      throw new IOException(ex);
    }
  }

  /**
   * Reads the stream in 64 KiB blocks until read reports the end, then returns the hash as hex
   * digits with no separator.
   */
  private static String digestStream(InputStream in) throws IOException
  {
    MessageDigest digest = createDigest();
    BufferedInputStream bin = new BufferedInputStream(in);
    byte[] buffer = new byte[65536];
    int totalLength = 0;
    int len = bin.read(buffer);
    while (len > 0) {
      totalLength += len;
      digest.update(buffer, 0, len);
      len = bin.read(buffer);
    }
    // Input with no bytes gives twenty zero bytes in place of a computed digest.
    byte[] hash = totalLength > 0 ? digest.digest() : new byte[20];
    return StringUtils.toHexWithSeparator(hash, false, "");
  }

  /**
   * Expects a decimal buildNumber and a buildDate in yyyy-MM-dd format, with displayVersion
   * optional. The stream passed in is closed when parsing finishes.
   */
  private static BuildInfo parseBuildInfo(InputStream in) throws IOException, ParseException
  {
    try (InputStream closeIn = in) {
      Properties build = new Properties();
      build.load(in);

      Integer buildNumber = Integer.parseInt(build.getProperty("buildNumber"));
      if (buildNumber <= 0) buildNumber = null;
      Date buildDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(build.getProperty("buildDate"));
      String displayVersion = build.getProperty("displayVersion");

      // FIXME use identifying channel etc.

      return new BuildInfo(buildNumber, buildDate, displayVersion);
    }
  }

  /**
   * The system property overrides the boot properties. Its value is split at commas, and in each
   * name $P becomes the current platform tag and $G the toolkit name. For example, 'swt-$G.jar' on
   * Linux becomes 'swt-gtk.jar'.
   */
  private static List getAdditionalJars(Properties bootProperties)
  {
    String prop = System.getProperty("smartboot.additionalJars");
    List result = new ArrayList();
    if (prop == null) prop = bootProperties.getProperty("smartboot.additionalJars");
    if (prop != null) {
      debugLog("smartboot.additionalJars: " + prop);
      List additionalJars = StringUtils.split(prop, ",", false);
      for(Iterator i = additionalJars.iterator(); i.hasNext(); ) {
        String additionalJar = (String) i.next();
        OperatingSystem os = OperatingSystem.current;
        String jarName = additionalJar;
        jarName = jarName.replace("$P", os.getPlatformTag());
        jarName = jarName.replace("$G", (String) swtPlatformNames.get(os));
        result.add(jarName);
      }
    }
    return result;
  }

  /**
   * When the smartboot.classSource property is set, it replaces the real code location as the
   * starting point for getAppRoot.
   */
  @NotNull
  private static Path getClassSource()
  {
    final String source = System.getProperty("smartboot.classSource");
    if (source != null) {
      Path classPath = Paths.get(source);
      return classPath;
    }
    else {
      Path path = getCodeLocation();
      return path;
    }
  }

  /**
   * Only a file: URL is accepted. Any other protocol, or a URL that cannot be turned into a path,
   * ends in a BugException.
   */
  private static Path getCodeLocation()
  {
    URL location = norterex.BootloaderHelper.class.getProtectionDomain().getCodeSource().getLocation();
    try {
      if (!Objects.equals(location.getProtocol(), "file")) throw new BugException();
      return Paths.get(location.toURI());
    }
    catch (URISyntaxException | IllegalArgumentException ex) {
      throw new BugException(ex);
    }
  }

  /**
   * Maps a manifest entry to its file in the repository. It fails with a CodedIOException if the
   * entry is absent, has no repository name, or points to a file that does not exist. In the first
   * and third cases the second message gives only a name or relative path where the first gives
   * the full path.
   */
  private static Path resolveControlEntry(FsPath entry, Path controlFile, UpdateManifest manifest, Path repoDir) throws CodedIOException
  {
    UpdateFile file = manifest.getFile(entry);
    if (file == null) {
      throw new CodedIOException("Control file '" + controlFile + "' does not contain entry '" + entry.toRelativeString() + "'.", "Control file '" + PathUtils.getName(controlFile) + "' does not contain entry '" + entry.toRelativeString() + "'.");
    }
    String repoRelativePath = file.getRepoFileName();
    if (repoRelativePath == null) {
      throw new CodedIOException("Control file entry for '" + entry + "' does not have a repository name assigned.", "Control file entry for '" + entry + "' does not have a repository name assigned.");
    }
    Path jarPath = repoDir.resolve(repoRelativePath);
    if (!Files.isRegularFile(jarPath)) {
      throw new CodedIOException("Repository at '" + repoDir + "' does not contain file '" + jarPath + "'", "Repository does not contain file '" + repoRelativePath + "'");
    }
    return jarPath;
  }
}
