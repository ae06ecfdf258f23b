/*
 * Search listener that writes repository search status into a LabelUpdater. Each checked path,
 * with its aliases replaced, becomes a searching line, and the final count becomes a summary.
 */
package norterex;

import java.nio.file.Path;

final class RepositorySearchListener implements SearchListener {
  final LabelUpdater log = new LabelUpdater();

  @Override
  public void onPathChecked(Path path) {
    log.setText(UiStrings.ellipsizeSpaced("Searching repositories in " + PathAliases.replaceAliases(path)));
  }

  /**
   * Zero gives "Found no repository.", one gives "Found 1 repository." and 3 gives "Found 3
   * repositories.".
   */
  @Override
  public void onFinished(int numRepositories) {
    StringBuilder sb = new StringBuilder();
    sb.append("Found ");
    if (numRepositories == 0) {
      sb.append("no repository.");
    } else if (numRepositories == 1) {
      sb.append("1 repository.");
    } else {
      sb.append(numRepositories);
      sb.append(" repositories.");
    }
    log.setText(sb.toString());
  }
}
