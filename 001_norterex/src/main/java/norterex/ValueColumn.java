/*
 * Table column whose text is each property's display value, under the header passed in.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ValueColumn extends ColumnBase<Property> {

  ValueColumn(LowLevelPropertiesPage page, String header) {
    super(header);
  }

  @Override
  public String getText(@NotNull Property item) {
    return item.getDisplayValue();
  }
}
