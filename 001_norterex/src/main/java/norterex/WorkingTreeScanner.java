package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scans the working tree of the provided repository in the background and hands the entries that
 * the matcher accepts, as one change set, to the UI thread.
 */
abstract class WorkingTreeScanner implements CommandHandler {
   @NotNull
   private final ChangeMatcher matcher;
   @NotNull
   private final TreeProvider treeProvider;
   @NotNull
   private final ScopeProvider scopeProvider;

   protected WorkingTreeScanner(@NotNull ChangeMatcher matcher, @NotNull TreeProvider treeProvider, @NotNull ScopeProvider scopeProvider) {
      this.matcher = matcher;
      this.treeProvider = treeProvider;
      this.scopeProvider = scopeProvider;
   }

   protected abstract void handleChanges(@NotNull RepositoryInfo repository, @NotNull ChangeSet changes, @NotNull ShellScope scope);

   @NotNull
   @Override
   public Set getCommandNames() {
      return Collections.singleton(this.treeProvider.getTreeRoot().getRootPath());
   }

   @Nullable
   @Override
   public EdtTask execute(@NotNull RepositoryClientFactory provider, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancellation) throws GitException {
      final RepositoryInfo repository = this.treeProvider.getTreeRoot();
      final ChangeSet changes;
      try (RepositoryClient client = provider.createClientEnvironment(repository)) {
         final StatusScanner scanner = StatusScanner.create(client.openRepository());
         changes = ChangeSet.fromDiff(new ItemList3(scanner.getEntries()), this.matcher);
      }
      return scope -> handleChanges(repository, changes, scope);
   }
}
