/*
 * Answers "ping" with "ok" without reading anything from the stream, so the caller can check that
 * the server is running.
 */
package norterex;

import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PingCommand implements ParamsSource<List<String>> {

  public PingCommand() {
  }

  @Override
  public
  @NotNull
  String getName() {
    return "ping";
  }

  @Override
  public
  @NotNull
  List<String> readParams(SocketChannel socketChannel, InputStream in) {
    return Collections.singletonList("ok");
  }
}
