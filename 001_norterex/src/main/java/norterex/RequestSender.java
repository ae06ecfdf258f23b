package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Object able to send {@link HttpClientExchange} to a server.
 */
interface RequestSender {

  /**
   * Never returns null, per the annotation.
   */
  @NotNull
  Object send(@NotNull HttpClientExchange exchange) throws IOException;
}
