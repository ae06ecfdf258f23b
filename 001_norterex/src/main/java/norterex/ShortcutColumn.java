/*
 * Table column whose text is the row's current shortcut in described form, or null when the row
 * has none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ShortcutColumn extends DelegatingComparator {

  ShortcutColumn( ShortcutsPreferencePage creator, String text ) {
    super( text );
  }

  @Nullable
  public String shortcutText( @NotNull Assignment row ) {
    ControlLayout stroke = row.getValue();
    return stroke != null ? stroke.describe() : null;
  }

  @Nullable
  @Override
  public String toText( @NotNull Object elem ) {
    return shortcutText( (Assignment)elem );
  }

}
