/*
 * A selection model that records the input panel's current layout each time the panel reports a
 * change, then signals a model change.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class AssignmentHolder extends SelectionModel {

  @Nullable
  private ControlLayout value;

  /**
   * Creates an instance.
   */
  AssignmentHolder(ControlState state, InputPanel input) {
    super(state);

    input.addListener(_ -> {
      value = input.getCurrentValue();
      onModelChanged();
    });

    setActive(true);
  }

  @Nullable
  final ControlLayout getValue() {
    return value;
  }
}
