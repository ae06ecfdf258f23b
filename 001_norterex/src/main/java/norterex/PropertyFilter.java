/*
 * Edit action for the properties table, allowed only when the base check passes and a selected
 * property exists that is not local.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PropertyFilter extends EditItemAction {
  PropertyFilter(LowLevelPropertiesPage page, SelectionModel selection, ButtonBarOwner context) {
    super(selection, context);
  }

  @Override
  protected boolean accepts(@NotNull SelectionModel selection) {
    if (!super.accepts(selection)) {
      return false;
    } else {
      Property property = (Property)selection.getSingleSelected();
      // A null result means no single selected property; local properties are refused.
      return property != null && !property.isLocal();
    }
  }
}
