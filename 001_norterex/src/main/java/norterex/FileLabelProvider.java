/*
 * Builds a sentence describing a commit file row: the change description, then "submodule" or
 * "file", the name with its directory, and any rename or copy source in parentheses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FileLabelProvider extends ItemTextProvider<BaseCommitNode> {

  FileLabelProvider(final CommitFilesView owner, final String name, final ControlState table) {
    super(name, table);
  }

  @NotNull
  @Override
  protected String getText(@NotNull BaseCommitNode file) {
    StringBuilder builder = new StringBuilder();

    builder.append(file.getRefs().getDescription());
    builder.append(" ");
    builder.append(file.getKind() == EntryKind.SUBMODULE ? "submodule" : "file");
    builder.append(" ");

    this.appendPath(file.getPath(), builder);

    RenameInfo parent = file.getParent();
    if (parent != null) {
      builder.append("(");
      builder.append(parent.isCopy() ? "copied" : "renamed");
      builder.append(" from ");
      this.appendPath(parent.getOldPath(), builder);
      builder.append(")");
    }

    String result = builder.toString();
    return result;
  }

  private void appendPath(FsPath path, StringBuilder builder) {
    // Files at the repository root get only the name. Others get " in directory " followed by the
    // parent's relative name, e.g. "A.java in directory " plus that name.
    builder.append(path.getName());

    FsPath parent = path.requireParent();
    if (!parent.isRoot()) {
      builder.append(" in directory ");
      builder.append(parent.getRelativeName());
    }
  }

}
