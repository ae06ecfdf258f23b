package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Object able to send {@link HttpExchange2} to a server.
 */
interface RequestSender {

  /**
   * Never returns null, per the annotation.
   */
  @NotNull
  Object send(@NotNull HttpExchange2 exchange) throws IOException;
}
