/*
 * Resets each property in its set to its initial value, handling the boolean, integer and string
 * kinds. It then fires one change event on the list model reached through owner.owner.container,
 * so the shown list refreshes.
 */
package norterex;

import java.util.Set;

class ApplyPropertiesTask extends OptionHandler2 {

  final Set<Property> items;
  final ResetPropertiesAction owner;

  ApplyPropertiesTask(ResetPropertiesAction owner, Set<Property> items) {
    this.owner = owner;
    this.items = items;
  }

  @Override
  protected void resetCache() {
    // reset properties to their initial value.
    for (Property n : this.items) {
      if (n instanceof BooleanProperty) {
        var p = (BooleanProperty) n;
        p.setValue(p.getInitialValue());
      }
      else if (n instanceof IntegerProperty) {
        var p = (IntegerProperty) n;
        p.setValue(p.getInitialValue());
      }
      else if (n instanceof StringProperty) {
        var p = (StringProperty) n;
        p.setValue(p.getInitialValue());
      }
      else {
        // Any other Property subclass stops the reset here, before the change event fires.
        throw new BugException();
      }
    }

    // finally, tell the property list about the changes.
    SimpleListModel model = (SimpleListModel) owner.owner.container.getFactory();
    var store = model.getList();
    store.fireChanged();
  }
}
