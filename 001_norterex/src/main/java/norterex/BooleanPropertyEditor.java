/*
 * Edits a boolean property with two radio buttons in one group. createEditor selects the button
 * matching the current value and puts the buttons on two rows; applyValue later writes back
 * whether the true button is checked.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class BooleanPropertyEditor extends PropertyEditorBase {

  private final BooleanProperty property;
  private RadioField trueButton;

  protected BooleanPropertyEditor(BooleanProperty property) {
    this.property = property;
  }

  @Override
  public GridBuilder createEditor(PropertyEditDialog dialog, Composite content) {
    ButtonGroup buttonGroup = new ButtonGroup();
    trueButton = new RadioField("true", buttonGroup, content);
    RadioField falseButton = new RadioField("false", buttonGroup, content);
    if (property.getValue()) {
      trueButton.notifyGroup();
    }
    else {
      falseButton.notifyGroup();
    }

    GridBuilder fields = new GridBuilder(content);

    int row = fields.beginRow();
    fields.add(trueButton.getControl(), row, fields.defaultSpan());
    row = fields.endRow();
    fields.add(falseButton.getControl(), row, fields.defaultSpan());

    return fields;
  }

  @Override
  public void applyValue() {
    // An unchecked true button writes false, so createEditor must have run first.
    property.setValue(trueButton.isChecked());
  }
}
