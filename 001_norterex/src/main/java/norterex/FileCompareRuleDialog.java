/*
 * Dialog that edits one file compare rule: a file pattern and one of three modes chosen by radio
 * buttons (built-in compare, external two-way diff tool, or external viewer). createMainControl
 * builds the widgets and wires listeners and checkers; apply loads a rule into them;
 * prepareAndShow checks that the command parameters use only the variables allowed for the chosen
 * mode; runLoadWith writes the form into a rule and hands it to a consumer. Changing a radio
 * button re-runs refreshAfterLoad, so only the selected mode's command editor and hint are
 * enabled.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class FileCompareRuleDialog extends DialogTask implements EditorListener, EditorChecker {
    /**
     * A linked set keeps left before right in the diff tool's required-variable hint.
     */
    private static final Set compareTypes = CollectionUtils.newLinkedHashSet(
        ExternalFileCompareRule.leftFileVariable,
        ExternalFileCompareRule.rightFileVariable
    );
    /**
     * The viewer's only variable is the single file placeholder.
     */
    private static final Set builtInType = Collections.singleton(ExternalFileCompareRule.fileVariable);
    private final List extraTypes;
    private final boolean includeBase;
    private Control externalToolControl;
    private Control viewerControl;
    private TextField filePatternEditor;
    private RadioField builtInRadio;
    private RadioField externalDiffRadio;
    private RadioField externalViewerRadio;
    private ExternalToolEditor diffToolList;
    private ExternalToolEditor viewerToolList;

    public FileCompareRuleDialog(@NotNull String id, String dialogTitle, String actionLabel, List extraTypes, boolean includeBase, @NotNull ShellScope shellScope) {
        super(id, dialogTitle, "Define the file pattern (e.g. *.png) and select the compare command which should be used to compare files matching the file pattern.", actionLabel, shellScope);
        this.extraTypes = extraTypes;
        this.includeBase = includeBase;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Only the file pattern is checked here; the radio buttons register with this checker but
        // always pass.
        if (editor == filePatternEditor && filePatternEditor.getNonEmptyText() == null) {
            throw new ValidationException(FileCompareStrings.filePatternRequiredMessage());
        }
    }

    @Override
    protected void prepareAndShow() throws ValidationException {
        super.prepareAndShow();
        try {
            // Parameter tokens are checked only for the selected external mode; built-in compare
            // has no command to check.
            if (externalDiffRadio.isChecked()) {
                Set set = new HashSet();
                set.add(ExternalFileCompareRule.leftFileVariable);
                set.add(ExternalFileCompareRule.leftEncodingVariable);
                set.add(ExternalFileCompareRule.leftTitleVariable);
                set.add(ExternalFileCompareRule.rightFileVariable);
                set.add(ExternalFileCompareRule.rightEncodingVariable);
                set.add(ExternalFileCompareRule.rightTitleVariable);
                // The base variables are allowed only when the dialog was created with
                // includeBase.
                if (this.includeBase) {
                    set.add(ExternalFileCompareRule.baseFileVariable);
                    set.add(ExternalFileCompareRule.baseEncodingVariable);
                    set.add(ExternalFileCompareRule.baseTitleVariable);
                }

                Iterator extraTypeListEntry = this.extraTypes.iterator();

                while(extraTypeListEntry.hasNext()) {
                    ToolVariable type = (ToolVariable)extraTypeListEntry.next();
                    // Null entries in extraTypes are skipped, so they never become allowed
                    // variables.
                    if (type != null) {
                        set.add(type);
                    }
                }

                List tokenList = this.diffToolList.getParameterList();
                this.diffToolList.validateTokens(tokenList, set, null);
            } else if (this.externalViewerRadio.isChecked()) {
                List tokenList = this.viewerToolList.getParameterList();
                this.viewerToolList.validateTokens(tokenList, Collections.singleton(ExternalFileCompareRule.fileVariable), null);
            }
        } catch (FormValidationException ex) {
            throw new ValidationException(ex.getDisplayMessage());
        }

    }

    @Override
    protected void onAccept() {
        // Stores the pattern text when the dialog is accepted.
        this.filePatternEditor.rememberValue();
    }

    protected void loadTool(@NotNull ExternalFileCompareRule aTool) {
        // The pattern is set first; the mode is then chosen from the rule's flags.
        this.filePatternEditor.setText(aTool.getFilePattern());
        if (aTool.isNoCompare()) {
            // notifyGroup selects this radio button within its group; for built-in compare neither
            // command editor is reset.
            this.builtInRadio.notifyGroup();
        } else if (aTool.isTwoWayCompare()) {
            this.externalDiffRadio.notifyGroup();
            this.diffToolList.setCommand(aTool.getCommand());
            // The unused viewer editor is reset to a bare file placeholder, so switching to viewer
            // starts from a valid command.
            this.viewerToolList.setValues(null, ExternalFileCompareRule.fileVariable.getPlaceholder());
        } else {
            this.externalViewerRadio.notifyGroup();
            this.viewerToolList.setCommand(aTool.getCommand());
            // Likewise the unused diff editor is reset to left and right placeholders joined by a
            // space.
            this.diffToolList.setValues(null, ExternalFileCompareRule.leftFileVariable.getPlaceholder() + " " + ExternalFileCompareRule.rightFileVariable.getPlaceholder());
        }

        // Makes the editable state match the radio button just selected.
        this.refreshAfterLoad();
    }

    protected void saveTool(ExternalFileCompareRule aTool, Consumer consumer) {
        // With no rule given, a new one is filled, so add and edit share this path.
        ExternalFileCompareRule toolToSave = aTool != null ? aTool : new ExternalFileCompareRule();
        toolToSave.setFilePattern(this.filePatternEditor.getText());

        try {
            if (this.builtInRadio.isChecked()) {
                toolToSave.useNoCompare();
            } else if (this.externalDiffRadio.isChecked()) {
                toolToSave.useTwoWayCompare();
                this.diffToolList.readCommand(toolToSave.getCommand(), CollectionUtils.asFunction(Collections.emptyMap()));
            } else {
                // If no other radio is checked, the viewer radio must be, since the three buttons
                // form one group.
                Assertions.assertTrue(this.externalViewerRadio.isChecked());
                toolToSave.useThreeWayCompare();
                this.viewerToolList.readCommand(toolToSave.getCommand(), CollectionUtils.asFunction(Collections.emptyMap()));
            }
        } catch (FormValidationException ex) {
            ValidationErrors.show(ex, this.getShellScope());
            return;
        }

        consumer.accept(toolToSave);
    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        // Only mode changes affect which editors are enabled; pattern edits need no refresh.
        if (editor == this.builtInRadio || editor == this.externalDiffRadio || editor == this.externalViewerRadio) {
            this.refreshAfterLoad();
        }
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        GridBuilder filePatternPanel = this.createFilePatternRow(panel);
        // Both hint labels are created before the radio buttons, so refreshAfterLoad can enable or
        // disable them.
        this.externalToolControl = ControlFactory.createFormattedLabel(ExternalToolMessages.mustUseVariableMessage(compareTypes), DisplayManager.getDispatcher().getHintStyle(), panel);
        this.viewerControl = ControlFactory.createFormattedLabel(ExternalToolMessages.mustUseVariableMessage(builtInType), DisplayManager.getDispatcher().getHintStyle(), panel);
        ButtonGroup buttonGroup = new ButtonGroup();
        this.builtInRadio = new RadioField(FileCompareStrings.builtInCompareLabel(), buttonGroup, panel);
        this.externalDiffRadio = new RadioField(FileCompareStrings.externalDiffToolLabel(), buttonGroup, panel);
        this.externalViewerRadio = new RadioField(FileCompareStrings.externalViewerLabel(), buttonGroup, panel);
        this.diffToolList = new ExternalToolEditor(compareTypes, ExternalToolMessages.commandCaption(), this.getShellScope(), panel);
        this.diffToolList.applySelectedVariables();
        // The list of variables offered to the diff editor has null entries between its groups:
        // left and right files, left encoding and title, right encoding and title, then base and
        // extra variables when present.
        List list = new ArrayList();
        list.add(ExternalFileCompareRule.leftFileVariable);
        list.add(ExternalFileCompareRule.rightFileVariable);
        list.add(null);
        list.add(ExternalFileCompareRule.leftEncodingVariable);
        list.add(ExternalFileCompareRule.leftTitleVariable);
        list.add(null);
        list.add(ExternalFileCompareRule.rightEncodingVariable);
        list.add(ExternalFileCompareRule.rightTitleVariable);
        if (this.includeBase) {
            list.add(null);
            list.add(ExternalFileCompareRule.baseFileVariable);
            list.add(ExternalFileCompareRule.baseEncodingVariable);
            list.add(ExternalFileCompareRule.baseTitleVariable);
        }

        if (this.extraTypes.size() > 0) {
            list.add(null);
            list.addAll(this.extraTypes);
        }

        this.diffToolList.setAvailableVariables(list);
        // The viewer editor offers and requires only the single file variable.
        this.viewerToolList = new ExternalToolEditor(builtInType, ExternalToolMessages.commandCaption(), this.getShellScope(), panel);
        this.viewerToolList.setAvailableVariables(Collections.singleton(ExternalFileCompareRule.fileVariable));
        this.viewerToolList.applySelectedVariables();
        this.builtInRadio.addListener3(this);
        this.externalDiffRadio.addListener3(this);
        this.externalViewerRadio.addListener3(this);
        // Runs once here so both editors start disabled until a mode is loaded or chosen.
        this.refreshAfterLoad();
        CheckerRegistry registrar = this.getEditorRegistrar();
        // Checkers are registered before the UI trackers are attached.
        this.registerEditors(registrar);
        this.filePatternEditor.setUiTracker(this.uiTracker);
        this.builtInRadio.setUiTracker(this.uiTracker);
        this.externalDiffRadio.setUiTracker(this.uiTracker);
        this.diffToolList.setState(this.uiTracker);
        this.externalViewerRadio.setUiTracker(this.uiTracker);
        this.viewerToolList.setState(this.uiTracker);
        // Four columns: indent, label and field, gap, and a filling column; radio buttons span all
        // four, and the hints sit in the filling column under their mode's fields.
        GridBuilder builder = GridBuilder.create(panel);
        builder.addIndentColumn();
        builder.addColumn();
        builder.addGapColumn();
        builder.addFillColumn();
        builder.placeSpanning(filePatternPanel, builder.addRow(), 0, 1, 4);
        builder.addGapRow();
        builder.placeSpanning(this.builtInRadio, builder.addRow(), 0, 1, 4);
        builder.addSectionGapRow();
        builder.placeSpanning(this.externalDiffRadio, builder.addRow(), 0, 1, 4);
        builder.addGapRow();
        builder.place(this.diffToolList.getCommandField(), builder.addRow(), 1);
        builder.addGapRow();
        builder.place(this.diffToolList.getParametersField(), builder.addRow(), 1);
        builder.addGapRow();
        builder.place(this.externalToolControl, builder.addRow(), 3);
        builder.addSectionGapRow();
        builder.placeSpanning(this.externalViewerRadio, builder.addRow(), 0, 1, 4);
        builder.addGapRow();
        builder.place(this.viewerToolList.getCommandField(), builder.addRow(), 1);
        builder.addGapRow();
        builder.place(this.viewerToolList.getParametersField(), builder.addRow(), 1);
        builder.addGapRow();
        builder.place(this.viewerControl, builder.addRow(), 3);
        return panel;
    }

    private GridBuilder createFilePatternRow(Composite parent) {
        this.filePatternEditor = TextField.create(FileCompareStrings.filePatternLabel(), parent);
        // The editor goes in row 0; the wildcard help goes in row 2, column 2, under the text
        // field and past the gap column.
        GridBuilder filePatternPanel = new GridBuilder(parent);
        filePatternPanel.addColumn();
        filePatternPanel.addGapColumn();
        filePatternPanel.addFillColumn();
        filePatternPanel.addRow();
        filePatternPanel.addGapRow();
        filePatternPanel.addRow();
        filePatternPanel.placeEditor(this.filePatternEditor, 0, 0);
        // The help text width is 300 scaled by the parent's DPI factor, so the wrap width stays
        // the same on high-DPI screens.
        filePatternPanel.place(ControlFactory.createLabel(ExternalToolMessages.wildcardHelp(), DisplayManager.getDispatcher().getHintStyle(), 300 * WidgetUtils.getDpiFactorOf(parent), parent), 2, 2);
        return filePatternPanel;
    }

    private void registerEditors(CheckerRegistry registrar) {
        registrar.registerCheckingEditor(this.filePatternEditor, this);
        registrar.registerCheckingEditor(this.builtInRadio, this);
        registrar.registerCheckingEditor(this.externalDiffRadio, this);
        registrar.registerCheckingEditor(this.externalViewerRadio, this);
        // Each tool editor registers its own fields.
        this.diffToolList.registerEditors(registrar);
        this.viewerToolList.registerEditors(registrar);
    }

    private void refreshAfterLoad() {
        // Each external editor and its hint are enabled only while its own radio button is
        // checked; built-in compare disables both.
        boolean isDiffTool = this.externalDiffRadio.isChecked();
        this.diffToolList.setEditable(isDiffTool);
        this.externalToolControl.setEnabled(isDiffTool);
        boolean isViewer = this.externalViewerRadio.isChecked();
        this.viewerToolList.setEditable(isViewer);
        this.viewerControl.setEnabled(isViewer);
    }

    @Override
    protected void runLoadWith(Object o, Consumer consumer) {
        // Reads the form into the given rule, or into a new one when it is null, and passes the
        // result on.
        saveTool((ExternalFileCompareRule) o, consumer);
    }

    @Override
    protected void apply(@NotNull Object o) {
        // Fills the form from the given rule.
        loadTool((ExternalFileCompareRule) o);
    }
}
