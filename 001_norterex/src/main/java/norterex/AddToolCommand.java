/*
 * Handles the "add-tool" request by reading every remaining line of the request stream as one raw
 * argument, then parsing and applying those arguments to the app model on the display thread. Each
 * line is unescaped, and an empty result becomes null before it is stored. The "ok" reply is
 * returned as soon as the work is queued, so the caller gets it before the tool is applied. A read
 * failure returns an empty reply and applies nothing.
 */
package norterex;

import com.miratra.norterex.ToolArgumentParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static norterex.StringEscapes.unescape;
import static norterex.StringUtils.emptyToNull;

public final class AddToolCommand implements ParamsSource<List<String>> {

  private final AppModel app;

  public AddToolCommand(AppModel app) {
    this.app = app;
  }

  @Override
  public
  @NotNull
  String getName() {
    return "add-tool";
  }

  @Override
  public
  @NotNull
  List<String> readParams(SocketChannel socketChannel, InputStream in) {
    // Lines are collected until readLine returns null at end of stream; the loop has no other
    // exit, so the client must close its output side.
    final List<String> rawArgs = new ArrayList<>();
    try {
      final BufferedReader rdr = new BufferedReader(new InputStreamReader(in));
      for (; ; ) {
        final String rawArg = rdr.readLine();
        // The final null read is logged too, before the loop breaks.
        if (OperationsLog.isDebugEnabled()) {
          OperationsLog.debug("In: " + rawArg);
        }
        if (rawArg == null) break;

        rawArgs.add(emptyToNull(unescape(rawArg)));
      }
    }
    catch (final IOException e) {
      OperationsLog.info("Unexpected end of socket input during params reading.", e);
      // Returning here skips the async parse below, so a partly read argument list is never
      // applied.
      return Collections.emptyList();
    }
    // Parsing runs later on the display thread, and asyncExec does not wait for it.
    DisplayManager.asyncExec(() -> {
      final ToolArgumentParser parser = new ToolArgumentParser();
      parser.parseArgs(rawArgs);
      parser.apply(app);
    });
    return Collections.singletonList("ok");
  }
}
