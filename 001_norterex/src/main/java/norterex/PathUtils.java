/*
 * Wraps java.nio.file path and file operations in static helpers, each with its own failure
 * policy: return null, false or 0, wrap InvalidPathException in IOException, or rethrow checked
 * exceptions undeclared through Lombok's SneakyThrows. Readers and writers all use UTF-8. On
 * Windows, the real-path helper reads DOS attributes to drop a trailing backslash at reparse
 * points.
 */
package norterex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathUtils {

    @Deprecated
    public static Path toPath2(String baseDirForDiagnostics) {
        return Paths.get(baseDirForDiagnostics);
    }

    /**
     * Returns null both for a null argument and for a string that Paths.get rejects, so callers
     * cannot tell the two cases apart.
     */
    public static @Nullable Path toPathOrNull(@Nullable String baseDirForDiagnostics) {
        if (baseDirForDiagnostics != null) {
            try {
                return Paths.get(baseDirForDiagnostics);
            } catch (InvalidPathException ignored) {
            }
        }

        return null;
    }

    public static Path toPathFromParts(String first, String rest) {
        return Paths.get(first, rest);
    }

    /**
     * A null rest yields null without looking at first, and an invalid combination also yields
     * null. For example, first "dir" with rest "a.po" gives dir/a.po.
     */
    public static @Nullable Path toPathOrNullFromParts(@SuppressWarnings("ImplicitNullability") @NotNull String first, @Nullable String rest) {
        if (rest == null) {
            return null;
        }
        try {
            return Paths.get(first, rest);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * SneakyThrows lets the wrapped IOException escape although the signature declares none, so
     * callers get no compiler prompt to catch it.
     */
    @SneakyThrows
    public static @NotNull Path toPathStrict(@SuppressWarnings("ImplicitNullability") @NotNull String baseDirForDiagnostics) {
        try {
            return Paths.get(baseDirForDiagnostics);
        } catch (InvalidPathException e) {
            throw new IOException(e);
        }
    }

    @SneakyThrows
    public static Path resolveChild(@NotNull Path basePath, @SuppressWarnings("ImplicitNullability") @NotNull String fileName) {
        try {
            return basePath.resolve(fileName);
        } catch (InvalidPathException e) {
            throw new IOException(e);
        }
    }

    /**
     * Resolves the same way as resolveChild, but an unparsable name gives null instead of an
     * exception.
     */
    public static @Nullable Path resolveChildOrNull(@NotNull Path basePath, @SuppressWarnings("ImplicitNullability") @NotNull String fileName) {
        try {
            return basePath.resolve(fileName);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * Throws BugException when NIO resolveSibling and the java.io parent-plus-name construction
     * disagree, so any gap between the two APIs shows up at once.
     */
    public static Path resolveSibling(Path basePath, String fileName) {
        Path path = basePath.resolveSibling(fileName);

        // assert equivalence
        Path path2 = new File(basePath.toFile().getParentFile(), fileName).toPath();
        if (!Objects.equals(path, path2)) {
            throw new BugException("resolveSibling: " + basePath + ", " + fileName);
        }

        return path;
    }

    /**
     * Appends the suffix to the file name and keeps the parent, so dir/data.po with ".bak" becomes
     * dir/data.po.bak.
     */
    public static Path resolveSiblingWithSuffix(Path basePath, String suffix) {
        return resolveSibling(basePath, getName(basePath) + suffix);
    }

    public static String getName(Path basePath) {
        // getFileName is null for a root path, which maps to an empty string here.
        Path fileName = basePath.getFileName();
        return fileName != null ? fileName.toString() : "";
    }

    public static String getAbsolutePath(Path basePath) {
        return basePath.toAbsolutePath().toString();
    }

    /**
     * Returns 0 when the time cannot be read, for example for a missing file, so 0 also signals
     * failure.
     */
    public static long getLastModifiedMillis(Path basePath) {
        try {
            return Files.getLastModifiedTime(basePath).toMillis();
        } catch (IOException ignored) {
            return 0;
        }
    }

    /**
     * A missing or unreadable file reports size 0, the same as an empty file.
     */
    public static long getSize(Path basePath) {
        try {
            return Files.size(basePath);
        } catch (IOException ignored) {
            return 0;
        }
    }

    /**
     * False covers every IOException, including a missing file or a non-empty directory.
     */
    public static boolean deleteFile(Path basePath) {
        try {
            Files.delete(basePath);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Returns false when the parent is missing or the path already exists, because
     * Files.createDirectory creates one level only.
     */
    public static boolean createDirectory(Path basePath) {
        try {
            Files.createDirectory(basePath);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Creates any missing parents, and a directory that already exists still counts as success.
     */
    public static boolean createDirectories(Path basePath) {
        try {
            Files.createDirectories(basePath);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Only an existing file maps to false; any other IOException propagates undeclared through
     * SneakyThrows.
     */
    @SneakyThrows
    public static boolean createNewFile(Path basePath) {
        try {
            Files.createFile(basePath);
        } catch (FileAlreadyExistsException e) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static boolean moveFile(Path source, Path target) {
        try {
            Files.move(source, target);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * With stream true, the InputStreamReader replaces malformed UTF-8 with replacement
     * characters. With stream false, Files.newBufferedReader reports malformed input as an
     * exception during reading.
     */
    public static @NotNull BufferedReader openReader(Path basePath, boolean stream) throws IOException {
        if (stream) {
            return new BufferedReader(new InputStreamReader(Files.newInputStream(basePath), StandardCharsets.UTF_8));
        } else {
            return Files.newBufferedReader(basePath, StandardCharsets.UTF_8);
        }
    }

    /**
     * Uses the same decoding split as openReader, but the stream branch returns an unbuffered
     * reader.
     */
    public static @NotNull Reader openStreamReader(Path basePath, boolean stream) throws IOException {
        if (stream) {
            return new InputStreamReader(Files.newInputStream(basePath), StandardCharsets.UTF_8);
        } else {
            return Files.newBufferedReader(basePath, StandardCharsets.UTF_8);
        }
    }

    /**
     * Files.newBufferedWriter with default options creates the file or truncates an existing one.
     */
    public static BufferedWriter openWriter(Path basePath) throws IOException {
        return Files.newBufferedWriter(basePath, StandardCharsets.UTF_8);
    }

    /**
     * An unparsable string gives false instead of an exception.
     */
    public static boolean isDirectoryPath(String path) {
        LogHelper.log(new String[0]);
        try {
            return Files.isDirectory(Paths.get(path));
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Turns an InvalidPathException into a checked IOException for the caller.
     */
    public static boolean existsOrThrow(Path path) throws IOException {
        LogHelper.log(new String[0]);
        try {
            return Files.exists(path);
        } catch (InvalidPathException e) {
            throw new IOException(e);
        }
    }

    public static Path getFileNameChecked(Path path) {
        // malformed paths may fail inside getFileName with a StringIndexOutOfBoundsException
        try {
            return path.getFileName();
        } catch (StringIndexOutOfBoundsException e) {
            throw new BugException("invalid path: " + path.toString() + "\n" + StringUtils.appendHex(
                    path.toString().getBytes(StandardCharsets.UTF_8), new StringBuilder()) + "\n" + e.getMessage(), e);
        }
    }

    /**
     * Skips the call when a directory is already there. If a regular file sits at the path,
     * Files.createDirectories throws FileAlreadyExistsException, which is rethrown undeclared.
     */
    @SneakyThrows
    public static void createDirectoriesIfAbsent(Path path) {
        boolean exists = isDirectory(path);
        if (exists) {
            return;
        }

        Files.createDirectories(path);
    }

    public static boolean exists(Path path) {
        return Files.exists(path);
    }

    /**
     * Checks the link itself, so a dangling symbolic link still counts as existing.
     */
    public static boolean existsNoFollowLinks(Path path) {
        return Files.exists(path, LinkOption.NOFOLLOW_LINKS);
    }

    public static boolean isDirectory(Path path) {
        return Files.isDirectory(path);
    }

    /**
     * A symbolic link to a directory does not count as a directory here.
     */
    public static boolean isDirectoryNoFollowLinks(Path path) {
        return Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS);
    }

    public static boolean isRegularFile(Path path) {
        return Files.isRegularFile(path);
    }

    /**
     * toRealPath resolves links and relative parts and throws if the file is missing. The
     * getNameCount guard keeps a drive root such as C:\ intact, while C:\mount\ at a reparse point
     * becomes C:\mount.
     */
    public static Path toRealPathNormalized(@NotNull Path file) throws IOException {
        Path normalizedFile = file.toRealPath();
        if (Platform2.isWindows()) {
            String pathString = normalizedFile.toString();
            // drop a trailing backslash that the real path of a reparse point may carry
            if (pathString.endsWith("\\") && normalizedFile.getNameCount() > 0 && isReparsePoint(normalizedFile)) {
                return Path.of(pathString.substring(0, pathString.length() - 1));
            }
        }
        return normalizedFile;
    }

    /**
     * Returns false on any platform other than Windows and whenever attributes cannot be read. The
     * attribute is read from the link itself, not its target.
     */
    public static boolean isReparsePoint(@NotNull Path file) {
        if (Platform2.isWindows()) {
            try {
                Object attribute = Files.getAttribute(file, "dos:attributes", LinkOption.NOFOLLOW_LINKS);
                // 0x400 = FILE_ATTRIBUTE_REPARSE_POINT
                return attribute instanceof Integer && (((Integer)attribute).intValue() & 1024) != 0;
            } catch (IOException ignored) {
            }
        }
        return false;
    }
}
