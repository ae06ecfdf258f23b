/*
 * Edits a string property with a field chosen from its allowed values: a fixed combo when the
 * property is restricted, an editable combo with history when it isn't, or a text field when no
 * values exist. Only the chosen field is non-null, and applyValue reads whichever one that is.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

final class ListPropertyEditor extends PropertyEditorBase {

  private final StringProperty property;
  private ComboField listCombo;
  private EditableComboField dropdownCombo;
  private TextField textField;

  protected ListPropertyEditor(StringProperty property) {
    this.property = property;
  }

  @Override
  public GridBuilder createEditor(PropertyEditDialog dialog, Composite content) {
    String value = property.getValue();
    List<String> list = property.getAllowedValues();
    boolean isRestricted = property.isRestricted();

    String initialValue = property.getInitialValue();
    // A non-empty initial value that isn't in the allowed list goes to the front of a copy, so the
    // list from getAllowedValues is left unmodified; e.g. allowed [a, b] with initial c gives [c,
    // a, b].
    if (initialValue.length() > 0 && !list.contains(initialValue)) {
      list = new ArrayList<>(list);
      list.add(0, initialValue); // offer the initial value first.
    }

    LabelledField valueField;
    // Because a non-empty initial value is always added, the text field is used only when there
    // are no allowed values and the initial value is empty.
    if (list.size() > 0) {
      if (isRestricted) {
        listCombo = new ComboField("Value", content);
        listCombo.setItems(list);
        listCombo.setText(value);
        valueField = listCombo;
      }
      else {
        dropdownCombo = new EditableComboField("Value", content);
        dropdownCombo.setVisibleItemCount(25);
        dropdownCombo.setText("");
        dropdownCombo.setHistory(list, value);
        valueField = dropdownCombo;
      }
    }
    else {
      textField = new TextField("Value", false, content);
      textField.setValue(value);
      textField.setWidthChars(25);
      textField.setText("");
      valueField = textField;
    }

    GridBuilder fields = new GridBuilder(content);
    fields.defaultSpan();
    fields.fillHorizontal();
    fields.noMargins();
    fields.beginRow();
    fields.addField(valueField, 0, 0);

    return fields;
  }

  @Override
  public void applyValue() {
    String value;
    if (listCombo != null) {
      value = listCombo.getTextOrEmpty();
    }
    else if (dropdownCombo != null) {
      value = dropdownCombo.getValue();
    }
    else if (textField != null) {
      value = textField.getValue();
    }
    else {
      throw new BugException();
    }

    property.setValue(value);
  }
}
