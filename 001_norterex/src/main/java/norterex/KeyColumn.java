/*
 * Table column that shows each property's key and adds status suffixes after the base description.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class KeyColumn extends ColumnBase<Property> {

  KeyColumn(LowLevelPropertiesPage page, String header) {
    super(header);
  }

  @Override
  protected void describeItem(@NotNull Property item, @NotNull StyledTextSink styledTextSink) {
    super.describeItem(item, styledTextSink);
    // Deprecated takes priority over read-only, so a property that is both gets only '
    // (deprecated!)'. The ' *' suffix is added separately, so a deprecated applied property ends
    // with ' (deprecated!) *'.
    if (item.isDeprecated()) {
      styledTextSink.appendSuffix(" (deprecated!)");
    } else if (item.isReadOnly()) {
      styledTextSink.appendSuffix(" (experimental!)");
    }

    if (item.isApplied()) {
      styledTextSink.appendSuffix(" *");
    }

  }

  @Override
  @Nullable
  public String getText(@NotNull Property item) {
    return item.getKey();
  }
}
