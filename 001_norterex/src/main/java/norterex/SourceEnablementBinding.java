/*
 * Binding driven by a single check box field.
 */
package norterex;

import java.util.List;

class SourceEnablementBinding extends EnablementBinding {
  final CheckBoxField source;

  SourceEnablementBinding(List controls, Enablable[] ons, CheckBoxField checkBoxField) {
    // assigned before super(), whose constructor already calls computeEnabled()
    source = checkBoxField;
    super(controls, ons);
  }

  /**
   * On only when the check box is both enabled and checked; a checked but disabled box turns
   * targets off.
   */
  @Override
  protected boolean computeEnabled() {
    return this.source.isEnabled() && this.source.isChecked();
  }
}
