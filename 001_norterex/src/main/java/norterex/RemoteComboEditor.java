/*
 * Combo editor that shows each remote as the text of its RefName.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RemoteComboEditor
    extends ChoiceField {

  RemoteComboEditor(GitFlowConfigureDialog gitFlowconFigureDialog, ComboField comboField) {
    super(comboField);
  }

  @NotNull
  protected String toLabel(@NotNull RefName ref) {
    return ref.toText();
  }

  @Override
  @NotNull
  protected String formatItem(@NotNull Object o) {
    // Every item is cast to RefName, so each list passed to setItems must hold only RefName
    // objects.
    return toLabel((RefName)o);
  }

}
