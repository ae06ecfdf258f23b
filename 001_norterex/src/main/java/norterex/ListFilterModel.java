/*
 * Filters a flat list of entries into hidden-file information by wrapping the list in a root-level
 * node and running it through a visibility resolver built around this model. Subclasses can
 * override isVisible to make entries judged invisible_unchanged visible.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ListFilterModel implements FileKindFilter
{
  private final VisibilityResolver visibility;

  protected ListFilterModel(@NotNull BooleanSupplier supplier)
  {
    this.visibility = new ListVisibilityModel(this, this, supplier);
  }

  /**
   * The default of false leaves the resolver's result unchanged.
   */
  public boolean isVisible(@NotNull RevisionFileEntry entry) {
    return false;
  }

  @Nullable
  public final HiddenFilesInfo filter(List entries, Collection firstCollection, Collection secondCollection)
  {
    // Always passes true and a new HashMap on each call.
    return this.visibility
      .buildFileTree(new EmptyListContext(entries), firstCollection, secondCollection, true, new HashMap());
  }
}
