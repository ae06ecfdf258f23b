/*
 * The push dialog's target section: one radio for the tracked or matching branch, and one for a
 * custom ref with a text field. createControl must run before any other method, because it creates
 * the widgets the other methods use. The text field is enabled only while the custom radio is
 * checked, and resolveTarget reads that state. The model stores the custom ref only when it was
 * chosen, so the next dialog opens on the same choice. Validation runs only while the dialog has
 * this editor as its active listener.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushTargetEditor implements EditorListener, EditorChecker, PushTargetListener {
  private final PushToRefDialog dialog;
  private final PushTargetModel model;
  private RadioField trackedButton;
  private RadioField customButton;
  private TextField refInput;

  public PushTargetEditor(@NotNull PushTargetModel model, @NotNull PushToRefDialog dialog) {
    this.model = model;
    this.dialog = dialog;
  }

  /**
   * Called for radio changes. It re-syncs the field's enabled state, and when the custom radio was
   * the source it moves focus into the field, but only if the field is enabled and fully on
   * screen.
   */
  @Override
  public void editorChanged(@NotNull Editor en) {
    updateRefEnabled();

    if (en == customButton && refInput.isEnabled() && WidgetUtils.isFullyVisible(refInput.getControl())) {
      refInput.focus();
    }
  }

  @Override
  public void checkEditor(@NotNull Editor en) throws ValidationException {
    if (!dialog.isActiveListener(this)) {
      return;
    }

    if (en == refInput) {
      String ref = refInput.getText();
      if (ref == null) {
        // A null text counts as missing input and is reported with a prompt, not as an invalid
        // ref.
        throw new ValidationException("Enter the remote location to which the commits of the current branch should be pushed.");
      }

      try {
        // Validate the entered ref as the destination of a refspec.
        RefSpecMapping.parse(":" + ref);
      } catch (GitException e) {
        throw new ValidationException("Please specify a valid Git ref.");
      }
    }
  }

  @Override
  public void loadFromModel() {
    // A stored ref selects the custom option and fills the field; null selects the tracked option.
    String ref = model.getRef();
    refInput.setText(ref);

    if (ref != null) {
      customButton.notifyGroup();
    } else {
      trackedButton.notifyGroup();
    }
  }

  @Override
  public void saveToModel(PushTargetModel model) {
    // Saving null when tracked is chosen clears any earlier custom ref, so loadFromModel picks the
    // tracked radio next time.
    model.setRef(customButton.isChecked() ? refInput.getText() : null);
  }

  @Override
  @Nullable
  public RefSpec resolveTarget(@NotNull CommitRef3 sourceRef) {
    if (refInput.isEnabled()) {
      return RefSpec.forced(refInput.getRefName());
    }

    return null;
  }

  @Override
  public boolean isTrackingSelected() {
    return trackedButton.isChecked();
  }

  @NotNull
  public Control createControl(@NotNull MnemonicAssigner assigner, @NotNull CheckerRegistry checkerRegistry, @NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);

    ButtonGroup group = new ButtonGroup();
    trackedButton = new RadioField("Tracked or matching branch", group, panel);
    customButton = new RadioField(LabelFactory.withColon("Custom Ref"), group, panel);
    refInput = TextField.create((String) null, panel);
    // Every inserted text, typed or pasted, is passed through the branch-name filter before it
    // reaches the field.
    refInput.getTextWidget().addListener(
        SWT.Verify, se -> se.text = BranchNameFilter.sanitize(se.text));

    GridBuilder grid = GridBuilder.create(panel);
    grid.startRow();
    grid.endRow();
    grid.startRow();
    grid.endRow();

    grid.startColumns();
    grid.add(LabelFactory.createLabel("Push To", panel), grid.labelColumn(), 0, Alignment.CENTER, Alignment.FILL);
    // The tracked radio spans the field columns on the first row, and the custom radio and its
    // text field share the second row.
    grid.add(trackedButton.getControl(), grid.fieldColumn(), 2, 1, 3, Alignment.CENTER, Alignment.BEGIN);

    grid.nextRow();
    grid.add(customButton.getControl(), grid.labelColumn(), 2, Alignment.CENTER, Alignment.FILL);
    grid.add(refInput.getControl(), grid.fieldColumn(), 4, 1, 1, Alignment.CENTER, Alignment.FILL);
    grid.expandHorizontal();

    trackedButton.bind(this);
    customButton.bind(this);

    // All three editors are validated through this object, which relies on the active-listener
    // check above.
    checkerRegistry.registerCheckingEditor(trackedButton, this);
    checkerRegistry.registerCheckingEditor(customButton, this);
    checkerRegistry.registerCheckingEditor(refInput, this);
    trackedButton.addTo(assigner);
    customButton.addTo(assigner);
    // Sets the field's initial enabled state to match the radios, since no change event has fired
    // yet.
    updateRefEnabled();
    return panel;
  }

  private void updateRefEnabled() {
    boolean enabled = customButton.isChecked();
    this.refInput.setEnabled2(enabled);
  }
}
