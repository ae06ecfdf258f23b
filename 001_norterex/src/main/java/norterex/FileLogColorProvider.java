/*
 * Supplies colors for refs in the file log from the panel model's graph style. Only BranchNode
 * refs get a color, and only when the style, after DelegatingRefColors.unwrap, is a
 * BranchColorScheme; every other case yields null.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

class FileLogColorProvider implements RefColorProvider {
  final RefLogPanelModel model;

  FileLogColorProvider(LogFileFrame frame, RefLogPanelModel model) {
    this.model = model;
  }

  @Override
  @Nullable
  public Color getColor(NamedRef ref) {
    if (ref instanceof BranchNode) {
      BranchNode branch = (BranchNode) ref;
      GraphStyle scheme = DelegatingRefColors.unwrap(this.model.getStyle());
      return scheme instanceof BranchColorScheme
          ? ((BranchColorScheme) scheme).colorForRef(branch.getState())
          : null;
    } else {
      return null;
    }
  }
}
