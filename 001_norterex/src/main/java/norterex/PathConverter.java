/*
 * Converts and compares paths: ancestry lists, relative strings, shared leading or trailing parts
 * of two paths, java.nio paths turned into FsPath, canonical absolute strings and
 * control-character replacement, each method standing alone.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathConverter {
    private static final FsPath DOT = FsPath.fromPath(".");
    private static final FsPath DOT_DOT = FsPath.fromPath("..");

    /**
     * Inserts each parent at the front, so the topmost ancestor comes first and the path itself
     * last.
     */
    public static List ancestry(@NotNull FsPath fsPath) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(fsPath);
        for (FsPath parent = fsPath.getParent(); parent != null; parent = parent.getParent()) {
            arrayList.add(0, parent);
        }
        return arrayList;
    }

    public static String toRelativePath(FsPath fsPath) {
        return relativeString(fsPath.getPathString());
    }

    /**
     * Strips one leading slash and maps an empty result to ".", so "/" gives "." and "/a/b" gives
     * "a/b".
     */
    public static String relativeString(String str) {
        if (str.startsWith("/")) {
            str = str.substring(1);
        }
        return str.isEmpty() ? "." : str;
    }

    @NotNull
    public static FsPath commonAncestor(FsPath fsPath, FsPath fsPath2) {
        FsPath fsPath3 = fsPath.getPathString().length() > fsPath2.getPathString().length() ? fsPath : fsPath2;
        FsPath fsPath4;
        for (fsPath4 = fsPath.getPathString().length() > fsPath2.getPathString().length() ? fsPath2 : fsPath; fsPath3.tryResolve(fsPath4) == null; fsPath4 = fsPath4.requireParent()) {
        }
        Assertions.assertTrue(fsPath4.isUnderOrSame(fsPath));
        Assertions.assertTrue(fsPath4.isUnderOrSame(fsPath2));
        return fsPath4;
    }

    @NotNull
    public static FsPath commonTrailingAncestor(FsPath fsPath, FsPath fsPath2) {
        FsPath fsPath3 = fsPath;
        FsPath fsPath4 = fsPath2;
        FsPath fsPath5 = fsPath3;
        FsPath fsPath6 = fsPath4;
        while (!fsPath5.isRoot() && !fsPath6.isRoot() && fsPath5.getName().equals(fsPath6.getName())) {
            fsPath5 = fsPath5.requireParent();
            fsPath6 = fsPath6.requireParent();
        }
        FsPath fsPath7 = Assertions.requireNotNull(fsPath.tryResolve(fsPath5));
        Assertions.assertTrue(fsPath7.equals(fsPath2.tryResolve(fsPath6)));
        return fsPath7;
    }

    @Nullable
    public static FsPath relativize(Path path, Path path2) {
        // Path.startsWith matches whole name elements, so /repo does not contain /repository;
        // separators become '/' for FsPath.
        if (!path2.startsWith(path)) {
            return null;
        }
        return FsPath.fromPath(path.relativize(path2).toString().replace(File.separatorChar, '/'));
    }

    public static String canonicalPath(Path path, boolean z) {
        if (!path.isAbsolute()) {
            throw new BugException(path.toString());
        }
        Path path2 = Paths.get(PathUtils.getAbsolutePath(path), new String[0]);
        Path path3 = Paths.get(PathUtils.getAbsolutePath(path).toLowerCase(), new String[0]);
        // With z false the lower-cased form is used only when Path.equals finds it equal to the
        // original, as on file systems that compare paths without regard to case; otherwise the
        // original casing stays, and one trailing slash is removed afterwards.
        String absolutePath = (z || !path3.equals(path2)) ? PathUtils.getAbsolutePath(path2) : PathUtils.getAbsolutePath(path3);
        if (Platform2.isWindows()) {
            absolutePath = absolutePath.replace('\\', '/');
        }
        if (absolutePath.endsWith("/")) {
            absolutePath = absolutePath.substring(0, absolutePath.length() - 1);
        }
        return absolutePath;
    }

    public static FsPath replaceControlChars(FsPath fsPath) {
        // Scans every name up the parent chain; only if some char is below space is the whole
        // string rebuilt with '?' for each such char, so a tab in a name becomes '?', else the
        // same instance returns.
        boolean z = true;
        FsPath fsPath2 = fsPath;
        while (fsPath2 != null && z) {
            String name = fsPath2.getName();
            for (int i = 0; i < name.length(); i++) {
                z &= name.charAt(i) >= ' ';
            }
            fsPath2 = fsPath2.getParent();
        }
        if (z) {
            return fsPath;
        }
        String pathString = fsPath.getPathString();
        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < pathString.length(); i2++) {
            char charAt = pathString.charAt(i2);
            sb.append(charAt < ' ' ? "?" : Character.valueOf(charAt));
        }
        return FsPath.fromPath(sb.toString());
    }
}
