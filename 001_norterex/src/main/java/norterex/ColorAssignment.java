/*
 * Pairs the map from ref to LaneColor with the list of commits that carry a kept ref.
 */
package norterex;

import java.util.List;
import java.util.Map;

class ColorAssignment {
  final Map assignments;
  final List refs;

  protected ColorAssignment(Map assignments, List refs) {
    this.assignments = assignments;
    this.refs = refs;
  }
}
