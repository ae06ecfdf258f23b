/*
 * Builds the exit confirmation dialog from the given texts and scope, then passes
 * ComponentKind.dialogFutherInformation with ListenerChange.remove to updateUniqueItem; the
 * ExitHandler argument is not stored.
 */
package norterex;

class ExitConfirmDialog
  extends OptionDialog
{
  ExitConfirmDialog(ExitHandler exitHandler, String id, String title, String message, String warning, String buttonLabel, boolean flag, ShellScope scope)
  {
    super(id, title, message, warning, buttonLabel, flag, scope);
    updateUniqueItem(ComponentKind.dialogFutherInformation, ListenerChange.remove);
  }
}
