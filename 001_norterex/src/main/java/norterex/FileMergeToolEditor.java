/*
 * Dialog that edits one rule mapping a file pattern to either the built-in merge solver or an
 * external tool command. createMainControl builds the pattern field, the two radios and an
 * ExternalToolEditor, and every other method depends on the fields it assigns. apply feeds an
 * existing rule into the widgets through showRule, and runLoadWith writes the widget state back
 * into a rule through createRule. Validation happens in two places: checkEditor for the pattern,
 * and prepareAndShow for the tool's parameter tokens. The saveAtOnce flag only widens the set of
 * variables the tool may use.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileMergeToolEditor extends DialogTask implements EditorListener, EditorChecker {
  /**
   * File variables for left, base and right, kept in insertion order; they are passed to the tool
   * editor as required and named in the hint label.
   */
  private static final Set REQUIRED_VARIABLES = CollectionUtils.newLinkedHashSet(DiffToolRule.LEFT_FILE, DiffToolRule.BASE_FILE, DiffToolRule.RIGHT_FILE);
  /**
   * When true, defaultTypes also offers the merge output variable.
   */
  private final boolean saveAtOnce;
  private TextField patternField;
  private Control variablesHint;
  private RadioField builtInRadio;
  private RadioField externalRadio;
  private ExternalToolEditor toolEditor;

  public FileMergeToolEditor(@NotNull String title, String message, String group, boolean saveAtOnce, ShellScope scope) {
    super(title, message, "Define the file pattern (e.g. *.txt) and select the merge tool which should be used to resolve conflicting files matching this pattern.", group, scope);
    this.saveAtOnce = saveAtOnce;
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Only the pattern field is checked, and only while the external radio is selected; with the
    // built-in solver a null pattern value passes.
    if (editor == this.patternField && this.externalRadio.isChecked() && this.patternField.getValue() == null) {
      throw new ValidationException(FileCompareStrings.filePatternRequiredMessage());
    }
  }

  @Override
  protected void prepareAndShow() throws ValidationException {
    super.prepareAndShow();
    // Token validation runs after the parent step and only for an external tool; a
    // FormValidationException is rethrown as a ValidationException carrying its display message.
    if (this.externalRadio.isChecked()) {
      try {
        List tokens = this.toolEditor.getParameterList();
        Set availableVariables = new HashSet<>(defaultTypes(this.saveAtOnce));
        // The null group separators from defaultTypes would otherwise end up in the set as a
        // variable.
        availableVariables.remove(null);
        this.toolEditor.validateTokens(tokens, availableVariables, null);
      } catch (FormValidationException ex) {
        throw new ValidationException(ex.getDisplayMessage());
      }
    }
  }

  @Override
  protected void onAccept() {
    this.patternField.refreshValue();
  }

  /**
   * Loads a rule into the widgets, then notifies the radio that matches isUseExternal.
   */
  protected void showRule(@NotNull DiffToolRule rule) {
    this.patternField.setValue(rule.getFilePattern());
    this.toolEditor.setCommand(rule.getCommand());
    if (rule.isUseExternal()) {
      this.externalRadio.notifyGroup();
    } else {
      this.builtInRadio.notifyGroup();
    }
  }

  /**
   * Writes the dialog state into rule, or into a new DiffToolRule when rule is null, and passes
   * the result to listener. When the command cannot be read, the error is shown and the method
   * returns before setUseExternal and setFilePattern run, so listener is not called.
   */
  protected void createRule(@Nullable DiffToolRule rule, Consumer listener) {
    DiffToolRule diffToolRule;
    if (rule == null) {
      diffToolRule = new DiffToolRule();
    } else {
      diffToolRule = rule;
    }
    if (this.builtInRadio.isChecked()) {
      diffToolRule.setUseExternal(false);
    } else {
      try {
        // An empty map is given as the variable lookup for reading the command.
        this.toolEditor.readCommand(diffToolRule.getCommand(), CollectionUtils.asFunction(Collections.emptyMap()));
      } catch (FormValidationException ex) {
        ValidationErrors.show(ex, getShellScope());
        return;
      }
      diffToolRule.setUseExternal(true);
    }
    // The pattern comes from getText here, while checkEditor tests getValue.
    diffToolRule.setFilePattern(this.patternField.getText());
    listener.accept(diffToolRule);
  }

  @Override
  public void editorChanged(@NotNull Editor editor) {
    // Only the two radios trigger a refresh; other editors are ignored here.
    if (editor == this.builtInRadio || editor == this.externalRadio) {
      refreshAfterLoad();
    }
  }

  @Override
  @NotNull
  public Control createMainControl(@NotNull Composite parent) {
    // Builds every widget and assigns the fields used by the other methods, so it must run before
    // showRule, createRule or validation. The radios are bound to this listener and
    // refreshAfterLoad runs once, so the command editor and hint start disabled unless external is
    // checked. Editors are registered, and uiTracker listeners attached, only after all widgets
    // exist.
    Composite mainPanel = WidgetFactory.createPanel(parent);
    GridBuilder gbFirst = createToolRow(mainPanel);
    this.variablesHint = ControlFactory.createFormattedLabel(ExternalToolMessages.mustUseVariableMessage(REQUIRED_VARIABLES), DisplayManager.getDispatcher().getDefaultFont(), mainPanel);
    ButtonGroup gbr = new ButtonGroup();
    this.builtInRadio = new RadioField(ConflictSolverStrings.getBuiltInSolverLabel(), gbr, mainPanel);
    this.externalRadio = new RadioField(ConflictSolverStrings.getExternalSolverLabel(), gbr, mainPanel);
    this.toolEditor = new ExternalToolEditor(REQUIRED_VARIABLES, ExternalToolMessages.commandCaption(), getShellScope(), mainPanel);
    this.toolEditor.setAvailableVariables(defaultTypes(this.saveAtOnce));
    this.toolEditor.applySelectedVariables();
    this.builtInRadio.bind(this);
    this.externalRadio.bind(this);
    refreshAfterLoad();
    registerEditors(getEditorRegistrar());
    this.patternField.addChangeListener(uiTracker);
    this.toolEditor.setState(uiTracker);
    this.builtInRadio.bind(uiTracker);
    this.externalRadio.bind(uiTracker);
    GridBuilder gbMain = GridBuilder.of(mainPanel);
    gbMain.setAlignment();
    gbMain.setSpacing();
    gbMain.setPadding();
    gbMain.setMargins();
    gbMain.add(gbFirst, gbMain.nextRow(), 0, 1, 4);
    gbMain.finishRow();
    gbMain.add(this.builtInRadio, gbMain.nextRow(), 0, 1, 4);
    gbMain.finishRow();
    gbMain.add(this.externalRadio, gbMain.nextRow(), 0, 1, 4);
    gbMain.finishRow();
    gbMain.add(this.toolEditor.getCommandField(), gbMain.nextRow(), 1);
    gbMain.finishRow();
    gbMain.add(this.toolEditor.getParametersField(), gbMain.nextRow(), 1);
    gbMain.finishRow();
    gbMain.add(this.variablesHint, gbMain.nextRow(), 3);
    gbMain.finishBuild();
    return mainPanel;
  }

  /**
   * Also assigns patternField, which the rest of createMainControl relies on. The wildcard help
   * label width is 300 multiplied by the parent's DPI factor.
   */
  private GridBuilder createToolRow(Composite parent) {
    this.patternField = TextField.create(FileCompareStrings.filePatternLabel(), parent);
    GridBuilder gbc = new GridBuilder(parent);
    gbc.setSpacing();
    gbc.setPadding();
    gbc.setMargins();
    gbc.nextRow();
    gbc.finishRow();
    gbc.nextRow();
    gbc.addCell(this.patternField, 0, 0);
    gbc.add(ControlFactory.createLabel(ExternalToolMessages.wildcardHelp(), DisplayManager.getDispatcher().getDefaultFont(), 300 * WidgetUtils.getDpiFactorOf(parent), parent), 2, 2);
    return gbc;
  }

  private void registerEditors(CheckerRegistry editorRegistrar) {
    editorRegistrar.registerCheckingEditor(this.patternField, this);
    editorRegistrar.registerCheckingEditor(this.builtInRadio, this);
    editorRegistrar.registerCheckingEditor(this.externalRadio, this);
    this.toolEditor.registerEditors(editorRegistrar);
  }

  /**
   * The external choice enables both the command editor and the variables hint; the built-in
   * choice disables them.
   */
  private void refreshAfterLoad() {
    boolean useExternal = this.externalRadio.isChecked();
    this.toolEditor.setEditable(useExternal);
    this.variablesHint.setEnabled(useExternal);
  }

  // null entries separate the groups of variables
  private static List defaultTypes(boolean saveAtOnce) {
    // Returns a fresh list on each call. With saveAtOnce true it holds LEFT_FILE, LEFT_TITLE,
    // null, BASE_FILE, BASE_TITLE, null, RIGHT_FILE, RIGHT_TITLE, null, MERGE_OUTPUT, WORKING_DIR,
    // which is eleven entries; without it MERGE_OUTPUT is absent and there are ten.
    List<ToolVariable> builtIns = new ArrayList<>();
    builtIns.add(DiffToolRule.LEFT_FILE);
    builtIns.add(DiffToolRule.LEFT_TITLE);
    builtIns.add(null);
    builtIns.add(DiffToolRule.BASE_FILE);
    builtIns.add(DiffToolRule.BASE_TITLE);
    builtIns.add(null);
    builtIns.add(DiffToolRule.RIGHT_FILE);
    builtIns.add(DiffToolRule.RIGHT_TITLE);
    builtIns.add(null);
    if (saveAtOnce) {
      builtIns.add(DiffToolRule.MERGE_OUTPUT);
    }
    builtIns.add(DiffToolRule.WORKING_DIR);
    return builtIns;
  }

  /**
   * The object is cast to DiffToolRule; a null passes through, so createRule builds a new rule.
   */
  @Override
  protected void runLoadWith(@Nullable Object object, Consumer consumer) {
    createRule((DiffToolRule) object, consumer);
  }

  @Override
  protected void apply(@NotNull Object object) {
    showRule((DiffToolRule) object);
  }
}
