/*
 * Table column that shows a row's default shortcut only where it differs from the row's current
 * one.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChangeColumn extends DelegatingComparator {

  final ShortcutsPreferencePage owner;

  ChangeColumn( ShortcutsPreferencePage creator, String text ) {
    super( text );
    this.owner = creator;
  }

  @Nullable
  public String differenceText( @NotNull Assignment row ) {
    String result;
    ControlLayout shortcut = row.getValue();
    // Defaults come from the page's accelerators lookup, keyed by the row's key.
    ControlLayout defaultShortcut = (ControlLayout)owner.accelerators.get( row.getKey() );
    if( Objects.equals( shortcut, defaultShortcut ) ) {
      result = null;
    } else if( defaultShortcut == null ) {
      result = "<none>";
    } else {
      result = defaultShortcut.describe();
    }
    return result;
  }

  @Nullable
  @Override
  public String toText( @NotNull Object elem ) {
    return differenceText( (Assignment)elem );
  }

}
