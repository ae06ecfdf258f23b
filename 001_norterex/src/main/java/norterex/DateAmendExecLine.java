package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Like AuthorAmendExecLine, but also sets the author date from the signature.
 */
public class DateAmendExecLine implements ExecLine {
  private final PersonIdent2 signature;

  public DateAmendExecLine(@NotNull PersonIdent2 signature) {
    this.signature = signature;
  }

  @NotNull
  @Override
  public String toLine(@NotNull Path todo) throws IOException {
    try {
      // formatAuthorDate throws GitException undeclared; this keeps the catch clause valid
      if (false) throw (GitException) null;
      // single quotes inside the shell-quoted argument are escaped as '\''
      return ("exec git commit --amend --allow-empty --no-edit --author='" +
        String.valueOf(signature.getName()).replace("'", "'\\''") + " <" +
        String.valueOf(signature.getEmail()).replace("'", "'\\''") + ">' --date='" +
        GitRepository.formatAuthorDate(signature) + "'");
    }
    catch (GitException e) {
      throw new IOException(e);
    }
  }
}
