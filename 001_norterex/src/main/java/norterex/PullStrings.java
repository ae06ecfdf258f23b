/*
 * Supplies the fixed English UI text for pull, fetch, merge, rebase, sync and submodule actions
 * through static methods, some built from others.
 */
package norterex;

public final class PullStrings {
   /**
    * Derived from getPullActionName with UiStrings.ellipsize, so renaming the action changes this
    * label too.
    */
   public static String getPullLabelWithMnemonic() {
      return UiStrings.ellipsize(getPullActionName());
   }

   /**
    * Same text as getPullActionName, by delegation.
    */
   public static String getPullTitle() {
      return getPullActionName();
   }

   public static String getPullDescription() {
      return "Fetch commits from a remote repository and (optionally) integrate them with possible local commits.";
   }

   public static String getPullActionName() {
      return "Pull";
   }

   public static String getFetchFromLabel() {
      return "Fetch From";
   }

   /**
    * A separate literal equal to the action name; changing getPullActionName does not change it.
    */
   public static String getPullMenuText() {
      return "Pull";
   }

   public static String getPullMergeLabel() {
      return "Pull (Merge)";
   }

   public static String getPullMergeNoCommitLabel() {
      return "Pull (Merge, no commit)";
   }

   public static String getPullRebaseLabel() {
      return "Pull (Rebase)";
   }

   public static String getFetchLabel() {
      return "Fetch";
   }

   public static String getSyncLabel() {
      return "Sync";
   }

   public static String getMergeFetchedDescription() {
      return "Merge fetched remote changes";
   }

   public static String getRebaseFetchedDescription() {
      return "Rebase local branch onto fetched changes";
   }

   public static String getUpdateSubmodulesDescription() {
      return "Update registered submodules";
   }

   public static String getInitSubmodulesDescription() {
      return "Initialize new submodules";
   }

   public static String getPruneBranchesDescription() {
      return "Prune obsolete remote tracked branches";
   }

   public static String getPullSubmoduleTitle() {
      return "Pull Submodule";
   }

   /**
    * The path is turned into relative form by PathConverter before it is placed inside the quotes.
    */
   public static String getPullSubmoduleQuestion(FsPath path) {
      return "Do you want to pull submodule '" + PathConverter.toRelativePath(path) + "'?";
   }

   public static String getSubmoduleInitDescription() {
      return "The git infrastructure for this submodule will be initialized and all commits will be pulled.";
   }

   /**
    * Also its own literal "Pull", apart from the action name and the menu text.
    */
   public static String getPullButtonText() {
      return "Pull";
   }

   public static String getAlwaysFetchOption() {
      return "Always fetch new commits, tags and branches from submodule";
   }

   /**
    * Pairs with getNoRemoteHint, which tells the user what to do next.
    */
   public static String getNoRemoteMessage() {
      return "No remote repository has been found.";
   }

   public static String getNoRemoteHint() {
      return "You first need to add a remote repository to pull from.";
   }
}
