/*
 * Wizard step where the user picks one of three window styles, either with radio buttons or by
 * clicking their icons. The styles are laid out in three columns of option, icon and description.
 * Next stays disabled until a visible option is checked. On continue the choice goes to
 * SetupWizard as a ViewMode. Log Graph and Working Tree finish at once, while Standard first asks
 * for confirmation and finishes only through ProceedAction.
 */
package norterex;

import com.miratra.norterex.Icons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Displays options for configuring the NorteRex window mode: Standard, WT, Log.
 */
final class WindowStyleStep
  extends WizardStep
{
  /**
   * Created in createControl, so they are null until it runs; activate, runSafely and
   * updateNextEnabled depend on them.
   */
  private RadioField standardOption;
  private RadioField logGraphOption;
  private RadioField workingTreeOption;

  public WindowStyleStep(@NotNull SetupWizard wizard) {
    super("Style", wizard);
  }

  @Override
  public String getDescription() {
    // Only the greeting is chosen by UpdaterMode.select; the instruction sentence is appended
    // unchanged to both variants.
    return UpdaterMode.select("Welcome to " + GitUser.getAuthorEmail() + "!", "\u6B22\u8FCE\u4F7F\u7528 " + GitUser.getAuthorEmail() + "\uFF01") + "\nChoose the window style you prefer. You can change this option later in the preferences.";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);

    // listen to any widget change to control the Next button ...
    EditorListener updateNextListener = editor -> updateNextEnabled();

    ButtonGroup group = new ButtonGroup();
    standardOption = new RadioField("Standard (workflow oriented)", group, panel);
    logGraphOption = new RadioField("Log Graph (commit oriented)", group, panel);
    workingTreeOption = new RadioField("Working tree (file oriented)", group, panel);

    // Clicking an icon label selects its option, but only when that radio button is enabled.
    Label standardLabel = new Label(panel, SWT.NONE);
    standardLabel.setImage(Icons.getStandardImage());
    standardLabel.addListener(SWT.MouseDown, event -> selectOption(standardOption));

    Label logGraphLabel = new Label(panel, SWT.NONE);
    logGraphLabel.setImage(Icons.getLogGraphImage());
    logGraphLabel.addListener(SWT.MouseDown, event -> selectOption(logGraphOption));

    Label workingTreeLabel = new Label(panel, SWT.NONE);
    workingTreeLabel.setImage(Icons.getWorkingTreeImage());
    workingTreeLabel.addListener(SWT.MouseDown, event -> selectOption(workingTreeOption));

    // Undecided = hack to have empty selection for a 'guiding' question
    // note that the default button has no mnemonic ...
    RadioField noDefaultButton = new RadioField("Undecided", group, panel);
    // Checking the hidden button first makes the group start with none of the three visible
    // options checked.
    noDefaultButton.notifyGroup();
    noDefaultButton.setVisible(false);

    // Only the three visible options trigger updateNextEnabled; the hidden button is not bound.
    standardOption.bind(updateNextListener);
    logGraphOption.bind(updateNextListener);
    workingTreeOption.bind(updateNextListener);

    MnemonicAssigner mnemonics = MnemonicAssigner.create();
    // The options are registered in standard, working tree, log graph order, and assign is called
    // once after all three.
    standardOption.addTo(mnemonics);
    workingTreeOption.addTo(mnemonics);
    logGraphOption.addTo(mnemonics);
    mnemonics.assign();

    GridBuilder gb = GridBuilder.create(panel);
    ControlRows rows = new ControlRows();
    gb.reset();
    gb.newRow();
    gb.addRows(0, rows);
    gb.newRow();
    gb.addRows(0, rows);

    // set up top row -> option
    gb.nextRow();
    // Columns 0, 2 and 4 hold the three styles, and the icon and description rows reuse the same
    // columns.
    gb.add(standardOption, gb.currentRow(), 0);
    gb.add(logGraphOption, gb.currentRow(), 2);
    gb.add(workingTreeOption, gb.currentRow(), 4);
    gb.endRow();

    // set up second row: icon
    gb.nextRow();
    gb.add(standardLabel, gb.currentRow(), 0, Alignment.BEGIN, Alignment.BEGIN);
    gb.add(logGraphLabel, gb.currentRow(), 2, Alignment.BEGIN, Alignment.BEGIN);
    gb.add(workingTreeLabel, gb.currentRow(), 4, Alignment.BEGIN, Alignment.BEGIN);
    gb.endRow();

    // set up third row: explanations
    gb.nextRow();
    Control standardLine = WidgetFactory.createTextLabel(
      "- Working Tree and Graph\n" +
      "- repository tabs\n\n" +
      "- recommended for new users"
      , panel);
    gb.add(standardLine, gb.currentRow(), 0, Alignment.BEGIN, Alignment.BEGIN);

    Control logGraphLine = WidgetFactory.createTextLabel(
      "- Working Tree as graph node\n" +
      "- full feature set\n\n" +
      "- recommended for power users"
      ,
      panel);
    gb.add(logGraphLine, gb.currentRow(), 2, Alignment.BEGIN, Alignment.BEGIN);

    Control workingTreeLine = WidgetFactory.createTextLabel(
      "- needs Log window for full history\n" +
      "- file display from submodules\n\n" +
      "- NorteRex 19.1 defaults"
      , panel);
    gb.add(workingTreeLine, gb.currentRow(), 4, Alignment.BEGIN, Alignment.BEGIN);

    gb.endRow();
    // if no option is selected, the next button is disabled
    gb.add(noDefaultButton, gb.nextRow(), 0);

    return panel;
  }

  @Override
  public void activate() {
    // Next is recomputed from the current radio state on every activation.
    super.activate();
    updateNextEnabled();
  }

  @Override
  protected void runSafely(@NotNull Runnable done) {
    // Standard wins if it is checked, then Log Graph; anything else maps to ViewMode.wt.
    ViewMode windowMode = standardOption.isChecked() ? ViewMode.standard : logGraphOption.isChecked() ? ViewMode.log : ViewMode.wt;
    ((SetupWizard)getWizard()).setWindowStyle(windowMode);
    // The style is stored in the wizard before any dialog appears, so Standard is set even before
    // the user confirms it.
    if (windowMode != ViewMode.standard) {
      done.run();
      return;
    }

    // show the info dialog only when standard view was selected
    OptionDialog d = new OptionDialog(
      "sgSetupStdWnd",
      ((SetupWizard)getWizard()).getTitle(),
      "Do you want to use the Standard Window?",
      "We recommend the Standard window for *new NorteRex users*.\n\n" +
      "If you have used older NorteRex versions, you might be surprised that the Standard window *looks different* than you are used " +
      "to. In case you want to get the previous experience, consider to select the *Log Graph* or *Working Tree* window instead.",
      "Use Standard Window",
      false,
      ((SetupWizard)getWizard()).getShellScope());
    d.setActionHandlers(new DialogOptions(false, true, false), StateStore.INSTANCE);
    // done is handed to ProceedAction, which runs it from resetCache; it is not called here
    // directly.
    d.show(new ProceedAction(this, done));
  }

  /**
   * Selects Log Graph in code; activate recomputes Next when the page is shown.
   */
  public void selectLogGraph() {
    logGraphOption.notifyGroup();
  }

  private void selectOption(RadioField option) {
    // A disabled option ignores icon clicks; an enabled one is checked through its group and then
    // takes the focus.
    if (option.isEnabled()) {
      option.notifyGroup();
      option.focus();
    }
  }

  private void updateNextEnabled() {
    // The hidden Undecided button is not counted, so Next is enabled only once one of the three
    // visible styles is checked.
    boolean enabled = standardOption.isChecked() || logGraphOption.isChecked() || workingTreeOption.isChecked();
    ((SetupWizard)getWizard()).getButtonBar().setNextEnabled(enabled);
  }
}
