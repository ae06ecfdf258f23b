/*
 * Exposes a view section and provides static guards that throw LocalChangesException when the
 * working tree is dirty. ensureClean and ensureCleanNotify use the non-strict check, and
 * ensureCleanStrict uses the stricter one. All three go through checkClean, which tells the
 * caller's consumer to show the working-tree section before throwing. ensureClean passes a
 * consumer that does nothing.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModeProvider {

  @Nullable
  ViewSection getMode();


  static void ensureClean(@NotNull String operation, @NotNull RepositoryClient client) throws GitException {
    ensureCleanNotify(operation, client, new Consumer<ViewSection>() {
      @Override
      public void accept(ViewSection mode) {
      }
    });
  }

  static void ensureCleanNotify(@NotNull String operation, @NotNull RepositoryClient client,
                                @NotNull Consumer<ViewSection> modeProvider) throws GitException {
    checkClean(operation, client, modeProvider, new CleanChecker() {
      @Override
      public boolean isClean(RepositoryClient client) throws GitException {
        return client.createWorkTreeCommand().isCleanWorkingTree(false, DirtyScope.NONE);
      }
    });
  }

  static void ensureCleanStrict(@NotNull String operation, @NotNull RepositoryClient client,
                                @NotNull Consumer<ViewSection> modeProvider) throws GitException {
    checkClean(operation, client, modeProvider, new CleanChecker() {
      @Override
      public boolean isClean(RepositoryClient client) throws GitException {
        return client.createWorkTreeCommand().isWorkingTreeClean(false, false, false);
      }
    });
  }

  private static void checkClean(@NotNull String operation, @NotNull RepositoryClient client,
                                 @NotNull Consumer<ViewSection> modeProvider, @NotNull CleanChecker checker)
      throws GitException {
    boolean clean;
    try {
      clean = checker.isClean(client);
    }
    catch (GitException x) {
      // A failed check is ignored when the repository has no index, so such a repository passes;
      // otherwise the original error is rethrown.
      if (client.openRepository().getIndex() == null) return;
      throw x;
    }

    if (!clean) {
      // The consumer is notified before the throw, so the caller can switch to the working-tree
      // section even though the operation aborts.
      modeProvider.accept(ViewSection.wt);
      throw new LocalChangesException(operation);
    }
  }
}
