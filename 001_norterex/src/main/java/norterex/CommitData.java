/*
 * Holds the immutable core of a commit: its id, tree id, commit time, parent ids and an optional
 * original id. The constructor rejects null required arguments, then normalises the parent list
 * through dedupeParents and unmodifiableParents, so the stored parents are duplicate-free and
 * read-only. Commit2 builds on these fields and on the equality and hash defined here.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitData {

  public static final Logger2 LOG = Log.getLogger("norterex.repository");
  private final Sha1Digest id;
  private final Sha1Digest tree;
  private final long commitTime;
  private final List parents;
  @Nullable
  private final Sha1Digest original;

  @Nullable
  public static Sha1Digest firstParentOf(@Nullable CommitData commit) {
    if (commit == null) {
      return null;
    } else {
      List parents = commit.parents;
      return parents != null && parents.size() > 0 ? (Sha1Digest) parents.getFirst() : null;
    }
  }

  public CommitData(@NotNull Sha1Digest id, @NotNull Sha1Digest tree, long commitTime, @NotNull List parents, @Nullable Sha1Digest original) {
    if (id == null) {
      throwNullViolation(0);
    }
    if (tree == null) {
      throwNullViolation(1);
    }
    if (parents == null) {
      throwNullViolation(2);
    }
    // The checks run before the superclass constructor, so a null id, tree or parent list fails
    // before any field is set.
    super();
    this.id = id;
    this.tree = tree;
    this.commitTime = commitTime;
    this.original = original;
    // The id is passed only so a duplicate-parent warning can name the commit.
    this.parents = dedupeParents(id, parents);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj != null && obj.getClass() == this.getClass()) {
      CommitData other = (CommitData) obj;
      // Parents are compared in order, so the same parents listed in a different order make two
      // commits unequal.
      return this.id.equals(other.id) && this.tree.equals(other.tree) && Objects.equals(this.commitTime, other.commitTime) && this.parents.equals(other.parents) && Objects.equals(this.original, other.original);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // The int cast keeps only the low 32 bits of the commit time before mixing.
    return this.id.hashCode() ^ this.tree.hashCode() ^ (int)this.commitTime ^ this.parents.hashCode() ^ Objects.hashCode(this.original);
  }

  public final Sha1Digest getId() {
    return this.id;
  }

  public final Sha1Digest getTree() {
    return this.tree;
  }

  public final long getCommitTime() {
    return this.commitTime;
  }

  public final List<Sha1Digest> getParents() {
    return this.parents;
  }

  public final int getParentCount() {
    return this.parents.size();
  }

  @Nullable
  public final Sha1Digest getOriginal() {
    return this.original;
  }

  private static List dedupeParents(Sha1Digest id, List parents) {
    // Lists of zero or one parent skip the scan, and a two-parent list is scanned only when both
    // entries are equal; three or more are always scanned. For example, [A, A] becomes [A], while
    // [A, B] is kept as it is.
    if (parents.size() >= 2 && (parents.size() != 2 || Objects.equals(parents.getFirst(), parents.get(1)))) {
      List uniqueParents = new ArrayList<>();
      for (Sha1Digest parent : (List<Sha1Digest>)parents) {
        // Order of first appearance is kept: [A, B, A] becomes [A, B].
        if (!uniqueParents.contains(parent)) {
          uniqueParents.add(parent);
        }
      }
      // A warning is logged only when entries were actually dropped.
      if (uniqueParents.size() != parents.size()) {
        LOG.warn("Duplicate parents removed for commit " + id + ": " + parents);
      }
      return unmodifiableParents(uniqueParents);
    } else {
      return unmodifiableParents(parents);
    }
  }

  @NotNull
  private static List unmodifiableParents(List parents) {
    if (parents.size() == 0) {
      List empty = Collections.emptyList();
      if (empty == null) {
        throwNullViolation(3);
      }
      return empty;
    } else if (parents.size() == 1) {
      List single = Collections.singletonList((Sha1Digest) parents.getFirst());
      if (single == null) {
        throwNullViolation(4);
      }
      return single;
    } else {
      List unmodifiable = Collections.unmodifiableList(parents);
      if (unmodifiable == null) {
        throwNullViolation(5);
      }
      return unmodifiable;
    }
  }

  /**
   * Indices 3 to 5 are return-value checks and raise IllegalStateException; all other indices are
   * parameter checks and raise IllegalArgumentException with one formatted argument.
   */
  private static void throwNullViolation(int index) {
    String template;
    switch (index) {
      case 3:
      case 4:
      case 5:
        template = "@NotNull method must not return null";
        break;
      default:
        template = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    int argCount;
    switch (index) {
      case 3:
      case 4:
      case 5:
        argCount = 0;
        break;
      default:
        argCount = 1;
        break;
    }
    Object[] args = new Object[argCount];
    switch (index) {
      case 1:
        args[0] = "1";
        break;
      case 2:
        args[0] = "3";
        break;
      case 3:
      case 4:
      case 5:
        break;
      default:
        args[0] = "0";
        break;
    }
    String formatted = String.format(template, args);
    RuntimeException exception;
    switch (index) {
      case 3:
      case 4:
      case 5:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
        break;
    }
    throw exception;
  }
}
