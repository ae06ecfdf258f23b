/*
 * Opens the Add Tag dialog for a repository, either on HEAD from a branch-view node or on a given
 * ref from other callers. openAddTagDialog collects and sorts the existing tag names, turns the
 * ref into a commit id, decides whether signing is offered and which remote a push would use, then
 * shows the dialog with an AddTagDispatcher that later registers the tag command. The sort order
 * depends on a setting read once, when the class is initialised.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddTagAction extends AbstractRepositoryItem {
   /**
    * Static final, so the setting is read once at class initialisation and later changes to it do
    * not affect this field.
    */
   private static final boolean reverseNumbers = (new TagSortReverseSetting()).getValueSynchronized();
   /**
    * Case-insensitive natural order, with reverseNumbers passed through to
    * Comparators.naturalCompareIgnoreCase.
    */
   private static final Comparator tagNameComparator = (Comparator<String>)(a, b) -> {
      return Comparators.naturalCompareIgnoreCase(a, b, reverseNumbers);
   };

   /**
    * Unpacks the command context and shell scope from actionContext and delegates; a null refToTag
    * leaves commitId null, so the dialog says it tags HEAD.
    */
   public static void showAddTagDialog(@NotNull RepositoryInfo m, @Nullable NamedRef2 refToTag, @NotNull ActionContext2 actionContext, @NotNull ActionOptions executor) {
      if (m == null) {
         nullArgument(0);
      }

      if (actionContext == null) {
         nullArgument(1);
      }

      if (executor == null) {
         nullArgument(2);
      }

      openAddTagDialog(m, refToTag, executor, actionContext.getCommandContext(), actionContext.getShellScope());
   }

   public static void openAddTagDialog(@NotNull RepositoryInfo m, @Nullable NamedRef2 refToTag, @NotNull ActionOptions executor, @NotNull CommandContext callback, @NotNull ShellScope conflictHandler) {
      if (m == null) {
         nullArgument(3);
      }

      if (executor == null) {
         nullArgument(4);
      }

      if (callback == null) {
         nullArgument(5);
      }

      if (conflictHandler == null) {
         nullArgument(6);
      }

      GitConfig config = Assertions.requireNotNull(m.getTagInfo());
      RepoContext4 repoData = m.getRefDatabase();
      // Short names of every tag ref in the ref database; the dialog uses them as combo history
      // and for completion.
      List<String> remoteTagNames = new ArrayList();
      Iterator iterator = repoData.getRefs().iterator();

      while(iterator.hasNext()) {
         CommitRef3 ref = (CommitRef3)iterator.next();
         if (ref.isTag()) {
            remoteTagNames.add(ref.getShortName());
         }
      }

      sortTagNames(remoteTagNames);
      Sha1Digest commitId = refToTag != null ? repoData.lookupValue(refToTag) : null;
      RemoteConfig repoRefs = repoData.getGraph();
      BranchNameFilter nameFilter = BranchNameFilter.fromRepository(m);
      // Signing is offered when either key has any value at all; the value is not inspected, so a
      // key set to false still enables the checkbox.
      boolean enableSigningOption = false;
      if (config.getValue(ConfigKey.USER_SIGNING_KEY) != null) {
         enableSigningOption = true;
      }
      else if (config.getValue(ConfigKey.COMMIT_GPG_SIGN) != null) {
         enableSigningOption = true;
      }

      // findPushRemote may store a warning here; whatever the holder then holds becomes the
      // dialog's push warning.
      ObjectHolder errorHolder = new ObjectHolder();
      Remote pushRemote = findPushRemote(repoRefs, errorHolder);
      AddTagDialog dialog = new AddTagDialog(commitId, nameFilter, remoteTagNames, (String)errorHolder.getValue(), enableSigningOption, executor.getEditorPair().getFirst(), conflictHandler);
      AddTagDispatcher handler = new AddTagDispatcher(callback, m, dialog, refToTag, pushRemote);
      dialog.show(handler);
   }

   public AddTagAction(@NotNull BranchNode3 context, @NotNull ActionContext2 actions, @NotNull ActionOptions executor) {
      super(context, actions, executor);
      this.initialize();
   }

   protected boolean isApplicable(@NotNull BranchNode3 context) {
      if (context == null) {
         nullArgument(10);
      }

      return context.getScopedRepo() != null;
   }

   protected void runOnCommit(@NotNull BranchNode3 context) {
      if (context == null) {
         nullArgument(11);
      }

      ScopedRepo m = Assertions.requireNotNull(context.getScopedRepo());
      // The null ref means the tag goes on HEAD.
      if (RepositoryActionBase.checkNotEmptyAndValid(m, BranchDialogTexts.addTagTitle(), this.context.getShellScope())) {
         showAddTagDialog(m, (NamedRef2)null, this.context, this.options);
      }
   }

   protected boolean isEnabledFor(@NotNull BranchNode3 context) {
      if (context == null) {
         nullArgument(12);
      }

      // In the branches view it is offered only on the Tags group row; elsewhere always.
      return context.isBranches() ? context.getBranchNode().isTagGroup() : true;
   }

   /**
    * Returns the remote of the branch HEAD is on, as is and without a warning even if it is null;
    * failing that, the only configured remote. Example: HEAD not on a known branch with two
    * remotes gives null and stores the warning in error; with one remote it is returned.
    */
   @Nullable
   private static Remote findPushRemote(@NotNull RemoteConfig refs, ObjectHolder error) {
      if (refs == null) {
         nullArgument(13);
      }

      CommitRef3 head = refs.getHead();
      RefLink current = head != null ? refs.findBranch(head) : null;
      if (current != null) {
         return current.getRemote();
      }
      else {
         List<Remote> remotes = refs.getRemotes();
         if (remotes.size() == 1) {
            return remotes.getFirst();
         }
         else {
            error.swapValue("Can't push because the target remote is not uniquely determined. Checkout a local tracking branch to give " + AppInfo.getName() + " a hint to which remote to push to.");
            return null;
         }
      }
   }

   /**
    * Sorts in place; if List.sort throws IllegalArgumentException for an inconsistent comparator,
    * the BugException carries the original message followed by every tag name on its own line.
    */
   private static void sortTagNames(List tagNames) {
      try {
         tagNames.sort(tagNameComparator);
      }
      catch (IllegalArgumentException ex) {
         StringBuilder sb = new StringBuilder();
         sb.append(ex.getMessage());
         Iterator iterator = tagNames.iterator();

         while(iterator.hasNext()) {
            String name = (String)iterator.next();
            sb.append('\n');
            sb.append(name);
         }

         throw new BugException(sb.toString(), ex);
      }
   }

   /**
    * isEnabled uses isApplicable and isVisible uses isEnabledFor; all three overrides cast to
    * BranchNode3, so another type throws ClassCastException.
    */
   @Override
   protected boolean isEnabled(@NotNull CommandAwareComponent source) {
      BranchNode3 context = (BranchNode3)source;
      return this.isApplicable(context);
   }

   @Override
   protected boolean isVisible(@NotNull Object context) {
      BranchNode3 typedContext = (BranchNode3)context;
      return this.isEnabledFor(typedContext);
   }

   @Override
   protected void perform(@NotNull Object context) {
      BranchNode3 typedContext = (BranchNode3)context;
      this.runOnCommit(typedContext);
   }

   /**
    * Maps each call-site code to the parameter position named in the message, e.g. code 5
    * (callback in openAddTagDialog) gives Argument 3; unlisted codes give Argument 0.
    */
   private static void nullArgument(int n) {
      Object[] args = new Object[1];
      switch(n) {
         case 1:
         case 4:
         case 9:
            args[0] = "2";
            break;
         case 2:
         case 5:
            args[0] = "3";
            break;
         case 6:
            args[0] = "4";
            break;
         case 8:
            args[0] = "1";
            break;
         default:
            args[0] = "0";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
