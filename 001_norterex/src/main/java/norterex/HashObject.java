/*
 * Computes a Git object id for stream content by running hash-object with --stdin. Output and
 * error are captured in memory, and the id is parsed from the trimmed output.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HashObject extends PathCommand {
  public HashObject(@NotNull RepoPaths paths, @NotNull GitCommandRunner runner) {
    super(paths, runner);
  }


  public Sha1Digest hashObject(@Nullable FsPath file, InputStream contents, boolean noFilters, boolean write) throws GitException {
    // Exactly one of file and noFilters must hold. A path selects the filters to apply, and
    // without a path, filters must be off.
    Assertions.assertTrue((file != null) ^ noFilters);
    CommandLine command = new CommandLine("hash-object");
    command.add("--stdin");
    if (noFilters) {
      command.add("--no-filters");
    } else {
      command.add("--path");
      // The path is made relative to the repository and uses forward slashes on every platform.
      command.add(toRelativePath(resolvePath(Assertions.<FsPath>requireNotNull(file))).replace(File.separatorChar, '/'));
    }

    // -w also writes the object into the object database instead of only hashing it.
    if (write) command.add("-w");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream error = new ByteArrayOutputStream();
    HashStreams io = new HashStreams(this, out, error, contents);
    // A nonzero exit throws, with stderr decoded in the platform charset as the detail.
    if (createRunner(command).execute(io) != 0)
      throw new DetailedException("hash-object failed", new String(error.toByteArray()));

    return ObjectIds.parseIdChecked(new String(out.toByteArray()).trim());
  }
}
