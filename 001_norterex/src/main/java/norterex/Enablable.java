/*
 * Contract for targets that an enablement binding switches on or off.
 */
package norterex;

import java.util.List;

public interface Enablable {
  void apply(boolean enabled, List controls);

  boolean isVisible();
}
