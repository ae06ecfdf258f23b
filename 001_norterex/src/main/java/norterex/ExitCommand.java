/*
 * Handles the "exit" request. If a shutdown handler was set, the quit runs on the display thread
 * and the reply is "ok". Otherwise the JVM stops at once.
 */
package norterex;

import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ExitCommand implements ParamsSource<List<String>> {

  private FrameManager shutdownHandler;

  public ExitCommand() {
  }

  @Override
  public
  @NotNull
  String getName() {
    return "exit";
  }

  @Override
  public
  @NotNull
  List<String> readParams(SocketChannel socketChannel, InputStream in) {
    // setShutdownHandler must be called beforehand for the quit to go through the frame manager.
    if (shutdownHandler != null) {
      DisplayManager.syncExec(() -> shutdownHandler.quit());
    }
    else System.exit(0);
    return Collections.singletonList("ok");
  }

  public void setShutdownHandler(@NotNull FrameManager shutdownHandler) {
    this.shutdownHandler = shutdownHandler;
  }
}
