/*
 * Pairs a path with a ChangeType depth and answers, through static checks, whether such a pair
 * reaches another path. coversPath asks whether a path falls inside the pair's reach;
 * coversAtDepth asks whether one pair already implies another, which Index uses to leave implied
 * entries out.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SubmoduleRef {
    public static SubmoduleRef DEFAULT = new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY);
    private final FsPath path;
    private final ChangeType depth;

    public static boolean covers(SubmoduleRef submoduleRef, FsPath fsPath, boolean z) {
        return coversPath(submoduleRef.path, submoduleRef.depth, fsPath, z);
    }

    /**
     * Depth sets the reach: the path itself always, a direct child under FILES only when z is
     * true, any direct child under IMMEDIATES, and any descendant under INFINITY; /a at INFINITY
     * covers /a/b/c because /a lies above /a/b.
     */
    public static boolean coversPath(FsPath fsPath, ChangeType changeType, FsPath fsPath2, boolean z) {
        if (Objects.equals(fsPath, fsPath2)) {
            return true;
        }
        if (changeType == ChangeType.EMPTY) {
            return false;
        }
        FsPath parent = fsPath2.getParent();
        if (parent == null) {
            return false;
        }
        if (Objects.equals(fsPath, parent)) {
            return changeType != ChangeType.FILES || z;
        }
        if (changeType != ChangeType.INFINITY) {
            return false;
        }
        return fsPath.isStrictlyUnder(parent);
    }

    /**
     * The same path needs an equal or larger depth; a direct child is implied only when it asks
     * for EMPTY and the parent is IMMEDIATES or deeper; anything else needs an INFINITY entry at
     * or above the target's parent, so /a at FILES never implies /a/b.
     */
    public static boolean coversAtDepth(FsPath fsPath, ChangeType changeType, FsPath fsPath2, ChangeType changeType2) {
        if (Objects.equals(fsPath, fsPath2)) {
            return ChangeType.isAtLeast(changeType, changeType2);
        }
        if (changeType == ChangeType.EMPTY) {
            return false;
        }
        FsPath parent = fsPath2.getParent();
        if (parent == null) {
            return false;
        }
        if (Objects.equals(fsPath, parent) && changeType2 == ChangeType.EMPTY && ChangeType.isAtLeast(changeType, ChangeType.IMMEDIATES)) {
            return true;
        }
        return fsPath.isUnderOrSame(parent) && changeType == ChangeType.INFINITY;
    }

    public SubmoduleRef(@NotNull FsPath fsPath, @NotNull ChangeType changeType) {
        this.path = fsPath;
        this.depth = changeType;
    }

    public int hashCode() {
        return this.path.hashCode() ^ this.depth.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj instanceof SubmoduleRef) {
            return this.path.equals(((SubmoduleRef) obj).path) && this.depth.equals(((SubmoduleRef) obj).depth);
        }
        return false;
    }

    public String toString() {
        return this.path + "<" + this.depth + ">";
    }

    @NotNull
    public FsPath getPath() {
        FsPath fsPath = this.path;
        return fsPath;
    }

    @NotNull
    public ChangeType getDepth() {
        ChangeType changeType = this.depth;
        return changeType;
    }
}
