/*
 * Edits an integer property with a field bounded by its minimum and maximum. A listener
 * revalidates on each event and shows or clears the dialog's error. applyValue stores the field's
 * value via getValueOrMin.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class TextPropertyEditor extends PropertyEditorBase {

  private final IntegerProperty property;
  private RangedIntegerField field;

  protected TextPropertyEditor(IntegerProperty property) {
    this.property = property;
  }

  @Override
  public GridBuilder createEditor(PropertyEditDialog dialog, Composite content) {
    field = new RangedIntegerField("Value", content, property.getMin(), property.getMax());
    field.setValue(property.getValue());
    // Selecting all lets typing replace the current value outright.
    field.getField().selectAll();
    field.getField().addListener(
      e -> {
        try {
          field.getValidatedValue();
          dialog.setError((String) null);
        }
        catch (FormValidationException x) {
          dialog.setError(x.getMessage());
        }
      }
    );

    GridBuilder fields = new GridBuilder(content);
    fields.defaultSpan();
    fields.fillHorizontal();
    fields.noMargins();
    fields.beginRow();
    fields.addField(field.getField(), 0, 0);

    return fields;
  }

  @Override
  public void applyValue() {
    int value = field.getValueOrMin();
    property.setValue(value);
  }
}
