/*
 * Captures a selection of repository entries and containers, with derived sets built once in the
 * constructor and read-only views handed out by the getters.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryListSelection {
  /**
   * Shared empty selection with no primary entry.
   */
  public static final RepositoryListSelection EMPTY = new RepositoryListSelection(Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), null);

  private final Set refs;
  private final Set visibleRefs;
  @Nullable
  private final RepositoryListEntry primaryRef;
  private final Set activeRefs;
  private final Set containers;
  private final Set excludedRefs;
  private final Set wrappedRefs;

  /**
   * Keeps the given refs, containers and excludedRefs sets as passed and derives three new sets:
   * visibleRefs is refs minus excludedRefs, activeRefs holds the refs whose isInUse() was false at
   * construction, and wrappedRefs holds a FilePath for each ref's absolute path.
   */
  public RepositoryListSelection(@NotNull Set refs, @NotNull Set containers, @NotNull Set excludedRefs, @Nullable RepositoryListEntry primaryRef) {
    this.refs = refs;
    this.containers = containers;
    this.excludedRefs = excludedRefs;
    this.visibleRefs = new HashSet<>(refs);
    this.primaryRef = primaryRef;
    this.visibleRefs.removeAll(excludedRefs);
    this.activeRefs = new HashSet<>();
    for (RepositoryListEntry ref : (Set<RepositoryListEntry>) refs) {
      if (!ref.isInUse()) {
        activeRefs.add(ref);
      }
    }
    this.wrappedRefs = new HashSet<>();
    for (RepositoryListEntry ref : (Set<RepositoryListEntry>) refs) {
      wrappedRefs.add(new FilePath(ref.getAbsolutePath()));
    }
  }

  @Nullable
  public final RepositoryListEntry getFirstRef() {
    return (RepositoryListEntry) CollectionUtils.getSingleOrNull((Iterable) refs);
  }

  public final Set getRefs() {
    return Collections.unmodifiableSet(refs);
  }

  @Nullable
  public RepositoryListEntry getPrimaryRef() {
    return primaryRef;
  }

  /**
   * Counts every ref, including excluded ones; countVisibleRefs below counts them with excluded
   * ones removed.
   */
  public int countRefs() {
    return refs.size();
  }

  public int countVisibleRefs() {
    return visibleRefs.size();
  }

  @Nullable
  public final ExpandableNode getFirstContainer() {
    return (ExpandableNode) CollectionUtils.getSingleOrNull((Iterable) containers);
  }

  @NotNull
  public final Set getContainers() {
    return Collections.unmodifiableSet(containers);
  }

  public int countContainers() {
    return containers.size();
  }

  /**
   * Starts from a copy of refs and adds the repositories found in each container. The container
   * walk runs inside runAtomically on the locator.
   */
  @NotNull
  public Set collectRefs(@NotNull RepositoryLocator repositoryLocator) {
    Set result = new HashSet<>(refs);
    repositoryLocator.runAtomically(() -> {
      for (ExpandableNode container : (Set<ExpandableNode>) containers) {
        result.addAll(repositoryLocator.getRepositoriesIn(container));
      }
    });
    return result;
  }

  /**
   * True as soon as any selected ref is in the excluded set.
   */
  public boolean containsExcluded() {
    for (RepositoryListEntry ref : (Set<RepositoryListEntry>) refs) {
      if (excludedRefs.contains(ref)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public Set collectVisibleRefs(@NotNull RepositoryLocator repositoryLocator) {
    Set result = collectRefs(repositoryLocator);
    result.retainAll(excludedRefs);
    return result;
  }

  /**
   * Falls back to the first container when there is no first ref; requireNotNull is applied to
   * that container result.
   */
  @NotNull
  public NamedNode getFirstOrDefaultContainer() {
    NamedNode namedNode = getFirstRef();
    if (namedNode == null) {
      namedNode = (NamedNode) Assertions.requireNotNull(getFirstContainer());
    }
    return namedNode;
  }

  @NotNull
  public Set getWrappedRefs() {
    return Collections.unmodifiableSet(wrappedRefs);
  }

  /**
   * True only for refs in this selection that were not in use when it was built.
   */
  public boolean isActive(RepositoryListEntry repository2) {
    return refs.contains(repository2) && activeRefs.contains(repository2);
  }
}
