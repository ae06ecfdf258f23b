/*
 * Dialog asking for the options of a subtree split or push: whether to rejoin, an optional
 * annotation prefix and, for splits with candidate branches, the branch to update. Initial values
 * come from the preferences, and the editors are validated through checkEditor. On confirmation
 * hasChildShells copies the choices into fields and writes rejoin and prefix back to the
 * preferences. Callers read the result through the getters only after that, since until then they
 * hold null or false.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Prompts for additional options for "git subtree split".
 */
final class SubtreeSplitDialog extends ConfigurableDialog implements EditorChecker {

  /**
   * Null means no branch combo is created and no branch check runs, as with createPushDialog;
   * otherwise it holds the candidates offered in the combo.
   */
  private final @Nullable List<CommitRef3> branches;
  private final @Nullable BranchAccess refUpdater;
  private final @NotNull Preferences config;

  private CheckBoxField rejoinCheckbox;
  private CheckBoxField annotateCheckbox;
  private TextFieldBase prefixField;
  private @Nullable EditableComboField branchCombo;

  /**
   * Set by hasChildShells from the dialog's editors.
   */
  private @Nullable CommitRef3 selectedBranch;
  private boolean rejoin;
  private @Nullable String prefix;

  public static SubtreeSplitDialog createSplitDialog(@NotNull final String subtreePath, @NotNull NamedRef2 ref,
      @Nullable List<CommitRef3> branches, @NotNull BranchAccess refUpdater, @NotNull Preferences config, @NotNull ShellScope nesting) {
    return new SubtreeSplitDialog("sgSubtreeSplit", SubtreeLabels.getSubtreeSplitTitle(),
        "Do you want to update subtree '" + subtreePath + "'?",
        "HEAD changes from sub-directory '" + subtreePath + "' will be rewritten onto '" + ref.getShortName() + "'.",
        branches, refUpdater, config, nesting);
  }

  public static SubtreeSplitDialog createPushDialog(@NotNull final String subtreePath, @NotNull NamedRef2 ref,
      @NotNull Preferences config, @NotNull ShellScope nesting) {
    return new SubtreeSplitDialog("sgSubtreePush", SubtreeLabels.getSubtreePushTitle(),
        "Do you want to push back subtree '" + subtreePath + "'?",
        "HEAD changes from sub-directory '" + subtreePath + "' will be rewritten onto '" + ref.getShortName() + "' and pushed back.",
        null, null, config, nesting);
  }

  private SubtreeSplitDialog(@NotNull String qName, @NotNull final String title,
      @NotNull final String message, @NotNull final String expl,
      @Nullable List<CommitRef3> branches, @Nullable BranchAccess refUpdater, @NotNull Preferences config, @NotNull ShellScope nesting) {

    super(268437616, qName, message, expl, nesting);
    this.branches = branches;
    this.refUpdater = refUpdater;
    this.config = config;

    setTitle(title);
  }

  @Override
  protected @NotNull Control createMainControl(@NotNull final Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);

    rejoinCheckbox = new CheckBoxField("Rejoin generated history (for more efficient future splits)", panel);
    // Rejoin defaults to checked when no preference is stored.
    rejoinCheckbox.setChecked(config.getBoolean("git.subtree.split.rejoin", true));

    final var annotatePrefix = config.getString("git.subtree.split.annotatePrefix", null);
    annotateCheckbox = new CheckBoxField("Annotate generated history with prefix", panel);
    // A stored prefix, not a separate flag, decides whether annotation starts checked;
    // hasChildShells stores null when annotation is off.
    annotateCheckbox.setChecked(annotatePrefix != null);

    prefixField = new TextField("Prefix", false, panel);
    prefixField.setTrim(true, false);
    prefixField.setValue(annotatePrefix);

