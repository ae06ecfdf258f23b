/*
 * Action that asks the RepositoryOpener to open or create a repository for the frame it was given,
 * passing a null Path as the location.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class AddOrCreateRepositoryAction extends Action
{
   public AddOrCreateRepositoryAction(@NotNull RepositoryFrame panel, @NotNull RepositoryOpener openAction)
   {
      super();
      this.frame = panel;
      this.opener = openAction;
   }

   @Override
   protected void execute()
   {
      this.opener.openFor(this.frame, (Path)null);
   }

   private final RepositoryFrame frame;
   private final RepositoryOpener opener;
}
