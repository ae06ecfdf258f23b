/*
 * Moves files to the desktop trash. On Linux it runs gio trash when /usr/bin/gio exists and
 * otherwise writes into trash directories itself: the home trash when the file is on the same file
 * store, else a .Trash/uid or .Trash-uid directory at the file system root. Each such move
 * reserves a name under files, writes a matching .trashinfo under info, then moves the file. Other
 * platforms hand the whole array to the JNA FileUtils trash.
 */
package norterex;

import com.sun.jna.LastErrorException;
import com.sun.jna.platform.FileUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileTrash {
  private static final Logger2 log = Log.getLogger("file.utils");

  /**
   * On Linux without gio, the home trash counts as usable when its files directory exists, or when
   * its parent exists and none of the trash, files or info paths is a regular file that would
   * block creating them.
   */
  public static boolean isTrashAvailable() {
    if (Platform2.isLinux()) {
      if (Files.isRegularFile(Paths.get("/usr/bin/gio"))) {
        return true;
      }

      Path trashDir = getTrashDir();
      if (Files.isDirectory(trashDir.resolve("files"))) {
        return true;
      }
      if (!Files.isDirectory(trashDir.getParent())) {
        return false;
      }

      return !Files.isRegularFile(trashDir) &&
          !Files.isRegularFile(trashDir.resolve("files")) &&
          !Files.isRegularFile(trashDir.resolve("info"));
    }

    return FileUtils.getInstance().hasTrash();
  }

  /**
   * SneakyThrows lets the checked IOExceptions below escape without a throws clause.
   */
  @SneakyThrows
  public static void moveFilesToTrash(File[] files, Executor executor) {
    if (Platform2.isLinux()) {
      if (Files.isRegularFile(Paths.get("/usr/bin/gio"))) {
        List command = new ArrayList<>();
        command.add("/usr/bin/gio");
        command.add("trash");

        for (File file : files) {
          command.add(file.getAbsolutePath());
        }

        try {
          ByteArrayOutputStream errors = new ByteArrayOutputStream();
          CommandRunner runner = new CommandRunner(command, executor);
          runner.setStderr(errors);
          // Any stderr output counts as failure even with exit code 0, and that output becomes the
          // exception message.
          if (runner.runAndGetExitCode() != 0 || errors.size() > 0) {
            throw new IOException(errors.toString(StandardCharsets.UTF_8));
          }
        } catch (AppException e) {
          throw new IOException("Failed to trash files", e);
        }

        return;
      }

      Path trashDir = getTrashDir();
      Files.createDirectories(trashDir);

      Long uid = getCurrentUid();
      log.debug("Uid = " + uid);
      // Local time to the second with a T separator and no zone, shared by every file in this
      // call.
      String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());

      // Files are moved in order and the first failure throws, leaving the earlier ones already in
      // the trash.
      for (File file : files) {
        if (!moveToVolumeTrash(file.toPath(), uid, trashDir, date)) {
          throw new IOException("Could not move file " + file + " to the trash.");
        }
      }

      return;
    }

    // Native failures are rethrown as IOException so callers see one exception type.
    try {
      FileUtils.getInstance().moveToTrash(files);
    } catch (LastErrorException | UnsatisfiedLinkError e) {
      throw new IOException(e);
    }
  }

  private static boolean moveToVolumeTrash(Path file,
                                           @Nullable Long uid,
                                           Path trashDir,
                                           String date)
      throws IOException {
    // On the home trash's file store the info Path is absolute, because root is null.
    if (FileUtils2.isSameFileStore(trashDir, file)) {
      moveWithInfo(file, trashDir, date, null);
      return true;
    }

    Path root = FileUtils2.findFileSystemRoot(file);
    log.debug("File system root for " + file + ": " + root);
    // Without a uid or a file system root no volume trash can be chosen, so the file is refused.
    if (uid == null || root == null) {
      return false;
    }

    // The shared .Trash/uid directory is tried first; .Trash-uid is the fallback.
    if (moveToUserTrash(file, uid, date, root)) {
      return true;
    }
    return moveToUidTrash(file, uid, root, date);
  }

  private static boolean moveToUserTrash(Path file,
                                         @NotNull Long uid,
                                         String date,
                                         Path root)
      throws IOException {
    // isDirectory follows links, so a symlink to a directory passes here and is rejected just
    // below.
    Path trashDir = root.resolve(".Trash");
    if (!Files.isDirectory(trashDir)) {
      return false;
    }
    if (Files.isSymbolicLink(trashDir)) {
      log.warn("Can't use as trash because it is a symlink: " + trashDir);
      return false;
    }
    // Refuses to trash the trash directory itself or anything inside it.
    if (FileUtils2.isAncestorOrSelf(trashDir, file)) {
      log.warn("Can't delete the trash: " + file);
      return false;
    }
    // A shared trash without the sticky bit is not used.
    if (!hasStickyBit(trashDir)) {
      log.warn("Can't use as trash because stick bit is not set: " + trashDir);
      return false;
    }

    // The per-user directory and its files and info subdirectories are created when missing.
    Path userTrashDir = trashDir.resolve(uid.toString());
    ensureTrashDirs(userTrashDir);
    moveWithInfo(file, userTrashDir, date, root);
    return true;
  }

  private static boolean moveToUidTrash(Path file,
                                        @NotNull Long uid,
                                        Path root,
                                        String date)
      throws IOException {
    // E.g. uid 1000 on root /mnt/usb gives /mnt/usb/.Trash-1000.
    Path trashDir = root.resolve(".Trash-" + uid);
    if (FileUtils2.isAncestorOrSelf(trashDir, file)) {
      log.warn("Can't delete the trash: " + file);
      return false;
    }

    // Creating files and info also creates the trash directory itself if it is missing, so the
    // checks that follow look at a directory that may be new.
    ensureTrashDirs(trashDir);
    if (!Files.isDirectory(trashDir)) {
      return false;
    }
    if (Files.isSymbolicLink(trashDir)) {
      log.warn("Can't use as trash because it is a symlink: " + trashDir);
      return false;
    }

    // The directory must belong to the current uid; if the owner attribute is not an Integer the
    // directory is refused.
    if (Files.getAttribute(trashDir, "unix:uid") instanceof Integer trashUid) {
      if (uid.longValue() != trashUid.intValue()) {
        log.warn("Can't use as trash because it is has a different UID: " + trashDir);
        return false;
      }
      moveWithInfo(file, trashDir, date, root);
      return true;
    }

    log.warn("Can't use as trash because UID could not be detected: " + trashDir);
    return false;
  }

  /**
   * Loaded by reflection; any lookup or call failure is logged and gives null, which makes
   * moveToVolumeTrash refuse files on other volumes.
   */
  @Nullable
  private static Long getCurrentUid() {
    try {
      Class UnixSystem = FileTrash.class.getClassLoader().loadClass("com.sun.security.auth.module.UnixSystem");
      Constructor constructor = UnixSystem.getConstructor();
      Method getUid = UnixSystem.getDeclaredMethod("getUid");
      Object uid = getUid.invoke(constructor.newInstance());
      return uid instanceof Long ? (Long)uid : null;
    } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
      log.error("Failed to get uid", e);
      return null;
    }
  }

  private static boolean hasStickyBit(Path dir) {
    try {
      // NOFOLLOW_LINKS reads the mode of the link itself rather than its target.
      Object mode = Files.getAttribute(dir, "unix:mode", new LinkOption[]{LinkOption.NOFOLLOW_LINKS});
      // 0x200 is the sticky bit (S_ISVTX)
      return !(mode instanceof Integer) ? false : (((Integer)mode & 0x200) > 0);
    } catch (IOException e) {
      log.error("Failed to detect sticky bit for " + dir, e);
      return false;
    }
  }

  private static void ensureTrashDirs(Path trashDir) throws IOException {
    log.debug("Ensuring files and info dirs for " + trashDir);
    // Owner-only read, write and execute, set on each directory that createDirectories creates.
    FileAttribute perms = PosixFilePermissions.asFileAttribute(Set.of(PosixFilePermission.OWNER_READ,
        PosixFilePermission.OWNER_WRITE,
        PosixFilePermission.OWNER_EXECUTE));
    Files.createDirectories(trashDir.resolve("files"), perms);
    Files.createDirectories(trashDir.resolve("info"), perms);
  }

  private static Path getTrashDir() {
    // The home trash, the Trash directory under the user's data home.
    return SystemProperties.getDataHome().resolve("Trash");
  }

  private static void moveWithInfo(Path file,
                                   Path trashDir,
                                   String date,
                                   @Nullable Path root)
      throws IOException {
    Assertions.assertTrue(file.isAbsolute());
    Path filesDir = trashDir.resolve("files");
    Path infoDir = trashDir.resolve("info");
    String baseName = file.getFileName().toString();

    Files.createDirectories(filesDir);
    Files.createDirectories(infoDir);

    // createFile reserves the name atomically so two moves cannot pick the same target.
    Path target = filesDir.resolve(baseName);

    try {
      Files.createFile(target);
    } catch (FileAlreadyExistsException e) {
      // On a clash the name becomes baseName plus a generated part and .tmp, keeping it unique
      // within files.
      target = Files.createTempFile(filesDir, baseName, null);
    }

    // The info file is named after the reserved target, so both share one base name.
    Path info = infoDir.resolve(target.getFileName() + ".trashinfo");
    try {
      Files.createFile(info);
    } catch (FileAlreadyExistsException e) {
      // The reserved placeholder is removed so no empty file is left in files when the info name
      // is taken.
      try {
        Files.deleteIfExists(target);
      } catch (IOException ignored) {
      }
      throw new IOException("Failed to move file " + file + " to the trash.", e);
    }

    try (BufferedWriter writer = Files.newBufferedWriter(info)) {
      writer.write("[Trash Info]");
      writer.newLine();

      writer.write("Path=");
      // For a volume trash Path is relative to the root, e.g. /mnt/usb/docs/a.txt becomes
      // docs/a.txt.
      if (root != null) {
        writer.write(root.relativize(file).toString());
      } else {
        writer.write(file.toString());
      }
      writer.newLine();

      writer.write("DeletionDate=" + date);
      writer.newLine();
    }

    // REPLACE_EXISTING is needed because the target already exists as the empty placeholder.
    Files.move(file, target, StandardCopyOption.REPLACE_EXISTING);
  }
}
