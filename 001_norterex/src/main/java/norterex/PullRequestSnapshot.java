package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The comment nodes of a hosting state, by commit and file. A node whose comment is anchored to
 * a line belongs to the old (left) or the new (right) side of the file's diff; any other node to
 * both sides.
 */
public final class PullRequestSnapshot {
  /**
   * Both map levels keep insertion order, so commits and paths come back in the order of their
   * first add.
   */
  private final Map<Sha1Digest, Map<FsPath, List<AbstractComment>>> comments = new LinkedHashMap<>();

  /**
   * Nodes of the same commit and file keep the order in which they were added.
   */
  public void add(@NotNull Sha1Digest commit, @NotNull FsPath file, @NotNull AbstractComment node) {
    comments.computeIfAbsent(commit, c -> new LinkedHashMap<>()).computeIfAbsent(file, f -> new ArrayList<>()).add(node);
  }

  @NotNull
  public Set<Sha1Digest> getCommitIds() {
    // A read-only view: later add calls show through it.
    return Collections.unmodifiableSet(comments.keySet());
  }

  @NotNull
  public Set<FsPath> getPaths(@NotNull Sha1Digest commit) {
    Map<FsPath, List<AbstractComment>> files = comments.get(commit);
    return files != null ? Collections.unmodifiableSet(files.keySet()) : Collections.emptySet();
  }

  @NotNull
  public List<AbstractComment> getComments(@NotNull Sha1Digest commit, @NotNull FsPath file, @NotNull CompareSide side) {
    Map<FsPath, List<AbstractComment>> files = comments.get(commit);
    List<AbstractComment> nodes = files != null ? files.get(file) : null;
    if (nodes == null) {
      // An unknown commit or file gives an empty list, never null.
      return Collections.emptyList();
    }
    if (side == CompareSide.BOTH) {
      // BOTH gets a read-only view of every node. LEFT and RIGHT get a new filtered list.
      return Collections.unmodifiableList(nodes);
    }

    List<AbstractComment> result = new ArrayList<>();
    for (AbstractComment node : nodes) {
      // A node without an anchor goes to both sides. An anchored node goes to LEFT when its anchor
      // is old, otherwise to RIGHT.
      if (!(node.getCommit() instanceof AnchorProvider anchored) || anchored.getAnchor().isOld() == (side == CompareSide.LEFT)) {
        result.add(node);
      }
    }
    return result;
  }
}
