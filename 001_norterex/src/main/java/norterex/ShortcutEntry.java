/*
 * Mutable holder of one action's id, text, icon and tooltip, filled through set and copied onto
 * Action objects by copyTo.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ShortcutEntry {

  final String id;
  String text;
  @Nullable Image icon;
  @Nullable String tooltip;

  ShortcutEntry( String id ) {
    this.id = id;
  }

  final void copyTo( Action action ) {
    // The id goes into the action's text, and the stored text goes into its description.
    action.setText( id );
    action.setDescription( text );
    action.setImage( icon );
    action.setToolTipText( tooltip );
  }

  final void set( @Nullable Image icon, @Nullable String tooltip, @NotNull String text ) {
    Assertions.assertTrue( this.icon == null );
    this.icon = icon;
    this.tooltip = tooltip;
    this.text = text;
  }

}
