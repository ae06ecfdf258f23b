/*
 * Contract for property editors: createEditor builds the widgets, and applyValue later stores
 * their value.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

abstract class PropertyEditorBase {
  protected abstract GridBuilder createEditor(PropertyEditDialog dialog, Composite content);

  protected abstract void applyValue();
}
