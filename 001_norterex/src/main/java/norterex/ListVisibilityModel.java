package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ListVisibilityModel extends VisibilityResolver
{
  final ListFilterModel owner;

  ListVisibilityModel(ListFilterModel owner, ViewOptions2 options, BooleanSupplier supplier)
  {
    super(options, supplier);
    this.owner = owner;
  }

  @Override
  @NotNull
  protected Visibility computeVisibility(@NotNull CommitEntry3 entry, @Nullable StatusEntry status) {
    Visibility visibility = super.computeVisibility(entry, status);

    // Only unchanged, invisible entries can be promoted; every other result is returned as is.
    if ((visibility == Visibility.invisible_unchanged) && (this.owner.isVisible(entry))) {
      return Visibility.visible;
    }
    return visibility;
  }
}