    if (branches != null) {
      branchCombo = new EditableComboField("Subtree-Branch to update", panel);

      final var subtreeBranches = branches.stream().map(CommitRef3::getNameWithoutRemote).collect(Collectors.toList());
      // Populate combo and select initial item
      branchCombo.setHistory(subtreeBranches, subtreeBranches.size() >= 1 ? subtreeBranches.getFirst() : "");
      // Typed or pasted text is passed through BranchNameFilter.filterName before the combo
      // accepts it.
      branchCombo.getCombo().addListener(SWT.Verify, event -> event.text = BranchNameFilter.filterName(event.text));
    }
    else {
      branchCombo = null;
    }

    // Ties the prefix field's enablement to the annotate checkbox.
    EnablementBinding.bind(annotateCheckbox, EnablementBinding.createEnabler(prefixField));

    final var mgr = getEditorRegistrar();
    if (branchCombo != null) {
      mgr.registerCheckingEditor(branchCombo, this);
    }
    mgr.registerCheckingEditor(prefixField, this);
    annotateCheckbox.bind(uiTracker);
    prefixField.bind(uiTracker);
    rejoinCheckbox.bind(uiTracker);

    // Setup layout
    GridBuilder grid = GridBuilder.of(panel);
    grid.setOuterMargins();
    grid.setMargins();
    grid.setHorizontalSpacing();
    grid.setVerticalSpacing();

    grid.place(rejoinCheckbox, grid.currentRow(), 0, 1, 4);
    grid.endRow();

    grid.place(annotateCheckbox, grid.currentRow(), 0, 1, 4);
    grid.endRow();

    // Column 1 indents the prefix under the annotate checkbox.
    grid.placeAt(prefixField, grid.currentRow(), 1);

    if (branchCombo != null) {
      grid.beginSection();
      // noinspection resource
      grid.add(LayoutBuilder2.centeredRow(panel).addFilled(branchCombo).getLayout(), grid.currentRow(), 0, 1, 4);
      grid.endRow();
      // noinspection resource
      grid.place(ControlFactory.createLabel("The selected branch pointer will be set to the HEAD of the generated history.",
              DisplayManager.getDispatcher().getDefaultFont(), WidgetUtils.getDpiFactorOf(panel) * 400, panel),
          grid.currentRow(), 0, 1, 4);
    }

    return panel;
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Branch rules, in order: a value is required, the name must be valid and not the current
    // branch, and a name outside the candidate list must not already exist locally. Example:
    // candidate x passes even though x exists, but a new name y fails if a local y exists.
    if (editor == branchCombo && refUpdater != null) {
      final var input = branchCombo.getValue();
      if (input == null) {
        throw new ValidationException(AddBranchMessages.branchNameRequired());
      }

      refUpdater.checkValidBranchName(input);
      refUpdater.checkNotCurrentBranch(input);
      // branches is non-null here because the combo, which this editor must be, is only created
      // when branches is non-null.
      if (!Assertions.assertNotNull(branches).contains(CommitRef3.branchRef(input))) {
        refUpdater.checkLocalBranchNotExisting(input);
      }
    }

    // A blank prefix is rejected only while annotation is on.
    if (editor == prefixField && annotateCheckbox.isChecked() && StringUtils.isBlank(prefixField.getValue())) {
      throw new ValidationException();
    }
  }

  @Override
  protected void hasChildShells() {
    selectedBranch = branchCombo != null ? CommitRef3.branchRef(branchCombo.getNonNullValue()) : null;
    // Storing null for an unchecked annotation makes the next dialog start with annotation off.
    prefix = annotateCheckbox.isChecked() ? prefixField.getNonNullValue() : null;
    rejoin = rejoinCheckbox.isChecked();

    config.putBoolean("git.subtree.split.rejoin", rejoin);
    config.putString("git.subtree.split.annotatePrefix", prefix);

    // The results are captured before the base dialog's handling runs.
    super.hasChildShells();
  }

  public @Nullable CommitRef3 getSelectedBranch() {
    return selectedBranch;
  }

  public boolean isRejoin() {
    return rejoin;
  }

  public @Nullable String getPrefix() {
    return prefix;
  }
}
