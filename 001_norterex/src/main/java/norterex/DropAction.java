/*
 * Contract that DropMenuBuilder.showDropMenu relies on: a title for menu items, a description for
 * messages, an enabled flag, an auto-execute flag and execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DropAction {
  @NotNull
  String getTitle();

  @NotNull
  String getDescription();

  boolean isEnabled();

  boolean isAutoExecutable();

  void execute();
}
