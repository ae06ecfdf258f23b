package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Name and email fields of the license request; the task sends them to the license server.
 */
final class RequestForm implements EditorChecker
{
  private final UrlOpener connector;
  private TextField nameField;
  private TextField emailField;

  RequestForm(@NotNull UrlOpener connector)
  {
    this.connector = connector;
  }

  @NotNull
  Control createControl(@NotNull Composite parent, @NotNull MnemonicAssigner assigner)
  {
    Composite panel = WidgetFactory.createPanel(parent);
    nameField = TextField.create("Name", panel);
    emailField = TextField.create("Email", panel);
    // Mnemonics are assigned in field order, name before email.
    nameField.setupEditor(assigner);
    emailField.setupEditor(assigner);

    ControlRow row = ControlRow.create(panel);
    row.add(nameField);
    row.nextRow();
    row.add(emailField);
    return panel;
  }

  void registerEditors(@NotNull CheckerRegistry registry)
  {
    // Both fields report to checkEditor, which checks only the field it is given.
    registry.registerCheckingEditor(nameField, this);
    registry.registerCheckingEditor(emailField, this);
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException
  {
    // Only a null name is rejected.
    if (editor == nameField && nameField.getValue() == null)
    {
      throw new ValidationException("Please enter your name.");
    }
    if (editor == emailField && !GitUser.isValidEmail(emailField.getValue()))
    {
      throw new ValidationException("Please enter a valid email address.");
    }
  }

  /**
   * The task takes the values the fields hold now.
   */
  @NotNull
  LicenseRequestTask createTask(@NotNull LicenseRequestListener listener)
  {
    // Requires createControl to have run, since the fields are set there.
    return new LicenseRequestTask(nameField.getNonNullValue(), emailField.getNonNullValue(), listener, connector);
  }
}
