/*
 * Action wired to the dialog's Clear button; executing it empties the keyboard shortcut input by
 * setting it to null.
 */
package norterex;

class ClearShortcutButton extends Action
{
  final ExternalToolDialog owner;

  ClearShortcutButton( ExternalToolDialog externalToolEditor3, String text )
  {
    super( text );
    owner = externalToolEditor3;
  }

  @Override
  protected void execute()
  {
    owner.keystrokeField.setCurrentValue( (ControlLayout)null );
  }
}
