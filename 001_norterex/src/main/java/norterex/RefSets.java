/*
 * Immutable value that holds three ref sets (refs, tags and others) and compares them by content.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RefSets {
  private final         Set refs;
  @NotNull private final Set tags;
  private final         Set others;

  public static RefSets empty() {
    return new RefSets(Collections.emptySet(), Collections.emptySet(), Collections.emptySet());
  }

  public RefSets( final @NotNull Set refs,  final @NotNull Set tags,  final @NotNull Set others) {
    // Set.copyOf makes unmodifiable copies, so later changes to the caller's sets are not seen; it
    // throws NullPointerException for a null set or a null element.
    this.refs = Set.copyOf(refs);
    this.tags = Set.copyOf(tags);
    this.others = Set.copyOf(others);
  }

  @Override
  public int hashCode() {
    // XOR of the three set hashes keeps hashCode consistent with equals, which compares the same
    // three sets.
    return refs.hashCode() ^ tags.hashCode() ^ others.hashCode();
  }

  @Override
  public boolean equals( final Object obj) {
    // Requires an exact class match. So RefSets.empty() equals any RefSets built from three empty
    // sets, but never a subclass instance.
    if (obj != null && obj.getClass() == getClass()) {
      final RefSets that = (RefSets)obj;

      return Objects.equals(refs, that.refs)
        && Objects.equals(tags, that.tags)
        && Objects.equals(others, that.others);
    }

    return false;
  }

  @NotNull
  public Set getRefs() {
    return refs;
  }

  @NotNull
  public Set getTags() {
    return tags;
  }

  @NotNull
  public Set getOthers() {
    return others;
  }
}
