/*
 * Asks whether to ignore the selected files one by one or by a single file-name pattern, and which
 * location to use. createMainControl builds the radios, the pattern field and the location
 * chooser, and preselects a choice from the first common pattern and the defaultSelection setting.
 * checkEditor validates each edit and stores the accepted rule in pattern, and disposeShell copies
 * the chooser's location into ignoreTarget. A null pattern therefore means ignore explicitly. When
 * hasChangedFiles is set, hasChildShells first opens a discard-changes prompt, and that prompt's
 * handler then runs the base step.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IgnoreDialog extends ConfigurableDialog implements EditorListener, EditorChecker {

    private final Collection files;
    private final Preferences options;
    private RadioField fileRadio;
    private RadioField patternRadio;
    private TextField patternText;
    private IgnoreLocationChooser selection;
    /**
     * The last rule accepted by checkEditor. It is null while the explicit radio is checked or
     * after a failed check.
     */
    private IgnoreRule pattern;
    /**
     * Set only in disposeShell, so it stays null until the dialog has been disposed.
     */
    private IgnoreLocation ignoreTarget;
    /**
     * When true, hasChildShells asks for confirmation before the base step runs.
     */
    private final boolean hasChangedFiles;
    private static final IntegerProperty defaultSelectionProp = new IgnoreDefaultSelectionProp();

    public IgnoreDialog(Collection files, boolean filterIgnore, boolean hasChangedFiles, @NotNull ActionOptions options, ShellScope parent) {
        // The message says 'files' when more than one file is selected, so three files give 'the
        // selected files'.
        super(268437616, "sgIgnoreFile", "Mark files to be ignored", "Choose whether to ignore only the selected file" + (files.size() > 1 ? "s" : "") +
                " or all files matching the specified pattern. Tracked files will be removed (stopped from tracking).", parent
        );
        if (options == null) {
            throwNullArgument(0);
        }
        this.files = files;
        this.hasChangedFiles = hasChangedFiles;
        this.options = options.getPreferences();
        setTitle(IgnoreStrings.ignoreLabel());
        getOkButton().setText(filterIgnore ? "Remove & Ignore" : "Ignore");
        this.setPlacer("git.ignore.file", options.getEditorPair().getFirst());
    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        if (editor == null) {
            throwNullArgument(1);
        }
        updatePatternEnabled();
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        if (parent == null) {
            throwNullArgument(2);
        }
        Composite panel = WidgetFactory.createPanel(parent);

        ButtonGroup buttonGroup = new ButtonGroup();

        fileRadio = new RadioField(IgnoreStrings.ignoreExplicitLabel(), buttonGroup, panel);

        patternRadio = new RadioField(LabelFactory.withColon(IgnoreStrings.ignorePatternLabel()), buttonGroup, panel);

        patternText = TextField.create((String) null, panel);
        patternText.setColumns(10);
        selection = new IgnoreLocationChooser(options, panel);

        // This first check is always replaced below by the computed default.
        patternRadio.notifyGroup();

        // Suggests the first common pattern for the files, which is null when there is none. A
        // leading '*' is kept as a wildcard and only the rest is escaped, so '*.log' becomes '*'
        // followed by the escaped '.log'.
        String pattern = PathPatterns.firstPattern(files);
        if (pattern != null) {
            if (pattern.startsWith("*")) {
                pattern = "*" + IgnoreRule.escapePattern(pattern.substring(1));
            }
            patternText.setText(pattern);
        }

        // No pattern, or a setting of 0 or lower, selects explicit. A setting of 1 selects the
        // pattern whenever one exists. A setting of 2 or higher selects it only for more than one
        // file, so at level 2 three files matching '*.log' get the pattern but a single file gets
        // explicit.
        int defaultSelectionLevel = defaultSelectionProp.getValue();
        boolean selectPattern;
        if ((pattern == null) || (defaultSelectionLevel <= 0)) {
            selectPattern = false;
        } else if (defaultSelectionLevel == 1) {
            selectPattern = true;
        } else {
            selectPattern = files.size() > 1;
        }
        if (selectPattern) {
            patternRadio.notifyGroup();
        } else {
            fileRadio.notifyGroup();
        }

        // Needed because the radios are bound to this listener only further down, so editorChanged
        // has not yet run for the initial choice.
        updatePatternEnabled();

        // checkEditor then runs for changes in either radio or in the pattern field.
        registerCheckingEditors(getCheckingEditorRegistry());

        fileRadio.bind(this);
        patternRadio.bind(this);
        fileRadio.bind(uiTracker);
        patternRadio.bind(uiTracker);
        selection.attach(uiTracker);

        Control infoLabel = ControlFactory.createLabel("Use ? to match a single or * to match multiple arbitrary characters. The pattern will be saved in the .gitignore file of the same directory.", DisplayManager.getDispatcher().getHintFont(), 400 * WidgetUtils.getDpiFactorOf(panel), panel);

        GridBuilder gb = new GridBuilder(panel);
        gb.noMargins();
        gb.fillHorizontally();
        gb.singleRow();
        gb.addAt(infoLabel, 0, 1);

        GridBuilder gb2 = GridBuilder.create(panel);
        gb2.threeColumns();
        gb2.defaultMargins();
        gb2.fillHorizontally();
        gb2.addSpanning(fileRadio, gb2.fullWidth(), 0, 1, 3);
        gb2.nextRow();
        gb2.addCell(patternRadio.getControl(), gb2.fullWidth(), 0);
        gb2.addCell(patternText.getControl(), gb2.growing(), 2);
        gb2.nextRow();
        gb2.addSpanning(gb, gb2.fullWidth(), 0, 1, 3);
        gb2.nextSection();
        gb2.addSpanning(selection.createPanel(), gb2.fullWidth(), 0, 1, 3);

        if (panel == null) {
            throwNullArgument(3);
        }
        return panel;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (editor == null) {
            throwNullArgument(4);
        }
        // Cleared first so that a failed check never leaves an earlier rule in place.
        pattern = null;
        // In explicit mode every file name must work as a literal rule, otherwise the user is told
        // to switch to a pattern. More than one file only produces a warning, not a failure.
        if (!this.patternRadio.isChecked()) {
            for (Iterator i = files.iterator(); i.hasNext(); ) {
                TaskContext side = (TaskContext) i.next();
                try {
                    IgnoreRule.literal(side.getRefNameText());
                } catch (GitException e) {
                    throw new ValidationException(
                            "File '" + side.getCanonicalName() +
                                    "' can't be ignored using its name, hence you have to ignore it by pattern."
                    );
                }
            }
            if (files.size() > 1) {
                setWarning("Because of performance reasons it is recommended to ignore by pattern - if possible.");
            }
        } else {
            // Pattern mode clears any earlier performance warning before validating.
            setWarning(null);
            String patternString = patternText.getTextOrNull();
            if (patternString == null) {
                throw new ValidationException("Enter a pattern for the file(s) to be ignored. Use * to match multiple or ? for a single arbitrary character.");
            }
            IgnoreRule rule;
            try {
                rule = IgnoreRule.fromPattern(patternString);
            } catch (GitException ign) {
                throw new ValidationException(patternString + " is no valid pattern.");
            }
            // Only basename patterns that are not directory-only are accepted, so any path segment
            // is rejected.
            if ((!rule.isBasenameOnly()) || (rule.isDirectoryOnly())) {
                throw new ValidationException("The pattern must not contain path segments.\nOnly basic patterns (containing no slash) are allowed.");
            }
            if (rule.isNegated()) {
                throw new ValidationException("The pattern must not contain '!'.\nOnly basic patterns are allowed.");
            }
            // The rule must match every selected name. For example, '*.log' with 'a.log' and
            // 'b.txt' fails on 'b.txt'.
            for (Iterator i = files.iterator(); i.hasNext(); ) {
                TaskContext side = (TaskContext) i.next();
                String fileName = side.getRefNameText();
                if (!rule.matches(fileName, false)) {
                    throw new ValidationException("The pattern must match all selected file names. For instance, '" + fileName + "' is not matched.");
                }
            }
            // Stored only after every check has passed.
            pattern = rule;
        }
    }

    @Override
    protected void focusFirstControl() {
        // When the pattern radio is chosen the field is enabled, so it gets focus and the
        // suggestion can be edited at once.
        if (patternText.isEnabled()) {
            patternText.focus();
        } else {
            super.focusFirstControl();
        }
    }

    @Override
    protected void hasChildShells() {
        // Without changed files the base step runs directly. Otherwise it runs only once
        // IgnoreDialogCloseHandler's resetCache is invoked.
        if (!hasChangedFiles) {
            super.hasChildShells();
            return;
        }
        OptionDialog dialog = new OptionDialog("sgIgnoreChanged", getTitle(), "Are you sure to remove changed files?", "The changes will be discarded when proceeding!", "Discard Changes", true, getParentSource());

        dialog.open(new IgnoreDialogCloseHandler(this));
    }

    @Override
    protected void disposeShell(int returnCode) {
        // Read before the base class disposes the shell.
        this.ignoreTarget = selection.getLocation();
        super.disposeShell(returnCode);
    }

    @Nullable
    public IgnoreRule getPattern() {
        return pattern;
    }

    public IgnoreLocation getIgnoreTarget() {
        return ignoreTarget;
    }

    private void registerCheckingEditors(CheckerRegistry registry) {
        registry.registerCheckingEditor(fileRadio, this);
        registry.registerCheckingEditor(patternRadio, this);
        registry.registerCheckingEditor(patternText, this);
    }

    private void updatePatternEnabled() {
        patternText.setEnabled(this.patternRadio.isChecked());
    }

    /**
     * Gives IgnoreDialogCloseHandler access to the base hasChildShells, skipping this class's
     * confirmation override.
     */
    void superHasChildShells() {
        super.hasChildShells();
    }

    /**
     * Index 3 reports a null return value as an IllegalStateException. Every other index reports a
     * null argument as an IllegalArgumentException.
     */
    private static void throwNullArgument(int index) {
        String msg;
        switch (index) {
            case 3:
                msg = "@NotNull method must not return null";
                break;
            default:
                msg = "Argument %s for @NotNull parameter must not be null";
        }
        Object[] params = new Object[(index == 3) ? 0 : 1];
        switch (index) {
            case 1:
            case 2:
            case 4:
                params[0] = "0";
                break;
            case 3:
                break;
            default:
                params[0] = "3";
        }
        String msg2 = String.format(msg, params);
        RuntimeException ex;
        switch (index) {
            case 3:
                ex = new IllegalStateException(msg2);
                break;
            default:
                ex = new IllegalArgumentException(msg2);
        }
        throw ex;
    }
}
