/*
 * Radio menu action that, when run, stores its AuthorDisplay in the AuthorColumn settings. It
 * starts checked when the settings already hold this same instance, compared by reference.
 */
package norterex;

class FileScopeAction extends Action {
  private final AuthorDisplay scope;
  private final AuthorColumn  settings;

  public FileScopeAction
    (final String name,
     final AuthorDisplay scope,
     final AuthorColumn settings)
  {
    this.scope = scope;
    this.settings = settings;

    setText(name);
    setSelectable(true);
    setRadio(true);
    setSelected(this.settings.getAuthorDisplay() == this.scope);
  }

  @Override
  protected void execute() {
    settings.setAuthorDisplay(scope);
  }
}
