/*
 * Opens the user's email client with an address and subject from a subclass, plus an optional body
 * and, on Linux only, an attachment path. On Linux the message goes through LinuxEmailSender.
 * Elsewhere a mailto URI is built and run via CommandRunner on the given executor, using
 * /usr/bin/open on macOS and rundll32 otherwise. Failures are logged; on the non-Linux path a
 * warning dialog also asks the user to send manually when a shell scope was passed.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EmailClientOpener {
  private static final @NotNull Logger2 log = Log.getLogger("q.openEmailClient");
  private final @NotNull Executor executor;

  protected abstract String getAddress();

  protected abstract String getSubject();

  protected EmailClientOpener(final @NotNull Executor executor) {
    this.executor = executor;
  }

  public void open(final @Nullable ShellScope conflictHandler) {
    final String address = getAddress();
    final String subject = getSubject();
    final String body = getBody();
    if (Platform2.isLinux()) {
      try {
        LinuxEmailSender.send(address, subject, body, getAttachmentPath(), executor);
      }
      catch (IOException e) {
        // Linux failures are only logged; no dialog is shown here.
        log.error(e);
      }
    }
    else {
      final StringBuilder uri = new StringBuilder();
      // The address is appended unencoded; only the subject and body are percent-encoded.
      uri.append("mailto:").append(address);
      if (subject != null) {
        uri.append("?SUBJECT=").append(StringUtils.percentEncode(subject));
        // The body only follows a subject because it needs the "&" form, so a null subject drops
        // the body too.
        if (!StringUtils.isNullOrEmpty(body)) {
          uri.append("&BODY=").append(StringUtils.percentEncode(body));
        }
      }

      final List<String> args;
      if (Platform2.isMacOs()) {
        args = Arrays.asList("/usr/bin/open", uri.toString());
      }
      else {
        args = Arrays.asList("rundll32.exe", "URL.DLL,FileProtocolHandler", uri.toString());
      }

      try {
        final CommandRunner runner = new CommandRunner(args, executor);
        // The exit code is ignored; only an AppException from the runner counts as a failure.
        runner.runAndGetExitCode();
      }
      catch (final AppException e) {
        log.error(e);
        if (conflictHandler != null) {
          MessageDialog2.warn("qOpenEmailClientFailed", "Open Email Client", "Failed to open email client.",
                              "Please send the email to " + address + " manually.", false, conflictHandler)
              .show(OptionHandler.NO_OP);
        }
      }
    }
  }

  protected @Nullable String getBody() {
    return null;
  }

  protected @Nullable Path getAttachmentPath() {
    return null;
  }
}
