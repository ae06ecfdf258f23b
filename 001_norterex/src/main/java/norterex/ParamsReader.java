/*
 * Reads a fixed number of lines from a socket's input stream and unescapes each, passing it
 * through StringEscapes.unescape and StringUtils.emptyToNull. It hands the list to the subclass's
 * handleParams and replies with a single "ok". A stream that ends early gives an empty reply, and
 * handleParams isn't called.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ParamsReader implements ParamsSource {

  private final int paramCount;

  /**
   * Handles the parameters that were read.
   *
   * @param params (not null) the parameters that were read.
   */
  protected abstract void handleParams(@NotNull List<String> params);

  protected ParamsReader(int paramCount) {
    this.paramCount = paramCount;
  }

  @Override
  public final @NotNull List<String> readParams(SocketChannel channel, InputStream stream) {
    List<String> result = new ArrayList<>();
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
      for (int k = 0; k < this.paramCount; k++) {
        String param = reader.readLine();
        if (log.isTraceEnabled()) {
          log.trace("In: " + param);
        }
        // If the stream ends before paramCount lines, e.g. two lines when three are expected, the
        // IOException thrown here is caught below and gives the empty reply.
        if (param == null) {
          throw new IOException("Expected " + this.paramCount + " lines but got only " + k);
        }
        result.add(StringUtils.emptyToNull(StringEscapes.unescape(param)));
      }
      handleParams(result);
    }
    catch (IOException e) {
      log.info("Unexpected end of socket input during params reading.", e);
      return Collections.emptyList();
    }
    return Collections.singletonList("ok");
  }
}
