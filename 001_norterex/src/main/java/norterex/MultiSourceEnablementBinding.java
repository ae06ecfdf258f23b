/*
 * Enablement binding over several radio fields: it is on when at least one field is both enabled
 * and checked.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

class MultiSourceEnablementBinding extends EnablementBinding {
  final List sources2;

  MultiSourceEnablementBinding(List control, Enablable[] ons, List sources2) {
    // assigned before super(), whose constructor already calls computeEnabled()
    this.sources2 = sources2;
    super(control, ons);
  }

  @Override
  protected boolean computeEnabled() {
    // Stops at the first enabled, checked field; an empty list yields false.
    Iterator it = this.sources2.iterator();

    RadioField source;
    do {
      if (!it.hasNext()) {
        return false;
      }

      source = (RadioField) it.next();
    } while (!source.isEnabled() || !source.isChecked());

    return true;
  }
}
