/*
 * Opens, adds and deselects repositories for one frame with a fixed view mode, delegating the
 * opening to the context's RepositoryOpenContext. addRecent keeps the frame's selection within
 * MaxDoubleClickOption before adding an entry. The RepositoryListActions is built once, from the
 * locator, option store and shell.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.norterex.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RepositoryHistory {

  private static final IntegerProperty maxRepositoriesOption = new MaxDoubleClickOption();

  private final RepositoryFrame target;
  private final AppContext context;
  private final ViewMode filter;
  private final RepositoryListActions repositoryOpener;

  public RepositoryHistory(@NotNull RepositoryFrame target, @NotNull AppContext context, @NotNull ViewMode filter,
                           @NotNull OptionStore optionStore, @NotNull ShellScope parentShell) {
    this.target = target;
    this.context = context;
    this.filter = filter;
    this.repositoryOpener = new RepositoryListActions(context.getRepositoryLocator(), optionStore, parentShell);
  }

  @NotNull
  public RepositoryLocator getRepositoryLocator() {
    return context.getRepositoryLocator();
  }

  public void addRecent(@NotNull RepositoryListEntry repository2) {
    final ArrayList<RepositoryListEntry> newSelectedRepositories = new ArrayList<>(target.getSelection());
    // Drops entries from the front of the selection's iteration order. For example, with a limit
    // of 3 and selection [a, b, c], a is removed, and adding d yields [b, c, d]. With the default
    // of 1 the list empties, so only the new entry is opened.
    while (newSelectedRepositories.size() >= maxRepositoriesOption.getValue()) {
      newSelectedRepositories.removeFirst();
    }
    newSelectedRepositories.add(repository2);
    // The LinkedHashSet removes duplicates but keeps order, so a repository that is already
    // selected stays at its earlier position and is not added twice.
    openRepositories(new LinkedHashSet<>(newSelectedRepositories), false);
  }

  public void closeRepository(@NotNull RepositoryListEntry repository2) {
    context.getOpenContext().openInTarget(repository2, target, filter);
  }

  public void openRepositories(@NotNull Set<RepositoryListEntry> repositories2, boolean reuse) {
    final RepositoryOpenContext openContext = context.getOpenContext();
    openContext.openRepositories(repositories2, target, filter, reuse, false);
  }

  /**
   * Differs from openRepositories only in passing the caller's activate flag instead of false.
   */
  public void openRepositoriesWith(@NotNull Set<RepositoryListEntry> repositories2, boolean reuse, boolean activate) {
    RepositoryOpenContext openContext = context.getOpenContext();
    openContext.openRepositories(repositories2, target, this.filter, reuse, activate);
  }

  @NotNull
  public ReviewStorage getReviewStorage() {
    return context.getReviewStorage();
  }

  public void setOpenRepositories(@NotNull Set<RepositoryListEntry> repositories) {
    // Precondition: every given entry must currently be selected in the target.
    Assertions.assertTrue(target.getSelection().containsAll(repositories));
    target.removeFromSelection(repositories);
  }

  public RepositoryListActions getRepositoryOpener() {
    return repositoryOpener;
  }
}
