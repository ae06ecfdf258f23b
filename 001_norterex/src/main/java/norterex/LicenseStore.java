/*
 * Locates, copies and loads a signed license file. The target file lives in a directory supplied
 * later through setTargetDirectory, while the default path comes from a system property or the
 * constructor's directory. fetchLicense checks a signature over data read from an opener and
 * builds a SignedLicense once the required fields are present.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseStore {

  public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

  private final Path directory;
  private final String fileName;
  private Path targetDirectory;

  public LicenseStore(@NotNull Path directory, @NotNull String fileName) {
    this.directory = directory;
    this.fileName = fileName;
  }

  protected final void copyFrom(@NotNull Path source) throws IOException {
    Path target = getTargetFile();
    // Copying a file onto itself is refused with an IOException before FileUtils2 is called.
    if (source.equals(target)) {
      throw new IOException("Can't copy a file to itself.");
    }
    FileUtils2.copyFileTo(source, target);
  }

  public final Path getTargetDirectory() {
    return targetDirectory;
  }

  public final void setTargetDirectory(final Path targetDirectory) {
    this.targetDirectory = targetDirectory;
  }

  public final Path getTargetFile() {
    // setTargetDirectory must have been called first; both target-path getters enforce this.
    Assertions.requireNotNull(targetDirectory);

    return targetDirectory.resolve(fileName);
  }

  public final Path getDerivedTargetFile() {
    Assertions.requireNotNull(targetDirectory);

    // The name comes from LicenseKeys.toExpiredKey, so this file sits in the same directory as the
    // target file under a different name.
    return targetDirectory.resolve(LicenseKeys.toExpiredKey(fileName));
  }

  /**
   * Returns the path given by the "license.defaultPath" setting, or otherwise
   * the file with this store's file name in the default directory.
   *
   * @see #getTargetFile()
   */
  @NotNull
  protected final Path getDefaultPath() {
    // The property is read on each call; when PathUtils.toPathOrNull yields null, the
    // constructor's directory and file name are used instead.
    String customLocation = SystemProperties.getString("license.defaultPath", (String) null);
    Path path = PathUtils.toPathOrNull(customLocation);
    if (path == null) {
      path = directory.resolve(fileName);
    }
    return path;
  }

  @NotNull
  public final SignedLicense fetchLicense(final InputStreamOpener source, final String pkNumber, final String pkAlternateString, final boolean useAlternateParams, @Nullable LicenseType licenseType)
          throws IOException, ConfigException {
    // Only null, nonCommercial and hobby are accepted as license types.
    Assertions.assertTrue(licenseType == null || licenseType == LicenseType.nonCommercial || licenseType == LicenseType.hobby);
    // Both key strings are parsed into encoded numbers; the verifier returns the signed settings
    // together with the raw bytes.
    final Pair<Settings2, byte[]> pair = new SignatureVerifier(
            EncodedNumber.parse(pkNumber),
            EncodedNumber.parse(pkAlternateString),
            useAlternateParams).readSignedContent(source);

    final LicenseInfo2 licenseInfo = LicenseInfo2.parse(pair.first, licenseType);
    // A license lacking a name or a first email is rejected.
    if (licenseInfo.getName() == null || licenseInfo.getFirstEmail() == null) {
      throw new ConfigException();
    }
    // Only nonCommercial requires a kind of non-commercial, foundation or hobby; hobby and null
    // skip this check.
    if (licenseType == LicenseType.nonCommercial) {
      final String kind = licenseInfo.getKind();
      if (kind == null || (!kind.equals("non-commercial") && !kind.equals("foundation") && !kind.equals("hobby"))) {
        throw new ConfigException();
      }
    }

    return SignedLicense.create(licenseInfo, pair.second);
  }
}
