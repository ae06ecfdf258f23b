/*
 * Builds the open and edit menu entries for a file in a revision, chosen by platform. On Windows
 * it adds actions discovered by OpenEditCollector, on macOS fixed open and open -t commands, and
 * elsewhere a single Linux opener. Every action it creates shares this executor and error scope
 * and runs its command on that executor.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class OpenActionProvider {
  final Executor executor;
  final ShellScope errorHandler;

  public OpenActionProvider(@NotNull Executor executor, @NotNull ShellScope errorHandler) {
    this.executor = executor;
    this.errorHandler = errorHandler;
  }

  public void addActions(
      @org.jetbrains.annotations.Nullable
      RevisionFileEntry commitEntry,
      @NotNull
      MenuBuilder menuBuilder
  ) {
    // Adds nothing unless the entry is a flagged file.
    if (commitEntry == null || commitEntry.getSourceInfo() != EntryKind.FILE || !commitEntry.isFlagged()) {
      return;
    }

    final Path path;
    try {
      path = commitEntry.getTarget().getPath();
    } catch (InvalidFsPathException e) {
      // A path that cannot be resolved on the file system also adds no entries.
      return;
    }

    if (Platform2.isWindows()) {
      addSortedActions(path, menuBuilder);
    } else if (Platform2.isMacOs()) {
      addMacOsActions(path, menuBuilder);
    } else {
      addLinuxActions(path, menuBuilder);
    }
  }

  private void addSortedActions(@NotNull Path path, @NotNull MenuBuilder menuBuilder) {
    final List actions = new ArrayList<>();
    final ShellCommandFinder iterator = new OpenEditCollector(this, path, actions);
    iterator.discover();
    // The discovered actions are sorted by label in reverse order before they are added to the
    // menu.
    actions.sort(Collections.reverseOrder(Comparators.of((Function<Action,String>)item -> {
      return item.getText();
    })));
    for (Action action : (List<Action>)actions) {
      menuBuilder.add(action);
    }
  }

  private void addMacOsActions(@NotNull Path path, @NotNull MenuBuilder menuBuilder) {
    // The Edit entry adds -t to the same open command.
    menuBuilder.add(new MacOpenAction(this, "Open", List.of("/usr/bin/open", path.toString()), path));
    menuBuilder.add(new MacOpenAction(this, "Edit", List.of("/usr/bin/open", "-t", path.toString()), path));
  }

  private void addLinuxActions(@NotNull Path path, @NotNull MenuBuilder menuBuilder) {
    menuBuilder.add(new LinuxOpenAction(this, "Open", path));
  }
}
