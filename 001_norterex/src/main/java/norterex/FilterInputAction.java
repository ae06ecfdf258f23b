/*
 * A filter whose default rule accepts any FilterInput that is not marked rejected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class FilterInputAction extends FilterBase {
  protected FilterInputAction(@NotNull FilterInput filterInput) {
    super(filterInput);
  }

  protected boolean accepts(@NotNull FilterInput filterInput) {
    return !filterInput.isRejected();
  }

  @Override
  protected boolean accepts(@NotNull Object selection) {
    // The cast throws ClassCastException when the selection is not a FilterInput.
    return this.accepts((FilterInput)selection);
  }
}
