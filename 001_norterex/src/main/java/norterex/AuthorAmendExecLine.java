package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Amends the commit just replayed, setting author to name <email> and keeping the message.
 * --allow-empty keeps commits that have no changes.
 */
public class AuthorAmendExecLine implements ExecLine {
  private final String authorName;
  private final String authorEmail;

  public AuthorAmendExecLine(String authorName, String authorEmail) {
    this.authorName = authorName;
    this.authorEmail = authorEmail;
  }

  @NotNull
  @Override
  public String toLine(@NotNull Path todo) {
    // single quotes inside the shell-quoted argument are escaped as '\''
    return ("exec git commit --amend --allow-empty --no-edit --author='" +
      String.valueOf(this.authorName).replace("'", "'\\''") + " <" +
      String.valueOf(this.authorEmail).replace("'", "'\\''") + ">'");
  }
}
