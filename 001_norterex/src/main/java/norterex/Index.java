/*
 * Indexes a set of path-and-depth entries so callers can ask how deep a path is included, whether
 * it or anything below it is listed, and which restrictions apply relative to a path. The
 * constructor does all the work: it stores each entry's depth and spelling under a key from the
 * ParentResolver, leaves out of the tree and coverage set any entry already implied by an ancestor
 * entry, and records kept INFINITY entries for a quick check. The query methods only read these
 * structures, and the depth and coverage queries short-circuit when the root itself is included at
 * INFINITY.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Index {
    /**
     * Key to the largest depth given for it, including entries later found to be implied by an
     * ancestor entry.
     */
    private final Map depths;
    /**
     * Key to the absolute path as spelled by the last entry with that key, used to rebuild
     * relative paths in restrictionsFor.
     */
    private final Map originals;
    /**
     * Parent-to-child edges from the root down to each entry not implied by an ancestor entry.
     */
    private final MultiMap tree;
    /**
     * Keys of kept INFINITY entries; getDepth scans them before it looks at depths.
     */
    private final Set infiniteRoots;
    /**
     * Kept entries and every one of their ancestors, which is all isCovered answers from.
     */
    private final Set coveredPaths;
    private final ParentResolver keyMapper;
    private final boolean hasInfiniteRoot;

    public Index(@NotNull Collection collection, boolean z) {
        this.keyMapper = ParentResolver.forCaseSensitivity(z);
        this.depths = new HashMap();
        this.originals = new HashMap();
        this.tree = MultiMap.newSetMultimap();
        this.infiniteRoots = new HashSet();
        this.coveredPaths = new HashSet();
        boolean z2 = false;
        // Relative paths are made absolute first, keeping their depth.
        Collection arrayList = new ArrayList();
        for (SubmoduleRef submoduleRef : (Collection<SubmoduleRef>) collection) {
            FsPath path = submoduleRef.getPath();
            if (path.isAbsolute()) {
                arrayList.add(submoduleRef);
            } else {
                arrayList.add(new SubmoduleRef(path.toAbsolute(), submoduleRef.getDepth()));
            }
        }
        // The ancestor check below only sees entries already added, so this sort order decides
        // which entries count as implied.
        for (SubmoduleRef submoduleRef2 : (List<SubmoduleRef>) CollectionUtils.sortedCopy(arrayList, new PathComparator(FsPathComparator.hierarchy))) {
            FsPath absolute = submoduleRef2.getPath().toAbsolute();
            FsPath fsPath = absolute;
            FsPath mapKey = this.keyMapper.mapKey(absolute);
            this.originals.put(mapKey, fsPath);
            // Duplicate keys keep the deeper of their depths.
            ChangeType max = ChangeType.max((ChangeType) this.depths.get(mapKey), submoduleRef2.getDepth());
            this.depths.put(mapKey, max);
            boolean z3 = false;
            // Parents are walked up to but not including the root, so a root entry never marks
            // another as implied; /a at INFINITY does imply a later /a/b at EMPTY.
            for (FsPath parent = mapKey.getParent(); parent != null && parent.getParent() != null && !z3; parent = parent.getParent()) {
                ChangeType changeType = (ChangeType) this.depths.get(parent);
                z3 = changeType != null && SubmoduleRef.coversAtDepth(parent, changeType, mapKey, max);
            }
            if (!z3) {
                FsPath child = mapKey;
                // Adds child-under-parent edges climbing toward the root, stopping at the root or
                // once put returns false.
                while (child != null && child.getParent() != null && this.tree.put(child.getParent(), child)) {
                    child = child.getParent();
                }
                if (max == ChangeType.INFINITY) {
                    this.infiniteRoots.add(mapKey);
                    // Only an INFINITY entry on the root itself turns on the short-circuit in the
                    // query methods.
                    z2 |= mapKey.isRoot();
                }
                this.coveredPaths.addAll(PathConverter.ancestry(mapKey));
            }
        }
        this.hasInfiniteRoot = z2;
    }

    public String toString() {
        return this.depths.toString();
    }

    /**
     * True when every key of the other index gets at least as deep a result here, checked with
     * both flag values because the flag changes the answer below FILES entries.
     */
    public boolean isSubsetOf(@NotNull Index index) {
        if (this.hasInfiniteRoot) {
            return true;
        }
        for (FsPath fsPath : (Set<FsPath>) index.depths.keySet()) {
            Assertions.assertTrue(fsPath.isAbsolute());
            ChangeType depth = getDepth(fsPath, false);
            if (depth == null || !ChangeType.isAtLeast(depth, Assertions.requireNotNull(index.getDepth(fsPath, false)))) {
                return false;
            }
            ChangeType depth2 = getDepth(fsPath, true);
            if (depth2 == null || !ChangeType.isAtLeast(depth2, Assertions.requireNotNull(index.getDepth(fsPath, true)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when getDepth finds any depth for the absolute form of the path.
     */
    public boolean hasDepthFor(@NotNull FsPath fsPath, boolean z) {
        if (this.hasInfiniteRoot) {
            return true;
        }
        return getDepth(this.keyMapper.mapKey(fsPath.toAbsolute()), z) != null;
    }

    /**
     * True for kept entries and their ancestors, not for paths below an entry.
     */
    public boolean isCovered(@NotNull FsPath fsPath) {
        if (this.hasInfiniteRoot) {
            return true;
        }
        return this.coveredPaths.contains(this.keyMapper.mapKey(fsPath));
    }

    /**
     * Turns the entries relevant to a path into refs relative to it: its own entry becomes ROOT at
     * that depth, an INFINITY entry above it gives ROOT at INFINITY, an IMMEDIATES entry on its
     * parent gives ROOT at EMPTY, and each entry below it keeps its depth at its path relative to
     * the query.
     */
    public Set restrictionsFor(@NotNull FsPath fsPath) {
        FsPath mapKey = this.keyMapper.mapKey(fsPath.toAbsolute());
        HashSet hashSet = new HashSet();
        for (FsPath fsPath2 : (Set<FsPath>) this.depths.keySet()) {
            Assertions.assertTrue(fsPath2.isAbsolute());
            if (fsPath2.equals(mapKey)) {
                hashSet.add(new SubmoduleRef(FsPath.ROOT, (ChangeType) this.depths.get(fsPath2)));
            } else if (fsPath2.isStrictlyUnder(mapKey)) {
                ChangeType changeType = (ChangeType) this.depths.get(fsPath2);
                if (changeType == ChangeType.INFINITY) {
                    hashSet.add(new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY));
                } else if (changeType == ChangeType.IMMEDIATES && mapKey.requireParent().equals(fsPath2)) {
                    hashSet.add(new SubmoduleRef(FsPath.ROOT, ChangeType.EMPTY));
                }
            } else if (mapKey.isStrictlyUnder(fsPath2)) {
                hashSet.add(new SubmoduleRef(ancestorAtLevel((FsPath) this.originals.get(fsPath2), fsPath2, mapKey), (ChangeType) this.depths.get(fsPath2)));
            }
        }
        return hashSet;
    }

    /**
     * Answers from tree edges, so an entry implied by an ancestor adds no descendants.
     */
    public boolean hasDescendants(@NotNull FsPath fsPath) {
        return this.tree.get(this.keyMapper.mapKey(fsPath)).size() > 0;
    }

    @Nullable
    public ChangeType getDepth(@NotNull FsPath fsPath, boolean z) {
        if (this.hasInfiniteRoot) {
            return ChangeType.INFINITY;
        }
        FsPath mapKey = this.keyMapper.mapKey(fsPath);
        Iterator it = this.infiniteRoots.iterator();
        while (it.hasNext()) {
            if (((FsPath) it.next()).isUnderOrSame(mapKey)) {
                return ChangeType.INFINITY;
            }
        }
        ChangeType changeType = (ChangeType) this.depths.get(mapKey);
        if (changeType != null) {
            return changeType;
        }
        FsPath parent = mapKey.getParent();
        if (parent == null) {
            return null;
        }
        ChangeType changeType2 = (ChangeType) this.depths.get(parent);
        if (changeType2 == null) {
            return null;
        }
        if (changeType2 == ChangeType.EMPTY) {
            return null;
        }
        if (changeType2 == ChangeType.FILES) {
            return z ? ChangeType.EMPTY : null;
        }
        if (changeType2 == ChangeType.IMMEDIATES) {
            return ChangeType.EMPTY;
        }
        return ChangeType.INFINITY;
    }

    /**
     * Counts every entry given, kept or implied.
     */
    public boolean isEmpty() {
        return this.depths.isEmpty();
    }

    @NotNull
    private static FsPath ancestorAtLevel(FsPath fsPath, FsPath fsPath2, FsPath fsPath3) {
        Assertions.assertTrue(fsPath.isAbsolute() && fsPath2.isAbsolute() && fsPath3.isAbsolute());
        Assertions.assertTrue(fsPath3.isUnderOrSame(fsPath2));
        FsPath fsPath4 = fsPath;
        while (!fsPath2.equals(fsPath3)) {
            fsPath2 = fsPath2.requireParent();
            fsPath4 = fsPath4.requireParent();
        }
        FsPath fsPath5 = Assertions.requireNotNull(fsPath.tryResolve(fsPath4));
        return fsPath5;
    }
}
