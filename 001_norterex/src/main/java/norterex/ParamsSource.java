package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ParamsSource<T extends List<String>> {

  /**
   * Shared logger for all sources, used by implementations such as ParamsReader.
   */
  static Logger2 log = Log.getLogger("sc.server");

  @NotNull
  String getName();

  /**
   * Reads params from the given socket input
   * and returns the reply for the caller.
   */
  @NotNull
  T readParams(SocketChannel channel, InputStream stream) throws IOException;
}
