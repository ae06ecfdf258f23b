/*
 * Completion row for a tool variable: column 0 shows the placeholder name through the default
 * rendering, and any other column shows " ... " and the variable's description in a dimmed colour.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class VariableCompletionItem extends CompletionItem {
    final ToolVariable variable;

    VariableCompletionItem(VariableCompletionProvider completionProvider, String name, ToolVariable variable) {
        super(name);
        this.variable = variable;
    }

    @Override
    public void appendTo(int columnIndex, @NotNull StyledTextSink sink) {
        if (columnIndex == 0) {
            super.appendTo(columnIndex, sink);
        } else {
            sink.setValue(" ... " + this.variable.getDescription(), new ColorValue("table.auxiliary.foregroundDark"));
        }

    }
}
