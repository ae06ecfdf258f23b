/*
 * Inspects file system entries through java.nio, reading each entry's own attributes without
 * following symbolic links. It classifies entries by kind, and it reads and sets the owner-execute
 * permission only on platforms that Platform2 reports as POSIX. Most I/O failures are wrapped in
 * GitException. The methods are independent and share only the logger and the POSIX flag.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;

import org.jetbrains.annotations.NotNull;

public class FileSystemUtil {
  private static final Logger2 LOG = Log.getLogger("norterex.fileutil");

  /**
   * Fixed once at class load; on any other platform isExecutable and setExecutable return false
   * without touching the file.
   */
  private static final boolean POSIX_SUPPORTED = Platform2.isLinux() || Platform2.isBsd() || Platform2.isMacOs() || Platform2.isSolaris();

  public static boolean isPosixSupported() {
    return POSIX_SUPPORTED;
  }

  /**
   * Returns the kind of the file, returns {@link FileKind#NONE} if nothing exists at the path.
   * <p>
   * Differs from {@link Files#isRegularFile(Path, LinkOption...)}, because it allows distinguishing the {@code NONE} state.
   */
  public static FileKind detectKind(Path file) throws GitException {
    // Logging comes before the null check, so a null path is also traced and then reported as
    // UNKNOWN.
    if (LOG.isTraceEnabled()) {
      LOG.trace("Detecting file type for " + file);
    }
    if (file == null) {
      return FileKind.UNKNOWN;
    }
    try {
      // Reading the entry itself with NOFOLLOW_LINKS makes a link report as SYMLINK rather than as
      // its target; a missing entry throws NoSuchFileException, which becomes NONE below.
      var attr = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
      if (attr.isSymbolicLink()) {
        return FileKind.SYMLINK;
      }
      else if (attr.isDirectory()) {
        return FileKind.DIR;
      }
      else if (attr.isRegularFile()) {
        return FileKind.FILE;
      }
      else {
        // Anything that is neither a link, a directory nor a regular file, such as a device or a
        // pipe, counts as UNKNOWN.
        Assertions.assertTrue(attr.isOther());
        return FileKind.UNKNOWN;
      }
    }
    catch (InvalidPathException e) {
      LOG.warn(e.getMessage(), e);
      // These fallback checks go through Files.isDirectory and Files.exists, which follow links,
      // unlike the main path.
      if (Files.isDirectory(file)) {
        return FileKind.DIR;
      }
      else if (Files.exists(file)) {
        return FileKind.FILE;
      }
      else {
        return FileKind.UNKNOWN;
      }
    }
    catch (NoSuchFileException e) {
      return FileKind.NONE;
    }
    catch (IOException e) {
      throw new GitException(e);
    }
  }

  public static boolean isExecutable(Path file) throws GitException {
    // Files.exists follows links, so a dangling link yields false here before any attributes are
    // read.
    if (!POSIX_SUPPORTED || false == Files.exists(file)) {
      return false;
    }

    try {
      var attributes = Files.readAttributes(file, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
      return attributes.permissions().contains(PosixFilePermission.OWNER_EXECUTE);
    }
    catch (UnsupportedOperationException | IOException | InvalidPathException e) {
      throw new GitException(e);
    }
  }

  public static boolean setExecutable(Path file, boolean executable) throws GitException {
    if (!POSIX_SUPPORTED) {
      return false;
    }

    try {
      var attrView = Files.getFileAttributeView(file, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
      var attr = attrView.readAttributes();
      var permissions = attr.permissions();
      if (executable) {
        permissions.add(PosixFilePermission.OWNER_EXECUTE);
      }
      else {
        permissions.remove(PosixFilePermission.OWNER_EXECUTE);
      }
      // The other permission bits are written back as read; only the owner-execute bit is added or
      // removed.
      attrView.setPermissions(permissions);
      return true;
    }
    catch (IOException e) {
      // Plain I/O failures report false, while security, unsupported-view and path errors are
      // thrown as GitException.
      return false;
    }
    catch (SecurityException | UnsupportedOperationException | InvalidPathException e) {
      throw new GitException(e);
    }
  }

  public static String readLink(Path link) throws GitException {
    try {
      var target = Files.readSymbolicLink(link);
      return target.toString();
    }
    catch (IOException | InvalidPathException e) {
      throw new GitException(e);
    }
  }

  /**
   * Resolves the given FsPath against the given directory, wrapping I/O errors.
   */
  public static Path resolvePath(@NotNull Path settingsDir, @NotNull FsPath path) throws GitException {
    try {
      return FsPath.resolveInto(settingsDir, path);
    }
    catch (InvalidPathException e) {
      throw new GitException(e);
    }
  }
}
