package norterex;

/**
 * Radio-style item for one avatar style; checked when it matches the setting read at construction.
 */
public class BranchScopeAction extends Action {
  private final PersonDisplayStyle branchScope;
  private final AuthorColumn  settings;

  public BranchScopeAction
    (final String name,
     final PersonDisplayStyle handle,
     final AuthorColumn settings)
  {
    this.branchScope = handle;
    this.settings    = settings;

    setText(name);
    setCheckable(true);
    setGroupable(true);
    setChecked(this.settings.getAvatarStyle() == this.branchScope);
  }

  @Override
  protected void performAction() {
    settings.setAvatarStyle(branchScope);
  }
}
