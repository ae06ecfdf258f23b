/*
 * Dialog for editing the Git-Flow branch naming scheme in one of two forms. The light form takes a
 * main branch and a feature prefix; the full form takes develop and master branches, four branch
 * prefixes and a version tag prefix. Two radio buttons switch a card panel between the field sets,
 * and both sets are built and filled up front, so switching forms keeps what was entered.
 * checkEditor validates each field of the selected form, prepareAndShow adds checks across fields,
 * and hasChildShells turns the selected form's values into the GitFlowConfig that getFlowConfig
 * returns.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.miratra.norterex.Icons;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitFlowConfigureDialog
    extends ConfigurableDialog
    implements EditorListener, EditorChecker {

  /**
   * Starts as the config being edited, or null for a new one, and is replaced by the config built
   * in hasChildShells.
   */
  private GitFlowConfig myFlowConfig;
  /**
   * Remote ref names offered in both remote combos; when empty, the combos show a disabled "< none
   * >" entry.
   */
  private final List myRemotes;

  private RadioField lightRadio;
  RadioField fullRadio;
  private CardPanel switchedPanel;

  /**
   * Light-form fields, read only when fullRadio is unchecked.
   */
  private TextField mainField;
  private ChoiceField lightRemote;
  private TextField featureField;

  /**
   * Full-form fields, read only when fullRadio is checked.
   */
  private TextField developField;
  private TextField masterField;
  private ChoiceField fullRemote;
  private TextField featureBranchField;
  private TextField releaseBranchField;
  private TextField hotfixBranchField;
  private TextField supportBranchField;
  private TextField versionTagField;

  /**
   * Card contents shown by switchedPanel, one for each radio.
   */
  private Control lightCtl;
  private Control fullCtl;

  public GitFlowConfigureDialog(@Nullable GitFlowConfig flowConfig, @NotNull List remotes, @NotNull WindowPlacementProvider placementProvider, @NotNull ShellScope shellScope) {
    super(
        268437616, "sgFlowConfigure",
        "Configure the branch naming scheme",
        "Configure how your feature, release and hotfix branches should be named.",
        Icons.getFlowConfigureImage(), shellScope
    );

    // flowConfig may be null, in which case createMainControl loads the built-in defaults instead.
    myFlowConfig = flowConfig;
    myRemotes = remotes;

    setPlacer("git.flow.configure", 400, placementProvider);
    setTitle("Configure Git-Flow");
  }

  @NotNull
  @Override
  protected Control createMainControl(@NotNull Composite parent) {
    Composite body = WidgetFactory.createPanel(parent);

    ButtonGroup flowType = new ButtonGroup();
    String lightCaption = "Light (just feature branches)";
    // With system Git-Flow the light form cannot be used, so its caption says so and the radio is
    // disabled below.
    if (GitFlowConfig.getExternalGitFlow()) {
      lightCaption += " - not available for system Git-Flow";
    }
    lightRadio = new RadioField(lightCaption, flowType, body);
    lightRadio.addTo(uiTracker);
    lightRadio.setEnabled2(!GitFlowConfig.getExternalGitFlow());

    fullRadio = new RadioField("Full (feature, release, hotfix, support branches)", flowType, body);
    fullRadio.addTo(uiTracker);

    switchedPanel = new CardPanel(body);
    CheckerRegistry checkerRegistry = getEditorRegistrar();
    // The radios and every field below are registered with this dialog as their checker.
    checkerRegistry.registerCheckingEditor(lightRadio, this);
    checkerRegistry.registerCheckingEditor(fullRadio, this);

    // Both panels go into the same card panel, and each gets its own mnemonic assigner from
    // uiTracker.addChild().
    lightCtl = createLightPanel(uiTracker.addChild(), checkerRegistry, switchedPanel);
    fullCtl = createFullPanel(uiTracker.addChild(), checkerRegistry, switchedPanel);

    // The listeners are bound only after both panels exist, because editorChanged ends up showing
    // fullCtl or lightCtl.
    lightRadio.bind(this);
    fullRadio.bind(this);

    // With an existing config, both forms show its values; without one, the light form gets
    // MASTER_ONLY and the full form gets DEFAULT.
    if (myFlowConfig != null) {
      loadLightConfig(myFlowConfig);
      loadFullConfig(myFlowConfig);
    } else {
      loadLightConfig(GitFlowConfig.MASTER_ONLY);
      loadFullConfig(GitFlowConfig.DEFAULT);
    }

    // notifyGroup goes to the light radio only when it is enabled and there is no config or the
    // config is incomplete. With system Git-Flow the light radio is disabled, so the full form is
    // always chosen.
    if (lightRadio.isEnabled() && (myFlowConfig == null || myFlowConfig.isIncomplete())) {
      lightRadio.notifyGroup();
    } else {
      fullRadio.notifyGroup();
    }

    GridBuilder gridBuilder = GridBuilder.create(body);
    gridBuilder.beginLayout();
    gridBuilder.setMargins();
    gridBuilder.setSpacing();

    gridBuilder.add(LabelFactory.createLabel("Git-Flow Type", body), gridBuilder.labelColumn(), 0, Alignment.CENTER, Alignment.FILL);
    gridBuilder.add(lightRadio, gridBuilder.fieldColumn(), 2);
    gridBuilder.startRow();
    gridBuilder.add(fullRadio, gridBuilder.labelColumn(), 2);
    gridBuilder.endRow();
    gridBuilder.add(switchedPanel, gridBuilder.currentRow(), 0, 1, 3);

    return body;
  }

  @Override
  public void editorChanged(@NotNull Editor editor) {
    // Only a change of radio swaps the visible card; field edits are ignored here.
    if (editor == lightRadio || editor == fullRadio) {
      updateSwitchedPanel();
    }
  }

  @Override
  public void checkEditor(@NotNull Editor editor)
    throws ValidationException {
    // Only the fields of the selected form are checked, so a hidden form's fields never raise
    // errors. Branch fields must be non-empty, valid names and the four prefixes must be
    // non-empty. The version tag prefix is never checked for emptiness, only for whether a sample
    // branch starting with it is valid. The remote combos are registered but not checked here.
    if (fullRadio.isChecked()) {
      if (editor == developField || editor == masterField) {
        checkBranchName((TextField)editor);
      } else if (editor == featureBranchField || editor == releaseBranchField || editor == hotfixBranchField || editor == supportBranchField) {
        checkPrefixNotEmpty((TextField)editor);
      } else if (editor == versionTagField) {
        checkPrefixValue(versionTagField.getValue(), versionTagField);
      }
    } else {
      if (editor == mainField) {
        checkBranchName((TextField)editor);
      } else if (editor == featureField) {
        checkPrefixNotEmpty((TextField)editor);
      }
    }
  }

  @Override
  protected void populate(@NotNull ButtonPanel panel) {
    // Reset to Defaults is added ahead of the base class's buttons.
    uiTracker.addButton(panel.addButton(
        new ResetToDefaultsAction(this, "Reset to Defaults"), ButtonKind.OTHER
    ));

    super.populate(panel);
  }

  @Override
  protected void prepareAndShow()
      throws ValidationException {
    // The base checks run first; the rules across fields below apply only to the full form.
    super.prepareAndShow();

    if (fullRadio.isChecked()) {
      // Objects.equals also counts two null values as equal.
      if (Objects.equals(developField.getValueOrNull(), masterField.getValueOrNull())) {
        throw new ValidationException("Develop and master branch must be different.");
      }

      // A set drops duplicates, so fewer than four entries means at least two prefixes match. For
      // example, setting both feature and release to "feature/" gives a set of size 3.
      Set prefixes = new HashSet();
      prefixes.add(featureBranchField.getValue());
      prefixes.add(releaseBranchField.getValue());
      prefixes.add(hotfixBranchField.getValue());
      prefixes.add(supportBranchField.getValue());
      if (prefixes.size() < 4) {
        throw new ValidationException("All branch prefixes must be unique. Choose different ones.");
      }
    }
  }

  @Override
  protected void hasChildShells() {
    String remote;
    String develop;
    String master;
    String featurePrefix;
    String releasePrefix;
    String hotfixPrefix;
    String supportPrefix;
    String versionTagPrefix;

    // Only the selected form's fields are read. The light form stores its main branch as develop
    // and leaves master and the release, hotfix, support and version tag prefixes as empty
    // strings.
    if (fullRadio.isChecked()) {
      // When the combo is not valid, the remote becomes null.
      remote = fullRemote.isValid() ? ((RefName)fullRemote.getSelectedItem()).toText() : null;
      develop = developField.getValue();
      master = masterField.getValue();
      featurePrefix = featureBranchField.getValue();
      releasePrefix = releaseBranchField.getValue();
      hotfixPrefix = hotfixBranchField.getValue();
      supportPrefix = supportBranchField.getValue();
      versionTagPrefix = versionTagField.getValue();
    } else {
      remote = lightRemote.isValid() ? ((RefName)lightRemote.getSelectedItem()).toText() : null;
      develop = mainField.getValue();
      master = "";
      featurePrefix = featureField.getValue();
      releasePrefix = "";
      hotfixPrefix = "";
      supportPrefix = "";
      versionTagPrefix = "";
    }

    // The config is replaced before the base handling runs.
    myFlowConfig = GitFlowConfig.of(develop, master, featurePrefix, releasePrefix, hotfixPrefix, supportPrefix, versionTagPrefix, remote);
    super.hasChildShells();
  }

  /**
   * Returns the constructor's config until hasChildShells has run, and the built one after that.
   */
  @NotNull
  public GitFlowConfig getFlowConfig() {
    return myFlowConfig;
  }

  private void checkPrefixNotEmpty(TextField prefixField)
      throws ValidationException {
    String value = prefixField.getValueOrNull();
    // A null value is rejected before the prefix's name check.
    if (value == null) throw new ValidationException("This prefix must not be empty.");
    checkPrefixValue(value, prefixField);
  }

  private void checkBranchName(TextField branchField)
      throws ValidationException {
    String value = branchField.getValueOrNull();
    // The field label, lowercased, names the branch in the message, for example "The develop
    // branch must not be empty."
    if (value == null) throw new ValidationException("The " + branchField.getLabel().toLowerCase() + " must not be empty.");
    // checkName returns an error text, or null when the name is acceptable.
    String errorMsg = BranchNameFilter.checkName(value);
    if (errorMsg != null) throw new ValidationException("Invalid " + branchField.getLabel().toLowerCase() + ": " + errorMsg);
  }

  private void updateSwitchedPanel() {
    if (fullRadio.isChecked()) {
      switchedPanel.showCard(fullCtl);
    } else {
      switchedPanel.showCard(lightCtl);
    }
  }

  private Control createLightPanel(MnemonicAssigner mnemonicAssigner, CheckerRegistry checkerRegistry, Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);

    mainField = new TextField("Main Development Branch", false, panel);
    lightRemote = createRemoteCombo(panel);
    featureField = new TextField("Prefix for Feature Branches", false, panel);

    mainField.addTo(mnemonicAssigner);
    lightRemote.addTo(mnemonicAssigner);
    featureField.addTo(mnemonicAssigner);

    // What gets registered and laid out for the remote is the combo's model, not the ChoiceField
    // itself.
    checkerRegistry.registerCheckingEditor(mainField, this);
    checkerRegistry.registerCheckingEditor(lightRemote.getModel(), this);
    checkerRegistry.registerCheckingEditor(featureField, this);

    // The rows are laid out as main, feature prefix, remote, which differs from the creation order
    // of main, remote, feature.
    ControlRow controlRow = ControlRow.create(panel);
    controlRow.addControl(mainField);
    controlRow.addSpacing();
    controlRow.addControl(featureField);
    controlRow.addSpacing();
    controlRow.addControl(lightRemote.getModel());

    return panel;
  }

  private Control createFullPanel(MnemonicAssigner mnemonicAssigner, CheckerRegistry checkerRegistry, Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);

    developField = new TextField("Develop Branch", false, panel);
    masterField = new TextField("Master Branch", false, panel);
    fullRemote = createRemoteCombo(panel);

    featureBranchField = new TextField("Feature Branches", false, panel);
    releaseBranchField = new TextField("Release Branches", false, panel);
    hotfixBranchField = new TextField("Hot-Fix Branches", false, panel);
    supportBranchField = new TextField("Support Branches", false, panel);
    versionTagField = new TextField("Version Tags", false, panel);

    developField.addTo(mnemonicAssigner);
    masterField.addTo(mnemonicAssigner);
    fullRemote.addTo(mnemonicAssigner);
    featureBranchField.addTo(mnemonicAssigner);
    releaseBranchField.addTo(mnemonicAssigner);
    hotfixBranchField.addTo(mnemonicAssigner);
    supportBranchField.addTo(mnemonicAssigner);
    versionTagField.addTo(mnemonicAssigner);

    checkerRegistry.registerCheckingEditor(developField, this);
    checkerRegistry.registerCheckingEditor(masterField, this);
    checkerRegistry.registerCheckingEditor(fullRemote.getModel(), this);
    checkerRegistry.registerCheckingEditor(featureBranchField, this);
    checkerRegistry.registerCheckingEditor(releaseBranchField, this);
    checkerRegistry.registerCheckingEditor(hotfixBranchField, this);
    checkerRegistry.registerCheckingEditor(supportBranchField, this);
    checkerRegistry.registerCheckingEditor(versionTagField, this);

    ControlRow controlRow = ControlRow.create(panel);
    controlRow.addControl(developField);
    controlRow.addSpacing();
    controlRow.addControl(masterField);
    controlRow.addSpacing();
    controlRow.addControl(fullRemote.getModel());
    // A separator and a "Prefixes" label divide the branch names from the prefix fields.
    controlRow.addSeparator();
    controlRow.addLabel("Prefixes");
    controlRow.addSpacing();
    controlRow.addControl(featureBranchField);
    controlRow.addSpacing();
    controlRow.addControl(releaseBranchField);
    controlRow.addSpacing();
    controlRow.addControl(hotfixBranchField);
    controlRow.addSpacing();
    controlRow.addControl(supportBranchField);
    controlRow.addSpacing();
    controlRow.addControl(versionTagField);

    return panel;
  }

  private ChoiceField createRemoteCombo(Composite parent) {
    ComboField comboField = new ComboField("Remote", parent);
    ChoiceField choiceField = new RemoteComboEditor(this, comboField);
    // With no remotes, the combo holds a single "< none >" entry and is disabled.
    if (myRemotes.size() > 0) {
      choiceField.setItems(myRemotes);
    } else {
      choiceField.setItems(Collections.singletonList(new RefName("< none >")));
      choiceField.setEnabled(false);
    }
    return choiceField;
  }

  void loadLightConfig(@NotNull GitFlowConfig flowConfig) {
    mainField.setText(flowConfig.getDevelopBranch());

    RefName remoteRef = flowConfig.getRemoteRef();
    // The config's remote is selected only when it equals one of myRemotes; otherwise the combo
    // keeps its current selection.
    for (Iterator it = myRemotes.iterator(); it.hasNext(); ) {
      RefName remote = (RefName)it.next();
      if (remoteRef.equals(remote)) {
        lightRemote.setSelectedItem(remoteRef);
      }
    }

    featureField.setText(flowConfig.getFeaturePrefix());
  }

  void loadFullConfig(@NotNull GitFlowConfig flowConfig) {
    developField.setText(flowConfig.getDevelopBranch());
    masterField.setText(flowConfig.getMasterBranch());

    // Uses the same matching as loadLightConfig, applied to fullRemote.
    RefName remoteRef = flowConfig.getRemoteRef();
    for (Iterator it = myRemotes.iterator(); it.hasNext(); ) {
      RefName remote = (RefName)it.next();
      if (remoteRef.equals(remote)) {
        fullRemote.setSelectedItem(remoteRef);
      }
    }

    featureBranchField.setText(flowConfig.getFeaturePrefix());
    releaseBranchField.setText(flowConfig.getReleasePrefix());
    hotfixBranchField.setText(flowConfig.getHotfixPrefix());
    supportBranchField.setText(flowConfig.getSupportPrefix());
    versionTagField.setText(flowConfig.getVersionTagPrefix());
  }

  private void checkPrefixValue(String prefix, TextField field)
      throws ValidationException {
    // A sample suffix is appended, so a prefix passes when a branch starting with it would be a
    // valid name; for example, "feature/" is tested as "feature/abc".
    String errorMsg = BranchNameFilter.checkName(prefix + "abc");
    if (errorMsg != null) {
      throw new ValidationException("Invalid " + field.getLabel().toLowerCase() + " prefix: " + errorMsg);
    }
  }

}
