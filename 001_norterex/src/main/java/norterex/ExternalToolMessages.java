/*
 * Supplies the fixed English texts for external-tool forms and builds the messages that name
 * variables, pluralising by count. The three variable messages share variableListMessage. It adds
 * an s to the prefix when there is more than one variable and joins the placeholders with a
 * conjunction through StringUtils.joinWithConjunction.
 */
package norterex;

import java.util.Collection;

public final class ExternalToolMessages {
    public static String commandCaption() {
        return "Command";
    }

    public static String argumentsCaption() {
        return "Arguments";
    }

    public static String emptyCommandMessage() {
        return "The Command input field must not be empty!";
    }

    public static String selectCommandHint() {
        return "Select the command which should be invoked.";
    }

    public static String commandNotFileMessage() {
        return "The specified command is no file.";
    }

    public static String addArgumentsHint() {
        return "Be sure to add arguments to the appropriate input field.";
    }

    /**
     * A count of 0 gives "Specify the necessary arguments for the command."; 1 adds ", especially
     * the required variable" before the period, and 2 or more use "variables".
     */
    public static String argumentsHint(int requiredVariables) {
        StringBuilder hint = new StringBuilder();
        hint.append("Specify the necessary arguments for the command");
        if (requiredVariables > 0) {
            hint.append(", especially the required variable");
            if (requiredVariables > 1) {
                hint.append("s");
            }
        }

        hint.append(".");
        return hint.toString();
    }

    public static String missingArgumentMessage() {
        return "At least one required argument is missing.";
    }

    public static String requiredVariableMessage(Collection<ToolVariable> variables) {
        return variableListMessage(variables, "The Arguments require the variable");
    }

    public static String requiredOneOfVariablesMessage(Collection<ToolVariable> variables) {
        return variableListMessage(variables, "The Arguments require one of the variable");
    }

    public static String mustUseVariableMessage(Collection<ToolVariable> variables) {
        return variableListMessage(variables, "You must use the variable");
    }

    public static String wildcardHelp() {
        return "Valid wildcards are ?\u00a0(one arbitrary character) and *\u00a0(any number of arbitrary characters). " +
                "Separate multiple patterns by comma. Example:\u00a0*.txt,\u00a0*.html";
    }

    private static String variableListMessage(Collection<ToolVariable> variables, String prefix) {
        // Callers must pass at least one variable; with none, the prefix would have nothing after
        // it.
        Assertions.assertTrue(variables.size() > 0);
        StringBuilder message = new StringBuilder();
        message.append(prefix);
        if (variables.size() > 1) {
            message.append('s');
        }

        message.append(' ');
        StringUtils.joinWithConjunction(variables, message, (variable) -> ((ToolVariable) variable).getPlaceholder());
        message.append(".");
        return message.toString();
    }
}
