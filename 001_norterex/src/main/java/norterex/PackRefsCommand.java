/*
 * Runs git pack-refs through the inherited run helper, adding --all only when includeTags is true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Wrapper around {@code pack-refs}. */
public class PackRefsCommand extends PathCommand {

 public PackRefsCommand(@NotNull RepoPaths treeData, @NotNull GitCommandRunner gitContext) {
  super(treeData, gitContext);
 }




 public void packRefs(boolean includeTags, @NotNull OutputListener messageSink) throws GitException {
  final CommandLine args = new CommandLine("pack-refs");
  if (includeTags) {
 args.add("--all");
  }
  run(args, messageSink);
 }
}
