/*
 * Builds the dialog shown when a process seems to hang. The constructor sets its title and
 * relabels two buttons as "Kill Process" and "Wait". createMainControl lays out, in rows, a
 * heading, a read-only field holding the process name and an instruction label.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ProcessKillerDialog extends DialogBase
{
	private final String processName;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 */
	protected ProcessKillerDialog(String processName, @NotNull ShellScope shell)
	{
		super(2144, "sgProcessKiller", shell);
		this.processName = processName;

		setTitle("Process Not Responding");

		getLogger().setText("Kill Process");
		getCancelButton().setText("Wait");
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent)
	{
		Composite composite = WidgetFactory.createPanel(parent);
		LayoutBuilder builder = LayoutBuilder.create(600, composite);

		builder.add(ControlFactory.createFormattedLabel(GitUser.getAuthorEmail() + " is waiting for the following process to finish.",
				DisplayManager.getDispatcher().getPrimaryStyle(),
				composite));
		builder.nextRow();

		// The field shows the process name but does not let the user edit it.
		ReadOnlyTextField textField = ReadOnlyTextField.createReadOnly(null, this.processName, composite);
		textField.textWidget().setSelection(0);
		builder.add(textField.textWidget());
		builder.nextRow();

		StringBuilder text = new StringBuilder();
		text.append("If you think the process is hanging, click the 'Kill Process' button, otherwise 'Wait'.");
		// The label's wrap width of 400 is multiplied by the panel's DPI factor so it keeps its
		// size on scaled displays.
		builder.add(ControlFactory.createLabel(text.toString(),
				DisplayManager.getDispatcher().getSecondaryStyle(),
				400 * WidgetUtils.getDpiFactorOf(composite),
				composite));
		return composite;
	}

	protected void prepareAndShow()
	{
		close(-1);
	}
}
