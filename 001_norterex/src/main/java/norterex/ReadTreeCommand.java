/*
 * Runs git read-tree for one commit, either loading its tree as the index or, with a prefix,
 * placing it under that relative directory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command for {@code read-tree}.
 */
public class ReadTreeCommand extends PathCommand {

 public ReadTreeCommand(@NotNull RepoPaths treeData, @NotNull GitCommandRunner gitContext) {
  super(treeData, gitContext);
 }




 public void readTree(@NotNull Sha1Digest commit, @Nullable FsPath prefixPath, @NotNull OutputListener messageSink)
  throws GitException {
  final CommandLine args = new CommandLine("read-tree");
  if (prefixPath != null) {
 // The prefix is passed as a relative path, because git's --prefix names a directory inside the
 // index.
 args.add("--prefix=" + prefixPath.toRelativeString());
  }

  args.add(commit.toHexString());
  run(args, messageSink);
 }
}
