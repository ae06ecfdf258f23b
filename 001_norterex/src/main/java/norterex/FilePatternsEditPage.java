/*
 * Dialog page with one text field for a rule's file patterns and a hint label beneath it. apply
 * fills the field from a rule, and runLoadWith writes the field's text back into that same rule
 * before passing it to the consumer.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilePatternsEditPage extends DialogTask {
    private TextField editor;

    public FilePatternsEditPage(@Nullable String language, @NotNull ShellScope settings) {
        // A null language gives the heading "Default"; otherwise the heading is "Language: " plus
        // the label.
        super("scFilePatternsEdit", language != null ? "Language: " + language : "Default", TokenTypeNames.getDescription(), "File Patterns", settings);
    }

    @Override
    protected void apply(@NotNull Object value) {
        this.editor.setText(((PatternRule) value).getPattern());
    }

    @Override
    protected void onAccept() {
        this.editor.setFocus();
    }

    @Override
    protected void runLoadWith(@Nullable Object original, Consumer consumer) {
        // Only editing is supported: a null original fails with this message, so no new rule can
        // be created here.
        PatternRule rule = (PatternRule)Assertions.requireNotNullWithPrefix(original, "Only edit is supported");
        rule.setPattern(this.editor.getText());
        consumer.accept(rule);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createPanel(parent);
        this.editor = TextField.create(TokenTypeNames.getTitle(), panel);
        ControlRow row = ControlRow.create(panel);
        row.add(this.editor);
        row.addGap();
        // The label width scales with display density; a factor of 2 gives 800.
        int labelWidth = 400 * WidgetUtils.getDpiFactorOf(panel);
        row.addSpanning(ControlFactory.createLabel(TokenTypeNames.getHelpText(), DisplayManager.getDispatcher().getHintFont(), labelWidth, panel));
        return panel;
    }
}
