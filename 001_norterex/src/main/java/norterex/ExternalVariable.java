package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A variable that the parameters of an external tool may contain as "${key}", like the left file of
 * a compare; the tool's tokens map holds its value under the key.
 */
public final class ExternalVariable {

    /**
     * Adds the names of the non-null variables: with wrapped set as they appear in parameters
     * ("${key}"), else the bare keys that {@link VariableTemplate#listVariables} yields.
     */
    public static void collectVariables(@NotNull Collection variables, boolean wrapped, @NotNull Collection names) {
        for (Object item : variables) {
            if (item != null) {
                ExternalVariable variable = (ExternalVariable) item;
                names.add(wrapped ? variable.getName() : variable.key);
            }
        }
    }

    private final String key;
    private final String description;

    public ExternalVariable(@NotNull String key, @NotNull String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * The variable as it is written in parameters, e.g. "${leftFile}".
     */
    @NotNull
    public String getName() {
        return VariableTemplate.wrapVariable(this.key);
    }

    @NotNull
    public String getDescription() {
        return this.description;
    }

    public void putValue(@NotNull String value, @NotNull Map tokens) {
        tokens.put(this.key, value);
    }

    /**
     * Adds a menu item that inserts the variable into the field.
     */
    public void addTo(@NotNull MenuBuilder menu, @NotNull LabeledField field) {
        menu.add(new Action(this.description + " " + getName()) {
            @Override
            protected void execute() {
                field.insertText(getName());
            }
        });
    }

}
