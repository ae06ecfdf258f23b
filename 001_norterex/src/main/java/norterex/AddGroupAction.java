/*
 * Action that opens a dialog for adding a group. It is enabled only when the selection holds
 * groups and no repositories. On execute it finds the one group shared by the selection and hands
 * it, with the repository locator and shell scope, to AddGroupDialog and its OK action.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddGroupAction extends FilterBase<StateTrackingView>
{
   public AddGroupAction(@NotNull StateTrackingView panel, @NotNull RepositoryHistory table, @NotNull ShellScope owner)
   {
      super(panel);
      this.repositoryFilter = table;
      this.uiContext = owner;
      this.initialize();
   }

   @Override protected boolean isAvailable(@NotNull StateTrackingView table)
   {
      return true;
   }

   @Override protected boolean accepts(@NotNull StateTrackingView panel)
   {
      RepositoryListSelection selection = panel.getState();
      // Example: two selected groups and no repositories enable the action; any selected
      // repository, or an empty selection, disables it.
      if (selection.countRefs() == 0 && selection.countContainers() > 0)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   @Override protected void execute(@NotNull StateTrackingView table)
   {
      RepositoryListSelection selection = table.getState();
      ExpandableNode parentGroup = this.findCommonTarget(selection);
      AddGroupDialog dialog = new AddGroupDialog(parentGroup, this.repositoryFilter.getRepositoryLocator(), this.uiContext);
      dialog.show(new AddGroupOkAction(this, dialog, parentGroup));
   }

   // returns the group shared by all selected repositories and groups, or null if they differ
   @Nullable
   private ExpandableNode findCommonTarget(RepositoryListSelection selection)
   {
      RepositoryLocator caches = this.repositoryFilter.getRepositoryLocator();
      ExpandableNode result = null;
      // Records that a first value was taken, because that first group may itself be null and a
      // null result alone cannot show this.
      boolean hasResult = false;

      // Each repository is mapped to its group through the locator and compared by identity; the
      // first mismatch returns null at once.
      for (RepositoryListEntry repository : (Set<RepositoryListEntry>) selection.getRefs())
      {
         ExpandableNode group = caches.getGroup((NamedNode)repository);
         if (hasResult)
         {
            if (group != result)
            {
               return null;
            }
         }
         else
         {
            result = group;
            hasResult = true;
         }
      }

      // Selected groups are compared as they are, not through their parents. For example, A alone
      // gives A, A with B gives null, and an empty selection also gives null.
      for (ExpandableNode group : (Set<ExpandableNode>) selection.getContainers())
      {
         if (hasResult)
         {
            if (group != result)
            {
               return null;
            }
         }
         else
         {
            result = group;
            hasResult = true;
         }
      }

      return result;
   }

   /*internal*/ final RepositoryHistory repositoryFilter;
   private final ShellScope uiContext;
}
