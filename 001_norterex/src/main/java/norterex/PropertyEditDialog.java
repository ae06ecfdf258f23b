/*
 * Dialog that edits one low-level property. The constructor picks an editor by the property's
 * kind. createMainControl stacks an optional notice, the property's label and the editor's fields.
 * hasChildShells writes the edited value back through the editor before the superclass runs.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class PropertyEditDialog extends ConfigurableDialog {

  private final Property property;
  private final PropertyEditorBase editor;

  public PropertyEditDialog(Property property, ShellScope scope) {
    super(268437616, "scPropertyEdit",
      "Edit low-level property value", "Set the value for property '" + property.getKey() + "'", scope);

    this.property = property;
    // Integer properties go to TextPropertyEditor and string properties to ListPropertyEditor. Any
    // other kind fails during construction, so editor is never null afterwards.
    if (property instanceof BooleanProperty) {
      editor = new BooleanPropertyEditor((BooleanProperty) property);
    }
    else if (property instanceof IntegerProperty) {
      editor = new TextPropertyEditor((IntegerProperty) property);
    }
    else if (property instanceof StringProperty) {
      editor = new ListPropertyEditor((StringProperty) property);
    }
    else {
      throw new BugException("unexpected property " + property);
    }

    setTitle("Edit Property");
  }

  @Override
  protected @NotNull Control createMainControl(@NotNull Composite parent) {
    Composite content = WidgetFactory.createPanel(parent);
    // The label width is 500 scaled by the panel's DPI factor, e.g. 1000 at a factor of 2. Links
    // in the label use the browser hyperlink action.
    Control labelControl = ControlFactory.createPlainLabelWithOptions(property.getLabel(), DisplayManager.getDispatcher().getDefaultFont(),
      500 * WidgetUtils.getDpiFactorOf(content), content,
      BrowserHyperlinkHandler.LINK_ACTION);
    GridBuilder fields = editor.createEditor(this, content);

    LayoutBuilder layout = LayoutBuilder.of(content);

    // At most one notice is shown, and the deprecated one wins when both flags are set.
    if (property.isDeprecated()) {
      String message = "This property is deprecated! Related functionality is likely to be removed in a future version of " + GitUser.getAuthorEmail() + ".";
      layout.add(ControlFactory.createFormattedLabel(message, DisplayManager.getDispatcher().getSmallFont(), content));
      layout.newLine();
    }
    else if (property.isReadOnly()) {
      String message = "This property is experimental! Related functionality may not be stable or likely subject to change.";
      layout.add(ControlFactory.createFormattedLabel(message, DisplayManager.getDispatcher().getSmallFont(), content));
      layout.newLine();
    }

    layout.add(labelControl);
    layout.newLine();

    layout.add(fields);

    return content;
  }

  @Override
  protected void hasChildShells() {
    editor.applyValue();
    super.hasChildShells();
  }
}
