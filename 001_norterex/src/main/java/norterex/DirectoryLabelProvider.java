/*
 * Derives the icon, tooltip text and accessible description of a directory row from two things:
 * the model assigned to its node and the node's modified-children flag. Every method returns null,
 * writes nothing or returns an empty string when the node has no model.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DirectoryLabelProvider implements TreeLabelProvider<DirectoryNode> {

  DirectoryLabelProvider(DirectoryTree owner) {
  }

  @Override
  @Nullable
  public PaintableImage getImage(DirectoryNode node, NodeStateQuery query) {

    Model selectedNode = node.selection;
    if (selectedNode == null) return null;

    IconVariant status = null;

    // Only status entries carry a file status. A tracked status yields no variant, so the icon
    // falls back to the modified/normal choice below.
    if (selectedNode instanceof StatusEntry) {
      FileStatus st = ((StatusEntry) selectedNode).getStatus().getType();
      status = (st != FileStatus.TRACKED) ? IconVariant.of(st, 0) : null;
    }

    // Reached for tracked entries and for models that are not status entries.
    if (status == null) status = (node.modifiedChildren) ? IconVariant.MODIFIED : IconVariant.NORMAL;

    return status.image(query.isVisible(), false);
  }

  @Override
  public void renderTooltip(DirectoryNode node, NodeStateQuery query, StyledTextSink buffer) {

    Model selectedNode = node.selection;
    if (selectedNode == null) return;

    String name = selectedNode.getKey().getName();

    // An empty key name is shown as ".".
    buffer.getLogger(name.length() > 0 ? name : ".");
  }

  @Override
  public void showTooltip(DirectoryNode node, StyledTextSink buffer) {

    Model selectedNode = node.selection;
    if (selectedNode == null) return;

    FileStatus st = FileStatus.TRACKED;

    // Models other than status entries are labelled as tracked.
    if (selectedNode instanceof StatusEntry) st = ((StatusEntry) selectedNode).getStatus().getType();

    BranchLabelRenderer.appendTypeLabel(st, node.modifiedChildren, buffer);
  }

  @Override
  @NotNull
  public String describe(DirectoryNode node) {
    if (node.selection == null) return "";

    StringBuilder sb = new StringBuilder();
    if (node.selection instanceof StatusEntry) {
      FileStatus st = ((StatusEntry) node.selection).getStatus().getType();
      if (st != FileStatus.TRACKED) {
        sb.append(st.toString());
        sb.append(" ");
      }
    }

    FsPath repoPath = node.selection.getPath();
    FsPath dirPath = repoPath.getParent();

    // A model whose path has no parent reads "root directory ". One whose parent is the root gets
    // only the quoted name, with no " in" part.
    if (dirPath == null) sb.append("root ");

    sb.append("directory ");

    if (dirPath != null) {
      String name = repoPath.getName();
      sb.append("\"");
      sb.append(name);
      sb.append("\"");

      if (!dirPath.isRoot()) {
        sb.append(" in ");
        sb.append("\"");
        sb.append(dirPath.getRelativeName());
        sb.append("\"");
      }
    }

    if (node.modifiedChildren) sb.append("(with modified children)");

    String result = sb.toString();

    return result;
  }
}
