/*
 * Collects a name and email through a RequestForm. On Request, it runs the form's task under a
 * progress dialog on the given executor. The listener adapter closes this dialog with code 2 after
 * either outcome.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class RequestLicenseDialog extends BaseDialog2
{
  private final UrlOpener connector;
  private final Executor executor;
  private RequestForm requestForm;

  public RequestLicenseDialog(@NotNull UrlOpener connector, @NotNull Executor executor, @NotNull ShellScope contextualParent)
  {
    super(67696, "dgRegisterRequestLicense", "Request License", "Please provide your name and email address to which the license will be sent.", contextualParent);
    this.connector = connector;
    this.executor = executor;

    setTitle("Request License");
    getAffirmAction().setText("Request");
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent)
  {
    this.requestForm = new RequestForm(this.connector);

    MnemonicAssigner config = MnemonicAssigner.create();
    Control control = this.requestForm.createControl(parent, config);
    // Mnemonics are assigned only after the form has created its controls, so the form's labels
    // take part.
    config.assign();

    this.requestForm.registerEditors(getEditorRegistrar());

    return control;
  }

  @Override
  protected void onOk()
  {
    var task = this.requestForm.createTask(new RequestLicenseListenerAdapter(this));
    // onOk does not close the dialog itself; closing is left to the adapter's callbacks.
    ProgressDialog.show(task, this.executor, "Request License", false, false, getParentSource());
  }
}
