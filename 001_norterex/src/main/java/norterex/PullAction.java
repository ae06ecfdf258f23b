/*
 * Repository action that decides when pulling is offered and enabled for a selection, and runs it
 * through a PullLauncher. runFor takes one of three paths. It pulls one repository from the
 * selected remote, or runs a submodule update for a single pullable entry, or gathers the selected
 * repositories and wrapped refs by root path and hands that set to a PullSetFilter. That filter
 * calls back into the launcher's fetch with autoRebase. The PushTargetService is built once in the
 * constructor from the same model and settings.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PullAction extends RepositoryActionBase {
   private final PushTargetService resolver;
   private final MutableRegistry remoteSource;
   private final BranchStateStore dialogFactory;
   /**
    * Package-visible so that PullSetFilter can read it when it calls fetch.
    */
   final boolean autoRebase;

   public PullAction(@NotNull ActionContext2 repositoryModel, @NotNull ActionOptions repositorySettings, @NotNull MutableRegistry prefs, BranchStateStore dialogFactory, boolean autoRebase) {
      super(repositoryModel, repositorySettings);
      this.remoteSource = prefs;
      this.dialogFactory = dialogFactory;
      this.autoRebase = autoRebase;
      this.resolver = new PushTargetService(repositoryModel, repositorySettings);
   }

   /**
    * A single-remote selection needs a found remote and at least one repository. Otherwise a
    * repository or a pullable model enables pulling, and failing both, only when no groups are
    * selected and repositories of the list are.
    */
   @Override
   public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
      Set filePaths = context.getState().getContainers();
      Set paths = context.getRepositories();
      if (context.getBranchNode().firstCommit() != null) {
         return context.getBranchNode().firstCommitOr(null) != null && paths.size() > 0;
      } else if (paths.size() <= 0 && !PullCommand.isPullable(context.getEntries())) {
         if (filePaths.size() > 0) {
            return false;
         } else {
            return context.getState().getWrappedRefs().size() > 0;
         }
      } else {
         return true;
      }
   }

   @Override
   public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
      if (context.isMultiSelection()) {
         // In a multi-selection the action is shown only when the branch node has a first commit.
         // A single selection always shows it.
         return context.getBranchNode().firstCommit() != null;
      } else {
         return true;
      }
   }

   @Override
   public void runFor(@NotNull RepositoryActionContext context) {
      RemoteRefs selectedRemote = context.getBranchNode().firstCommitOr(null);
      // A new launcher is made for each run, sharing the action's resolver, registry and store.
      PullLauncher method = new PullLauncher(this.resolver, this.repositoryModel, this.repositorySettings, this.remoteSource, this.dialogFactory);
      if (selectedRemote != null) {
         method.pullRepository(context.getRepository(), selectedRemote.getRemote());
      } else if (PullCommand.isPullable(context.getEntries())) {
         // As PullCommand: a single uninitialized or missing submodule gets the submodule update.
         DetailedEntry entry = Assertions.requireNotNull(context.getEntries().single());
         PullCommand.runSubmoduleUpdate(entry.getTarget(), this.repositoryModel, this.repositorySettings);
      } else {
         // Keying by root path collapses a repository and a wrapped ref with the same root into
         // one entry. The wrapped ref, put later, replaces the repository; for example, a
         // repository and a ref both at root /a leave only the ref.
         Map repositories = new HashMap();
         Iterator repositoryIterator = context.getRepositories().iterator();

         while(repositoryIterator.hasNext()) {
            RepositoryInfo repository = (RepositoryInfo)repositoryIterator.next();
            repositories.put(repository.getRootPath(), repository);
         }

         Iterator pathIterator = context.getState().getWrappedRefs().iterator();

         while(pathIterator.hasNext()) {
            FilePath path = (FilePath)pathIterator.next();
            repositories.put(path.getRootPath(), path);
         }

         // An empty map means neither repositories nor wrapped refs were selected, which fails
         // here.
         Assertions.assertTrue(repositories.size() > 0);
         // Copying into a set drops equal values a second time before scheduling.
         Set entries = new HashSet(repositories.values());
         PullSetFilter filter = new PullSetFilter(this, entries, this.repositoryModel, method);
         filter.schedule();
      }
   }
}
