package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable of an external tool's command line, written as ${name} and replaced with its value
 * when the tool is launched.
 */
public final class ToolVariable {
  /**
   * Adds the names of the non-null variables: with wrapped set as they appear in parameters
   * ("${name}"), else the bare names that {@link VariableTemplate#listVariables} yields.
   */
  public static void collectVariables(@NotNull Collection variables, boolean wrapped, @NotNull Collection names) {
    // The collection is raw: every non-null element is cast to ToolVariable, so any other type
    // throws ClassCastException. Null elements are skipped.
    for (Object item : variables) {
      if (item != null) {
        ToolVariable variable = (ToolVariable) item;
        names.add(wrapped ? variable.getToken() : variable.name);
      }
    }
  }

  private final String name;
  private final String description;

  public ToolVariable(@NotNull String name, @NotNull String description) {
    this.name = name;
    this.description = description;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getKey() {
    // Same bare name as getName and getVariableName, without the ${} wrapping.
    return name;
  }

  @NotNull
  public String getVariableName() {
    return name;
  }

  @NotNull
  public String getDescription() {
    return description;
  }

  /**
   * The variable as written in a command line, e.g. ${filePath}.
   */
  @NotNull
  public String getToken() {
    return "${" + name + "}";
  }

  @NotNull
  public String getPlaceholder() {
    return getToken();
  }

  /**
   * Stores the value under this variable's name in each of the maps.
   */
  public void fill(@Nullable String value, @NotNull Map... maps) {
    for (Map map : maps) {
      // A null value is put as is. A map that rejects null values throws here, and the maps after
      // it are left unchanged.
      map.put(name, value);
    }
  }

  public void put(@Nullable String value, @NotNull Map variables) {
    fill(value, variables);
  }

  /**
   * Adds a menu item that inserts the variable into the field.
   */
  public void addTo(@NotNull MenuBuilder menu, @NotNull LabeledField field) {
    // The label is the description, a space, then the token; for example description "File" and
    // name "path" give "File ${path}".
    menu.add(new Action(description + " " + getToken()) {
      @Override
      protected void execute() {
        field.insertText(getToken());
      }
    });
  }

  @Override
  public String toString() {
    return getToken();
  }
}
