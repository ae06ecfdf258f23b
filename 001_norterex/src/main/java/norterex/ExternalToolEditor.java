/*
 * Drives the Command and Arguments form fields that configure an external tool and connects them
 * to ExternalCommand. Values come in through setCommand or setValues and go out through
 * readCommand. readCommand checks that the command resolves to an executable before writing both
 * field texts back. Live field checks arrive through checkEditor once registerEditors has been
 * called; the other validators throw FormValidationException when the form is submitted.
 * availableVariables, set by setAvailableVariables, feeds both the Arguments context menu and the
 * VariableCompletionProvider attached in the constructor.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExternalToolEditor implements EditorChecker {
    private final FileChooserField commandField;
    private final LabeledField parametersField;
    /**
     * Variables whose placeholders the Arguments text must contain; the caller owns this set, and
     * it is held directly and read live.
     */
    private final Set<ToolVariable> selectedVariables;
    /**
     * Package-visible so VariableCompletionProvider can read it. It stays null until
     * setAvailableVariables is called, and its null entries mark menu separators.
     */
    Collection<ToolVariable> availableVariables;

    /**
     * On Windows the dialog filters to .exe and .bat files; on other platforms no filter is
     * passed.
     */
    public static FileDialogLauncher createExecutableFilter() {
        LabeledKey kaleidoFilter = null;
        if (Platform2.isWindows()) {
            kaleidoFilter = new LabeledKey("Executables (*.exe, *.bat)", "*.exe;*.bat");
        }

        return FileDialogLauncher.forOpening(kaleidoFilter, null, UiStrings.selectFileTitle());
    }

    public ExternalToolEditor(@NotNull Set<ToolVariable> selectedVariables, @NotNull String label, @NotNull ShellScope shellScope, Composite panel) {
        this.selectedVariables = selectedVariables;
        this.commandField = FileChooserField.createTextChooser(label, createExecutableFilter(), shellScope, panel);
        this.parametersField = new LabeledField(ExternalToolMessages.argumentsCaption(), "Variables", panel);
        // Variable names complete in the arguments text.
        new VariableCompletionProvider(this).attachToText(this.parametersField.getTextControl());
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        if (editor == this.commandField.getEditor()) {
            if (this.commandField.isEmpty()) {
                throw new ValidationException(ExternalToolMessages.selectCommandHint());
            }
        } else if (editor == this.parametersField.getEditor() && this.selectedVariables.size() > 0) {
            String textOrNothing = this.parametersField.getTextOrNull();
            if (textOrNothing == null) {
                throw new ValidationException(ExternalToolMessages.argumentsHint(this.selectedVariables.size()));
            }

            Iterator iterator = this.selectedVariables.iterator();

            while (iterator.hasNext()) {
                ToolVariable variable = (ToolVariable) iterator.next();
                if (!textOrNothing.contains(variable.getPlaceholder())) {
                    throw new ValidationException(ExternalToolMessages.requiredVariableMessage(this.selectedVariables));
                }
            }
        }

    }

    /**
     * tokens are the variable names found in the parameters, and variables are the ones the tool
     * supports. After the supported names are removed, the first leftover is reported. The detail
     * lists the supported variables as an English list with matching plural, so a single variable
     * gives "Following variable is supported: ...".
     */
    public void validateTokens(@NotNull List tokens, @NotNull Set variables, @Nullable String displayName) throws FormValidationException {
        List<String> copy = new ArrayList<>(tokens);
        Set<String> names = new HashSet<>(variables.size());
        // tokens are matched against the names collected with false; the list collected with true
        // below only feeds the message.
        ToolVariable.collectVariables(variables, false, names);
        copy.removeAll(names);
        if (!copy.isEmpty()) {
            StringBuilder msg = new StringBuilder();
            msg.append("Parameters contain unsupported variable ");
            msg.append(VariableTemplate.wrapVariable(copy.getFirst()));
            msg.append('.');
            java.util.List<String> availableVariables = new ArrayList<>();
            ToolVariable.collectVariables(variables, true, availableVariables);
            StringBuilder detail = new StringBuilder();
            detail.append("Following ");
            if (availableVariables.size() > 1) {
                detail.append("variables are");
            } else {
                detail.append("variable is");
            }

            detail.append(" supported");
            if (displayName != null) {
                detail.append(" for a '");
                detail.append(displayName);
                detail.append("'-tool");
            }

            detail.append(": ");
            StringUtils.joinAsEnglishList(availableVariables, detail);
            detail.append('.');
            throw new FormValidationException(this.parametersField.getEditor(), "scExternalFileStarterUnsupportedTokens", msg.toString(), detail.toString());
        }
    }

    public FileChooserField getCommandField() {
        return this.commandField;
    }

    public LabeledField getParametersField() {
        return this.parametersField;
    }

    public void setEditable(boolean editable) {
        this.commandField.setEditable(editable);
        this.parametersField.setEditable(editable);
    }

    public void setCommand(ExternalCommand command) {
        this.commandField.setText(command.getCommand());
        this.parametersField.setText(command.getParameters());
    }

    public void setState(MnemonicAssigner state) {
        this.commandField.attachTo(state);
        this.parametersField.setState(state);
    }

    @NotNull
    public List getParameterList() throws FormValidationException {
        this.checkCommandNotEmpty();
        List varList = this.parseParameters();
        return varList;
    }

    @NotNull
    public List parseParameters() throws FormValidationException {
        String parameters = this.parametersField.getText();

        List varList;
        try {
            // Parses the raw field text, so a template error surfaces here with the parser's
            // message as the detail.
            varList = VariableTemplate.listVariables(parameters);
        } catch (ParseException e) {
            throw new FormValidationException(this.parametersField.getEditor(), "scExternalFileStarterInvalidParameters", "Parameters definition is invalid.", e.getMessage());
        }

        return varList;
    }

    /**
     * Passes when at least one required name appears in varList, because removeAll reports whether
     * anything was removed. With required leftFile and rightFile, varList [file] removes nothing
     * and fails, while [leftFile] passes.
     */
    public void validateRequired(Collection requiredVariables, List varList) throws FormValidationException {
        Set<String> names = new HashSet<>(requiredVariables.size());
        ToolVariable.collectVariables(requiredVariables, false, names);
        java.util.List<String> diff = new ArrayList<>(varList);
        if (!diff.removeAll(names)) {
            throw new FormValidationException(
                    this.parametersField.getEditor(),
                    "scExternalFileStarterRequiredParametersOne",
                    ExternalToolMessages.missingArgumentMessage(),
                    ExternalToolMessages.requiredOneOfVariablesMessage(requiredVariables)
            );
        }
    }

    /**
     * Resolves the command field to a path and runs it alone through buildCommandLine with the
     * given substitution function. It then checks that the first resulting element is executable,
     * and only after that copies the field texts into command. The stored command is the field's
     * raw text, not the substituted one, and empty Arguments text is stored as null.
     */
    public void readCommand(ExternalCommand command, @NotNull Function failOnUnsupportedVariables) throws FormValidationException {
        Path path = this.commandField.getPath(false);
        if (path == null) {
            throw new FormValidationException(
                    this.commandField.getEditor(),
                    "scExternalFileStarterEmptyCommand",
                    ExternalToolMessages.emptyCommandMessage(),
                    ExternalToolMessages.selectCommandHint()
            );
        } else {
            ExternalCommand temp = new ExternalCommand();

            try {
                temp.setCommand(path.toString());
                String[] commandLine = temp.buildCommandLine(failOnUnsupportedVariables);
                // For a macOS .app bundle, buildCommandLine puts /usr/bin/open first, so that is
                // the path checked here.
                if (!this.isExecutable(PathUtils.toPathOrNull(commandLine[0]))) {
                    throw new FormValidationException(
                            this.commandField.getEditor(),
                            "scExternalFileStarterCommandNoFile",
                            ExternalToolMessages.commandNotFileMessage(),
                            ExternalToolMessages.addArgumentsHint()
                    );
                }
            } catch (IOException e) {
                // Any IOException from buildCommandLine, such as a blank command or a template
                // parse error, is reported against the command field.
                throw new FormValidationException(this.commandField.getEditor(), "scExternalFileStarterCommandNoFileIO", ExternalToolMessages.commandNotFileMessage(), e.getMessage());
            }

            command.setCommand(this.commandField.getText());
            command.setParameters(this.parametersField.getTextOrNull());
        }
    }

    public void registerEditors(CheckerRegistry checkerRegistry) {
        checkerRegistry.registerCheckingEditor(this.commandField.getEditor(), this);
        checkerRegistry.registerCheckingEditor(this.parametersField.getEditor(), this);
    }

    /**
     * The menu filler keeps the given collection and walks it each time the menu is filled, so
     * later changes to the collection show up; a null entry adds a separator instead of an item.
     */
    public void setAvailableVariables(Collection variables) {
        this.availableVariables = variables;
        this.parametersField.setMenuFiller((menu) -> {
            Iterator iterator = variables.iterator();

            while (iterator.hasNext()) {
                ToolVariable variable = (ToolVariable) iterator.next();
                if (variable != null) {
                    variable.addTo(menu, this.parametersField);
                } else {
                    menu.markSeparatorNeeded();
                }
            }

        });
    }

    public void setValues(@Nullable String command, String parameters) {
        this.commandField.setText(command);
        this.parametersField.setText(parameters);
    }

    public void applySelectedVariables() {
        // Replaces the Arguments text with all selected placeholders joined by single spaces, in
        // the set's iteration order.
        StringBuilder parametersString = new StringBuilder();
        Iterator iterator = this.selectedVariables.iterator();

        while (iterator.hasNext()) {
            ToolVariable variable = (ToolVariable) iterator.next();
            if (parametersString.length() > 0) {
                parametersString.append(" ");
            }

            parametersString.append(variable.getPlaceholder());
        }

        ((TextField) this.parametersField.getEditor()).setText(parametersString.toString());
    }

    private void checkCommandNotEmpty() throws FormValidationException {
        if (this.commandField.isEmpty()) {
            throw new FormValidationException(
                    this.commandField.getEditor(),
                    "scExternalFileStarterEmptyCommand",
                    ExternalToolMessages.emptyCommandMessage(),
                    ExternalToolMessages.selectCommandHint()
            );
        }
    }

    /**
     * An absolute path qualifies if it is a regular file, or on macOS a directory whose name ends
     * in .app. A relative path is looked up in each PATH entry in order. The first entry where it
     * exists decides the result, so finding a directory there returns false without searching
     * further.
     */
    private boolean isExecutable(@Nullable Path commandPath) {
        if (commandPath == null) {
            return false;
        } else if (commandPath.isAbsolute()) {
            if (Files.isRegularFile(commandPath)) {
                return true;
            } else {
                return Platform2.isMacOs() && PathUtils.getName(commandPath).endsWith(".app") && Files.isDirectory(commandPath);
            }
        } else {
            // Without a PATH variable a relative command cannot be found.
            String pathString = System.getenv("PATH");
            if (pathString == null) {
                return false;
            } else {
                List<String> paths = StringUtils.split(pathString, File.pathSeparator, false);
                Iterator iterator = paths.iterator();

                while(iterator.hasNext()) {
                    String path = (String)iterator.next();
                    Path parent = PathUtils.toPathOrNull(path);
                    if (parent != null && Files.isDirectory(parent)) {
                        Path testPath = parent.resolve(commandPath.toString());
                        if (Files.exists(testPath)) {
                            return Files.isRegularFile(testPath);
                        }
                    }
                }

                return false;
            }
        }
    }
}
