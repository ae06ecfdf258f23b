/*
 * Read-only result for one tree: groups of entries per subtree, extra loose entries, a flag for
 * more results, the grouping config and a ref-to-tree map. flattenAll and flattenToSet join every
 * group's entries followed by the extra entries; for groups [a,b] and [b] with extras [c], the
 * list is [a,b,b,c] and the set is {a,b,c}. EMPTY holds no entries, no more flag and an empty map.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of the entry groups collected while traversing the trees.
 */
public class TreeSnapshot {

  /**
   * Shared empty instance; it uses immutable empty collections so it cannot be altered.
   */
  public static final TreeSnapshot EMPTY = new TreeSnapshot(Collections.emptyList(), Collections.emptyList(),
      false, TagGroupingConfig.EMPTY, Collections.emptyMap());

  private final List subtreeLists;

  private final List extraEntries;

  private final boolean hasMore;

  private final TagGroupingConfig pathFilter;

  /**
   * Not wrapped like the two lists, so it is held exactly as the constructor received it.
   */
  private final Map treeMap;

  /**
   * 返回TreeSnapShot的子树列表和扩展列表的并集
   */
  public static List flattenAll(TreeSnapshot v) {
    return (List) Stream.concat(((List<TreeEntryGroup>) v.subtreeLists).stream().map(u -> u.getEntries()).flatMap(Collection::stream), v.extraEntries.stream()).collect(Collectors.toList());
  }

  /**
   * 将flattenAll的返回结果转换成一个集合
   */
  public static Set flattenToSet(TreeSnapshot v) {
    return (Set) Stream.concat(((List<TreeEntryGroup>) v.subtreeLists).stream().map(u -> u.getEntries()).flatMap(Collection::stream), v.extraEntries.stream()).collect(Collectors.toSet());
  }

  TreeSnapshot(List subtreeLists, List extraEntries, boolean hasMore, TagGroupingConfig pathFilter, Map treeMap) {
    // make sure that the lists are never mutated
    this.subtreeLists = Collections.unmodifiableList(subtreeLists);
    this.extraEntries = Collections.unmodifiableList(extraEntries);
    this.hasMore = hasMore;
    this.pathFilter = pathFilter;
    this.treeMap = treeMap;
  }

  @Override
  public String toString() {
    // Shows only the subtree groups, with "!MORE" appended when more results exist; extra entries
    // are left out.
    return subtreeLists + (hasMore ? "!MORE" : "");
  }

  @NotNull
  public List getSubtreeLists() {
    return subtreeLists;
  }

  @NotNull
  public List getExtraEntries() {
    return extraEntries;
  }

  public boolean isHasMore() {
    return hasMore;
  }

  public TagGroupingConfig getTagGroupingConfig() {
    return pathFilter;
  }

  public int getSubtreeCount() {
    return subtreeLists.size();
  }

  @Nullable
  public Sha1Digest lookupTree(@NotNull CommitRef3 ref) {
    // Yields null for a ref that has no recorded tree.
    return (Sha1Digest) treeMap.get(ref);
  }
}
