/*
 * The assume-unchanged form of the index flag toggle: reported paths whose index node reports
 * isIndexed get the flag cleared, all others get it set, each group through one index command.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class AssumeUnchangedToggle extends AbstractIndexFlagToggle {
   public AssumeUnchangedToggle(Collection items) {
      super(items, "assume-unchanged");
   }

   @Override
   protected boolean accepts(@NotNull IndexNode node) {
      return node.isIndexed();
   }

   @Override
   protected void applyToFiles(@NotNull List items, boolean enable, RepositoryClient client, OutputListener listener) throws GitException {
      client.createIndexCommand().setAssumeUnchanged(items, enable, listener);
   }
}
