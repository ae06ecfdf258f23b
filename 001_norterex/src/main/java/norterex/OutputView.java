/*
 * Dialog that shows the latest command's output: a status icon, a fixed hint label and a styled
 * text area bound to the command status model, plus a checkbox and a close button. Refreshes go
 * through an OutputRefresher that is queued on the display, and it rebinds the model to the text
 * area once that area exists. The checkbox reads and writes the std.output.showForFailedCommand
 * flag, which is read with true as its default.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class OutputView
  extends BaseDialog
{
  private final CommandStatusModel context; // NOT nullable
  private final Preferences outputPrefs; // NOT nullable
  private final OptionStore settings; // NOT nullable
  private final ThrottledJob refresher; // NOT nullable
  /**
   * Null until buildContent creates it. OutputRefresher reads this field directly and checks it
   * for null and disposal.
   */
  StyledText outputText;

  public static boolean isShowOnFailure(@NotNull OptionStore settings)
  {
    return settings.getFlag("std.output.showForFailedCommand", true);
  }

  public OutputView(@NotNull CommandStatusModel context, @NotNull UiState uiState, @NotNull ShellScope scope)
  {
    super(268437616, "sgOutput", scope);

    this.context = context;
    outputPrefs = uiState.getTreeState();
    settings = uiState.getConfirmationStore();
    // Refresh runs are requested with a 300 ms delay.
    refresher = new OutputRefresher(this, 300, false, false, context);

    updateUniqueItem(ComponentKind.windowTitle, ListenerChange.remove);
    setTitle("Output");

    setPlacer("std.output", uiState.getBounds());
  }

  @Override
  protected void buildContent(@NotNull Shell shell)
  {
    Composite panel = WidgetFactory.createPanel(shell);

    Control outputAreaControl = createOutputArea(panel);
    Control optionsAreaControl = createOptionsArea(panel);

    SimpleLayoutDialog.layoutControls(outputAreaControl, optionsAreaControl, panel);
  }

  public Runnable getRefreshAction()
  {
    // Each call queues requestRun through DisplayManager.asyncExec, tied to this dialog, instead
    // of refreshing directly.
    return () -> DisplayManager.asyncExec(refresher::requestRun, this);
  }

  @NotNull
  private Control createOutputArea(@NotNull Composite parent)
  {
    int factor = WidgetUtils.getDpiFactorOf(parent);
    Composite root = WidgetFactory.createPanel(parent);

    Control iconControl = context.getStatusKind().createControl(root);
    Control label = ControlFactory.createFormattedLabel("Review the output of the latest command.", DisplayManager.getDispatcher().getDefaultStyle(), root);
    // The callback binds the model to the new text widget, the same call the refresher repeats
    // later.
    outputText = OutputDialog.createOutputText(factor, outputPrefs, root, text -> context.attach(text));

    GridBuilder builder = GridBuilder.create(root);
    builder.addFixedColumn();

    builder.addFillColumn();
    builder.addFixedRow();
    builder.add(iconControl, builder.getIconColumn(), 0);
    builder.addAligned(label, builder.getTextColumn(), 2, Alignment.FILL, Alignment.BEGIN);

    builder.addFillRow();
    builder.addSpanned(outputText, builder.getFullWidth(), 0, 1, 3);

    return root;
  }

  private Control createOptionsArea(Composite parent)
  {
    ButtonPanel panel = new ButtonPanel(parent);
    Button check = panel.addCheckBox("Show automatically for failed command");
    check.setSelection(isShowOnFailure(settings));
    // Each toggle writes the flag right away, using the same key as isShowOnFailure.
    check.addListener(SWT.Selection, e ->
      settings.setFlag("std.output.showForFailedCommand", check.getSelection()));

    setDefaultButton(panel.addButton(new CloseAction2(this, UiStrings.closeLabel(), SWT.DEFAULT), ButtonKind.CANCEL));

    return panel.buildPanel();
  }
}
