/*
 * Decides which refs and tree nodes a directory-tree update visits. Three factories set it up:
 * ofRef accepts every ref, ofRefWithFilter starts from an Index over no refs, and of builds an
 * Index from a scan result and records the given refs and all their ancestor folders. The accept
 * methods ask the Index first and fall back to those recorded sets. When dereference is set,
 * stored refs and probed refs both go through copy(), so lookups compare values made the same way.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DirTreeUpdateFilter {
  @NotNull
  private final FsPath ref;
  /**
   * Null means no filtering, so acceptsRef and accepts say yes to every path.
   */
  @Nullable
  private final Index refFilter;
  /**
   * Holds the refs passed to of, after mapRefs. Only acceptsRef reads it, and only for folders.
   */
  @NotNull
  private final Set excludedRefs;
  /**
   * Holds the ancestor folders of those refs, collected in of. Only accepts reads it.
   */
  @NotNull
  private final Set includedRefs;
  @NotNull
  private final SubRootChecker rootChecker;
  private final boolean dereference;

  /**
   * Unfiltered: with refFilter null, every ref check passes and isEmptyFilter returns false.
   */
  @NotNull
  public static DirTreeUpdateFilter ofRef(@NotNull final FsPath ref, @NotNull final SubRootChecker rootChecker) {
    if (ref == null) {
      throwNullValue(0);
    }

    if (rootChecker == null) {
      throwNullValue(1);
    }

    return new DirTreeUpdateFilter(ref, null, Collections.emptySet(), new HashSet<>(), rootChecker, false);
  }

  /**
   * Filters through an Index over an empty ref list, with no recorded refs or ancestors to fall
   * back on.
   */
  @NotNull
  public static DirTreeUpdateFilter ofRefWithFilter(@NotNull final FsPath ref, @NotNull final SubRootChecker rootChecker) {
    if (ref == null) {
      throwNullValue(2);
    }

    if (rootChecker == null) {
      throwNullValue(3);
    }

    return new DirTreeUpdateFilter(ref, new Index(Collections.emptyList(), false), Collections.emptySet(), new HashSet<>(), rootChecker, false);
  }

  @NotNull
  public static DirTreeUpdateFilter of(@NotNull final FsPath ref, @NotNull final ScanResult scanResult, @NotNull final Set refs, @NotNull final SubRootChecker rootChecker, final boolean dereference) {
    if (ref == null) {
      throwNullValue(4);
    }

    if (scanResult == null) {
      throwNullValue(5);
    }

    if (refs == null) {
      throwNullValue(6);
    }

    if (rootChecker == null) {
      throwNullValue(7);
    }

    final Index refFilter = new Index(scanResult.getRefs(), dereference);
    // One set of parent folders for all refs, so a folder shared by many refs is stored once.
    final Set ancestors = new HashSet();

    for (final FsPath refPath : (Set<FsPath>) refs) {
      // collect the ancestors of each ref, stopping at the first one already collected
      for (final FsPath pathConverter : (Iterable<FsPath>) CollectionUtils.reversedCopy(PathConverter.ancestry(refPath.requireParent()))) {
        if (!ancestors.add(pathConverter)) {
          break;
        }
      }
    }

    // The given refs become excludedRefs and their ancestors become includedRefs. Both are copied
    // through mapRefs when dereference is set.
    return new DirTreeUpdateFilter(
        ref,
        refFilter,
        mapRefs(refs, dereference),
        mapRefs(ancestors, dereference),
        rootChecker,
        dereference
    );
  }

  private DirTreeUpdateFilter(@NotNull final FsPath ref, @Nullable final Index refFilter, @NotNull final Set excludedRefs, @NotNull final Set includedRefs, @NotNull final SubRootChecker rootChecker, final boolean dereference) {
    if (ref == null) {
      throwNullValue(8);
    }

    if (excludedRefs == null) {
      throwNullValue(9);
    }

    if (includedRefs == null) {
      throwNullValue(10);
    }

    if (rootChecker == null) {
      throwNullValue(11);
    }

    this.ref = ref;
    this.refFilter = refFilter;
    this.excludedRefs = excludedRefs;
    this.includedRefs = includedRefs;
    this.rootChecker = rootChecker;
    this.dereference = dereference;
  }

  /**
   * True only when an Index exists, the Index is empty and no refs were recorded. For example,
   * ofRef always gives false because refFilter is null.
   */
  public boolean isEmptyFilter() {
    return this.refFilter != null && this.refFilter.isEmpty() && this.excludedRefs.isEmpty();
  }

  /**
   * A folder also passes when it is one of the recorded refs, even if the Index has no depth for
   * it. A plain ref passes only through the Index.
   */
  public boolean acceptsRef(final FsPath refPath, final boolean folder) {
    return this.refFilter == null || this.refFilter.hasDepthFor(refPath, folder) || folder && this.excludedRefs.contains(this.dereferenceRef(refPath));
  }

  /**
   * The ancestor set is checked only when the Index does not cover the path.
   */
  public boolean accepts(final FsPath refPath) {
    return this.refFilter == null || this.refFilter.isCovered(refPath) || this.includedRefs.contains(this.dereferenceRef(refPath));
  }

  /**
   * Ignores refFilter. A node passes only when this filter's ref lies strictly below the node's
   * path and the SubRootChecker accepts the node.
   */
  public boolean acceptsNode(final DirEntry dirEntry) {
    return this.ref.isStrictlyUnder(dirEntry.getPath2()) && this.rootChecker.isSubRoot(dirEntry);
  }

  /**
   * Must match mapRefs, so a probed ref has the same form as the stored ones before the set
   * lookup.
   */
  private FsPath dereferenceRef(final FsPath ref) {
    return this.dereference ? ref.copy() : ref;
  }

  private static Set mapRefs(@NotNull final Set refs, final boolean dereference) {
    if (refs == null) {
      throwNullValue(12);
    }

    // Without dereference, the caller's set is kept as it is rather than copied.
    if (!dereference) {
      return refs;
    } else {
      final Set refs2 = new HashSet();

      for (final FsPath ref : (Set<FsPath>) refs) {
        refs2.add(ref.copy());
      }

      return refs2;
    }
  }

  /**
   * Check codes are numbered across the whole class, and the switch maps each to its argument
   * position. For example, 10 (null includedRefs in the constructor) gives 'Argument 3', while 2,
   * 4, 8 and 12 fall to the default '0'.
   */
  private static void throwNullValue(final int parameterNumber) {
    final Object[] arguments = new Object[1];
    switch (parameterNumber) {
      case 1:
      case 3:
      case 5:
        arguments[0] = "1";
        break;
      case 6:
      case 9:
        arguments[0] = "2";
        break;
      case 7:
      case 10:
        arguments[0] = "3";
        break;
      case 11:
        arguments[0] = "4";
        break;
      default:
        arguments[0] = "0";
    }

    final IllegalArgumentException exception = new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", arguments)
    );

    throw exception;
  }
}
