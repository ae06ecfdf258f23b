/*
 * Dialog that asks for a feature name and, when two or more main branches are offered, which one
 * to start from. Typed text is sanitized and prefixed with the flow title. The result is checked
 * against existing branch names and branch-name rules, and the resulting branch is shown in a
 * label. On confirmation, hasChildShells passes the ref from the latest successful check, the
 * chosen main branch and a Runnable that finishes the dialog to onStart as one CacheKey.
 */
package norterex;

import java.util.Comparator;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.miratra.norterex.Icons;
import lombok.SneakyThrows;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeatureStartDialog extends ConfigurableDialog implements EditorChecker {

  /**
   * Orders main branches by head name without remote prefix; it sorts the combo and breaks ties in
   * FeatureStarter.findClosestMain.
   */
  public static final Comparator BRANCH_ORDER = Comparator.comparing((CommitRelation c) -> c.getHead().getNameWithoutRemote());

  @NotNull
  private final Set mainBranches;
  private final ObjectHolder defaultNameSource;
  private final String branchPrefix;
  private final String suggestedName;
  /**
   * Short names of the flow's excluded refs; a typed name that matches one of them is rejected.
   */
  private final Set existingBranchNames;
  @Nullable
  private final CommitRelation preselectedMain;
  @NotNull
  private final Consumer onStart;
  @Nullable
  private final Sha1Digest startCommit;

  /**
   * Stays null when only one main branch exists, and later code tests it for null to tell the two
   * layouts apart.
   */
  private ChoiceField mainBranchCombo;
  private TextField featureNameField;
  private Label resultLabel;
  /**
   * Ref from the last successful name check, reset to null whenever a check fails.
   */
  @Nullable
  private CommitRef3 branchName;

  public FeatureStartDialog(@Nullable Sha1Digest startCommit, @NotNull GitFlowState flowState, @NotNull Set mainBranches, @Nullable CommitRelation preselectedMain, @NotNull ObjectHolder defaultNameSource, @NotNull WindowPlacementProvider placer, @NotNull ShellScope shellScope, @NotNull Consumer onStart) {
    // Description text depends on the start commit and on the number of main branches; see
    // buildDescription.
    super(268437616, "stdFeatureStart" + (mainBranches.size() >= 2 ? "MultipleMain" : ""), "Start a new feature", FeatureStartDialog.buildDescription(startCommit, mainBranches), Icons.getFeatureStartImage(), shellScope);
    // At least one main branch is required, and a preselected one must belong to the set.
    Assertions.assertTrue(mainBranches.size() >= 1);
    Assertions.assertTrue(preselectedMain == null || mainBranches.contains(preselectedMain));
    this.startCommit = startCommit;
    this.existingBranchNames = FeatureStartDialog.branchNamesOf(flowState);
    this.mainBranches = mainBranches;
    this.preselectedMain = preselectedMain;
    this.defaultNameSource = defaultNameSource;
    // The flow title becomes the prefix for every typed name, and the raw name is the fallback
    // default text.
    this.branchPrefix = flowState.getTitle();
    this.suggestedName = flowState.getRawName();
    this.onStart = onStart;
    this.setPlacer(mainBranches.size() >= 2 ? "standard.feature.start.multipleMain" : "standard.feature.start.singleMain", 300, 30, placer);
    this.setTitle("Start Feature");
    this.getLogger().setText("Start");
  }

  @Override
  protected void focusFirstControl() {
    // Focus moves to the name field only when a main branch is preselected; otherwise nothing is
    // focused here.
    if (this.preselectedMain != null) {
      this.featureNameField.focus();
    }
  }

  @NotNull
  @Override
  protected final Control createMainControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    if (this.mainBranches.size() >= 2) {
      this.mainBranchCombo = new StartFromBranchCombo(this, new ComboField("Start From", panel));
      // Entries appear alphabetically by short head name, using BRANCH_ORDER.
      this.mainBranchCombo.setItems(CollectionUtils.sortedCopy(this.mainBranches, BRANCH_ORDER));
      if (this.preselectedMain != null) {
        this.mainBranchCombo.setSelectedItem(this.preselectedMain);
      }
      this.mainBranchCombo.addListener(this.uiTracker);
    }
    this.featureNameField = new TextField("Feature Name", false, panel);
    this.fillDefaultName();
    // Each text edit is passed through BranchNameFilter.sanitize before it reaches the field.
    this.featureNameField.getTextControl().addListener(25, e -> {
      e.text = BranchNameFilter.sanitize(e.text);
    });
    this.resultLabel = WidgetFactory.createLabel(panel);
    this.resultLabel.setFont(DisplayManager.getDispatcher().getFont());
    this.featureNameField.addListener3(this.uiTracker);
    // Registers this dialog as the checker, so checkEditor runs when the name field changes.
    this.getEditorRegistrar().registerCheckingEditor(this.featureNameField, this);
    GridBuilder grid = GridBuilder.forComposite(panel);
    grid.reset();
    grid.useDefaults();
    grid.noMargins();
    // The combo row is laid out only in the multi-main layout.
    if (this.mainBranchCombo != null) {
      grid.place(this.mainBranchCombo.getModel(), grid.currentColumn(), 0);
      grid.newRow();
    }
    grid.place(this.featureNameField, grid.currentColumn(), 0);
    grid.newRow();
    grid.placeSpan(this.resultLabel, grid.currentColumn(), 2);
    return panel;
  }

  @Override
  @SneakyThrows
  public final void checkEditor(@NotNull Editor editor) {
    String shortName;
    try {
      // An empty combo selection shows up as an index below zero.
      if (this.mainBranchCombo != null && editor == this.mainBranchCombo.getModel() && this.mainBranchCombo.getSelectedIndex() < 0) {
        throw new ValidationException("A main branch to start this feature from must be selected.");
      }
      if (editor == this.featureNameField) {
        String name = this.featureNameField.getText();
        // A null text fails with a message-less ValidationException.
        if (name == null) {
          throw new ValidationException();
        }
        // For example, title "feature/" and name "login" give a ref whose short name
        // "feature/login" is checked next.
        this.branchName = CommitRef3.branchRef(this.branchPrefix + name);
        shortName = FeatureStartDialog.toBranchName(this.branchName);
        // Duplicate names are reported before the general branch-name rules are applied.
        if (this.existingBranchNames.contains(shortName)) {
          throw new ValidationException("A branch with this name already exists. Choose a different name.");
        }
        String error = BranchNameFilter.validate(shortName);
        if (error != null) {
          throw new ValidationException("Invalid branch name: " + error);
        }
        this.resultLabel.setText(Localization.translateRequired("Resulting Branch: " + shortName, ComponentKind.label, this.getShell()));
      }
    }
    catch (ValidationException e) {
      // Clears the ref and label so a failed check leaves no earlier name for hasChildShells, then
      // rethrows.
      this.branchName = null;
      this.resultLabel.setText("");
      throw e;
    }
  }

  @Override
  protected void hasChildShells() {
    // Without a combo, the single main branch is taken straight from the set.
    CommitRelation commit = this.mainBranchCombo != null ? (CommitRelation)this.mainBranchCombo.getSelectedItem() : (CommitRelation)this.mainBranches.iterator().next();
    // The base hasChildShells is wrapped in a Runnable, so the consumer decides when it runs.
    this.onStart.accept(new CacheKey(this.branchName, commit, (Runnable) () -> super.hasChildShells()));
  }

  private void fillDefaultName() {
    // A value held in the shared holder wins over the flow's suggestion. The suggestion is filled
    // in with the cursor placed at its end.
    String name = (String)this.defaultNameSource.getValue();
    if (name != null) {
      this.featureNameField.setText(name);
    } else if (this.suggestedName.length() > 0) {
      this.featureNameField.setText(this.suggestedName);
      this.featureNameField.setSelection(this.suggestedName.length(), this.suggestedName.length());
    }
  }

  @NotNull
  private static String buildDescription(@Nullable Sha1Digest startCommit, @NotNull Set mainBranches) {
    StringBuilder builder = new StringBuilder();
    builder.append("Enter the name of the new feature branch.");
    // One main branch is named by its quoted summary; with more, a generic phrase is used.
    String mainLabel = mainBranches.size() == 1 ? "'" + ((CommitRelation)mainBranches.iterator().next()).getSummary() + "'" : "the selected main branch";
    // For example, no start commit and a single main with summary "develop" yield "... fork a new
    // branch from 'develop'."
    if (startCommit == null) {
      builder.append(" This operation will fork a new branch from");
    } else {
      builder.append(" This operation will fork a new branch from the selected commit and assign it to");
    }
    builder.append(" ");
    builder.append(mainLabel);
    builder.append(".");
    return builder.toString();
  }

  private static Set branchNamesOf(GitFlowState flowState) {
    return (Set)flowState.getExcludedRefs().stream().map(ref -> FeatureStartDialog.toBranchName(ref)).collect(Collectors.toSet());
  }

  @NotNull
  private static String toBranchName(CommitRef3 ref) {
    return ref.getNameWithoutRemote();
  }
}
