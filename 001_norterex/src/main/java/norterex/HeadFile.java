/*
 * Reads the HEAD file in a repository directory and keeps that directory together with the ref
 * HEAD points to, if there is one.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HeadFile {
  private final Path gitDir;
  private final CommitRef3 head;

  @SneakyThrows
  public static HeadFile read(@NotNull Path localRepository) {
    Path file = localRepository.resolve(CommitRef3.HEAD.getFullName());
    CommitRef3 ref = null;
    if (Files.isRegularFile(file)) {
      String str;
      try {
        str = Files.readString(file);
      }
      catch (IOException e) {
        // @SneakyThrows lets this checked SourceException leave the method without a throws
        // clause.
        throw SourceException.wrapping(e);
      }

      // Only the symbolic form "ref: <name>" yields a ref, so a missing HEAD file or HEAD holding
      // a bare commit id leaves head null.
      if (str.startsWith("ref: ")) {
        ref = CommitRef3.fromName(str.substring("ref: ".length()).trim());
      }
    }

    return new HeadFile(localRepository, ref);
  }

  private HeadFile(@NotNull Path gitDir, @Nullable CommitRef3 head) {
    this.gitDir = gitDir;
    this.head = head;
  }

  public @NotNull Path getGitDir() {
    return this.gitDir;
  }

  public @Nullable CommitRef3 getHead() {
    return this.head;
  }
}
