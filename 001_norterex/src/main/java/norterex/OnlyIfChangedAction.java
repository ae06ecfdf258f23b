/*
 * Checkbox action that toggles the author column's only-if-changed flag.
 */
package norterex;

public final
class OnlyIfChangedAction extends Action {
  private final AuthorColumn settings;

  public OnlyIfChangedAction(final AuthorColumn settings) {
    this.settings = settings;

    setText("Only If Changed");
    setSelectable(true);
    setSelected(settings.isAuthorOnlyIfChanged());
  }

  @Override
  protected void execute() {
    // Inverts the current checked state, writes it to the settings, then sets the check mark to
    // match.
    final boolean onlyIfChanged = !isSelected();
    settings.setAuthorOnlyIfChanged(onlyIfChanged);
    setSelected(onlyIfChanged);
  }
}
