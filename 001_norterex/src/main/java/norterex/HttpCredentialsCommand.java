/*
 * Answers "get-http-credentials" requests. A URI request supplies a URI and an optional user name,
 * and both are passed to the prompter. A plain prompt label is checked against the "Username for"
 * and "Password for" patterns. When improved prompt handling is on and the label matches, the
 * quoted URI is extracted, any user part is removed, and credentials are requested for that URI.
 * Otherwise the label is shown as a raw prompt. The reply is "ok" with two values, or "cancelled".
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import static norterex.StringUtils.nullToEmpty;
import static norterex.StringUtils.trimToNull;

public class HttpCredentialsCommand implements ParamsSource<List<String>> {

  final private static Pattern usernamePattern = Pattern.compile("Username for \"(.*)\"");
  final private static Pattern passwordPattern = Pattern.compile("Password for \"(.*)\"");
  /**
   * This flag is read on each request through getValueSynchronized, so changing it takes effect
   * without a restart.
   */
  final private static BooleanProperty improvedPromptHandling = new ImprovedPromptProp();


  private final CredentialPrompter prompter;

  public HttpCredentialsCommand(@NotNull CredentialPrompter prompter) {
    this.prompter = prompter;
  }

  @Override
  public
  @NotNull
  String getName() {
    return "get-http-credentials";
  }

  @Override
  public
  @NotNull
  List<String> readParams(SocketChannel channel, InputStream in) throws IOException {
    Pair<String, String> result = null;
    final long id = SocketUtils.readLong(in);
    // Only the exact line "true" selects URI mode. Any other value, including null, is treated as
    // a prompt label.
    final boolean isUri = "true".equals(SocketUtils.readLine(in));

    if (isUri) {
      final String uri = nullToEmpty(SocketUtils.readLine(in));
      final String username = trimToNull(SocketUtils.readLine(in));
      // As in the credential helper, the user name is logged only as set or unset.
      OperationsLog.info("  params: id=" + id + ";remoteId=" + uri + ";username=" + (username != null ? "<set>" : "<unset>"));
      result = prompter.requestCredentials(id, uri, username);
    } else {
      final String label = nullToEmpty(SocketUtils.readLine(in));

      // attempt to handle "Username for XXX" and "Password for YYY" prompts.
      Matcher matcher = usernamePattern.matcher(label);
      if (!matcher.matches()) {
        // If the username pattern fails, the password pattern is tried. The matches call below
        // then reflects whichever matcher is kept.
        matcher = passwordPattern.matcher(label);
      }

      if (improvedPromptHandling.getValueSynchronized() && matcher.matches()) {
        String uri = matcher.group(1);
        // Strip username for repo paths
        int lastIndexSlashMinusOne = uri.indexOf("//");
        int indexOfAtSign = uri.indexOf("@");
        if (lastIndexSlashMinusOne >= 1 && indexOfAtSign >= lastIndexSlashMinusOne) {
          String comprefix = uri.substring(0, lastIndexSlashMinusOne + 2);
          String compsuffix = uri.substring(indexOfAtSign + 1);
          uri = comprefix + compsuffix;
        }
        OperationsLog.info("  params: id=" + id + ";remoteId=" + uri);
        // The user name is passed as null, so any user part removed from the URI is not sent on.
        result = prompter.requestCredentials(id, uri, null);
      } else {
        OperationsLog.info("  params: id=" + id + ";prompt=" + label);
        result = prompter.requestPrompt(id, label);
      }
    }

    // A null result from either prompter call becomes "cancelled".
    if (result == null) {
      return Collections.singletonList("cancelled");
    }
    return Arrays.asList("ok", result.first, result.second);
  }
}
