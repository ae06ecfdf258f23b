package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Amends the commit just replayed with a new message. The message is written into a file beside
 * the todo file, which the exec line hands to git commit.
 */
public class TextItem implements ExecLine {
  private final String message;

  public TextItem(@NotNull String message) {
    this.message = message;
  }

  @NotNull
  @Override
  public String toLine(@NotNull Path todo) throws IOException {
    final Path messageFile = Files.createTempFile(todo.toAbsolutePath().getParent(), "message-", ".txt");
    // UTF-8, the encoding git assumes for commit messages by default.
    Files.writeString(messageFile, message, StandardCharsets.UTF_8);
    // The exec line runs in a shell, which takes forward slashes on every platform; single quotes
    // inside the shell-quoted argument are escaped as '\''
    final String path = PathUtils.getAbsolutePath(messageFile).replace('\\', '/');
    // --allow-empty keeps the amend from failing when the commit has no changes.
    return "exec git commit --amend --allow-empty --file='" + path.replace("'", "'\\''") + "'";
  }
}
