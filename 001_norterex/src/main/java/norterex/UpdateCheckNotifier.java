/*
 * Delivers UpdateCheck results to an UpdateListener, running the callbacks through
 * DisplayManager.syncExec. An error becomes a readable message for onError. Otherwise a newer
 * version is reported in preference to a major release, each info follows, and resetCache ends a
 * successful delivery.
 */
package norterex;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.Nullable;

class UpdateCheckNotifier extends UpdateCheck {
  final UpdateListener listener;

  UpdateCheckNotifier(boolean manual, Connection connection, UrlOpener downloader, Map pics, UpdateCheckParams settings, ShellScope shellScope, UpdateListener listener) {
    super(manual, connection, downloader, pics, settings, shellScope);
    this.listener = listener;
  }

  @Override
  protected void notifyResult(final URL url, final @Nullable ReleaseInfo newestVersion, final @Nullable ReleaseDescriptor major, final @Nullable List updates, final @Nullable IOException err) {
    final UpdateListener listener = this.listener;
    DisplayManager.syncExec(() -> {
      // For UnknownHostException the exception message is quoted as the host; other errors name
      // the url's protocol and host, adding the SSL message after a blank line for SSLException.
      if (err != null) {
        StringBuilder builder = new StringBuilder();
        IOException cause = err;
        if (err instanceof UnknownHostException) {
          builder.append("Unknown host '");
          builder.append(cause.getMessage());
          builder.append("'.");
        } else {
          builder.append("Failed to connect to '");
          builder.append(url.getProtocol());
          builder.append("://");
          builder.append(url.getHost());
          builder.append("'.");
          if (cause instanceof SSLException) {
            builder.append("\n\n");
            builder.append(cause.getMessage());
          }
        }
        listener.onError(builder.toString(), cause);
      } else {
        // A major release is reported only when no newer build was found.
        if (newestVersion != null) {
          listener.onVersion(newestVersion);
        } else if (major != null) {
          listener.onMajor(major);
        }

        if (updates != null) {
          for (Object update : updates) {
            listener.onInfo((UpdateDescriptor) update);
          }
        }

        // Runs only on the success path; onError is not followed by resetCache.
        listener.resetCache();
      }
    });
  }
}
