/*
 * A visibility resolver that applies its base logic first and then lets the owning filter model
 * promote entries judged invisible_unchanged to visible. Every other result passes through
 * unchanged.
 */
package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ListVisibilityModel extends VisibilityResolver
{
  final ListFilterModel owner;

  ListVisibilityModel(ListFilterModel owner, FileKindFilter options, BooleanSupplier supplier)
  {
    super(options, supplier);
    this.owner = owner;
  }

  @Override
  @NotNull
  protected Visibility resolveVisibility(@NotNull DetailedEntry entry, @Nullable Object status) {
    Visibility visibility = super.resolveVisibility(entry, status);

    // Because && short-circuits, the cast to RevisionFileEntry happens only when the base result
    // is invisible_unchanged. In that case any other DetailedEntry type would throw
    // ClassCastException.
    if ((visibility == Visibility.invisible_unchanged) && (this.owner.isVisible((RevisionFileEntry) entry))) {
      return Visibility.visible;
    }
    return visibility;
  }
}
