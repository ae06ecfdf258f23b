package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command for {@code read-tree}.
 */
public class ReadTreeCommand extends GitCommand2 {

 public ReadTreeCommand(@NotNull RepoPaths treeData, @NotNull GitContext2 gitContext) {
  super(treeData, gitContext);
 }




 public void readTree(@NotNull Sha1Digest commit, @Nullable FsPath prefixPath, @NotNull MessageSink messageSink)
  throws GitException {
  final GitArgs args = new GitArgs("read-tree");
  if (prefixPath != null) {
 // With a prefix, the tree is read under that path in the index instead of replacing it.
 args.add("--prefix=" + prefixPath.toRelativeString());
  }

  args.add(commit.toHexString());
  run(args, messageSink);
 }
}
