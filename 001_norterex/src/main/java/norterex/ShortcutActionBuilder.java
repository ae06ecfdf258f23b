/*
 * Builder handed out by ShortcutRegistry.register; each setter writes straight into the
 * ShortcutEntry that was created for that action event.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ShortcutActionBuilder extends ActionBuilder {

  final ShortcutRegistry registry;
  final ShortcutEntry entry;
  final ActionEvent action;

  ShortcutActionBuilder( ShortcutRegistry creator, ShortcutEntry entry, ActionEvent action ) {
    this.registry = creator;
    this.entry = entry;
    this.action = action;
  }

  @Override
  protected void apply( @Nullable Image icon, @Nullable String tooltip, @NotNull String text ) {
    // Once an icon has been stored, another call fails ShortcutEntry's assertion.
    entry.set( icon, tooltip, text );
  }

}
