/*
 * Radio menu action that, when run, stores its PersonDisplayStyle as the avatar style of the given
 * AuthorColumn.
 */
package norterex;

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
    setSelectable(true);
    setRadio(true);
    // Starts checked only if the current style is this same instance, compared by reference.
    setSelected(this.settings.getAvatarStyle() == this.branchScope);
  }

  @Override
  protected void execute() {
    settings.setAvatarStyle(branchScope);
  }
}
