/*
 * Immutable group of entries at a given level, with an optional wider list of alternatives that
 * must include every entry.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeEntryGroup {

  private final List entries;
  private final List alternatives;
  private final int level;

  public TreeEntryGroup(@NotNull List entries, @Nullable List alternatives, int level) {
    // When alternatives are given, every entry must appear among them; a null alternatives list
    // skips the check.
    Assertions.assertTrue((alternatives == null) || alternatives.containsAll(entries));
    // make sure that the entries list is never mutated
    this.entries = Collections.unmodifiableList(entries);
    this.alternatives = alternatives;

    this.level = level;
  }

  @NotNull
  public List getEntries() {
    return entries;
  }

  @Nullable
  public List getAlternatives() {
    return alternatives;
  }

  public int getLevel() {
    return level;
  }
}
