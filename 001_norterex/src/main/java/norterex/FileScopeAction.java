package norterex;

/**
 * Radio-style item for one author display mode; checked when it matches the current setting.
 */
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
    setCheckable(true);
    setGroupable(true);
    setChecked(this.settings.getAuthorDisplay() == this.scope);
  }

  @Override
  protected void performAction() {
    settings.setAuthorDisplay(scope);
  }
}
