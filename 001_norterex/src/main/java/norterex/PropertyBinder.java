/*
 * List model for the properties table. It exposes the page's property list, and editing a row
 * opens PropertyEditDialog with a PropertyEditCallback that runs the given runnable.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class PropertyBinder implements SimpleListModel<Property> {
  final LowLevelPropertiesPage page;

  PropertyBinder(LowLevelPropertiesPage page) {
    this.page = page;
  }

  @Override
  public ObservableList getList() {
    return this.page.properties;
  }

  @Override
  public void createItem(@Nullable Property selectedProperty, Consumer selectionHandler) {
  }

  @Override
  public void modifyItem(Property item, Runnable runnable) {
    (new PropertyEditDialog(item, this.page.owner)).show(new PropertyEditCallback(this, runnable));
  }
}
