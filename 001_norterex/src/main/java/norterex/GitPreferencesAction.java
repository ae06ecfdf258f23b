/*
 * Action that opens the preferences dialog through the given opener and shell scope. The create
 * factory also sets the text and description from PreferencesLabels; the public constructor leaves
 * them unset.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GitPreferencesAction extends Action
{
  private final PreferencesDialogOpener opener;
  private final ShellScope context;

  public static Action create(final PreferencesDialogOpener opener, final ShellScope handler)
  {
    final GitPreferencesAction preferencesAction = new GitPreferencesAction(opener, handler);
    preferencesAction.setText(PreferencesLabels.getName());
    preferencesAction.setDescription(PreferencesLabels.getDescription());
    return preferencesAction;
  }

  public GitPreferencesAction(@NotNull final PreferencesDialogOpener opener, @NotNull final ShellScope context)
  {
    this.opener = opener;
    this.context = context;
  }

  @Override
  protected void execute()
  {
    this.opener.open(null, this.context);
  }
}
