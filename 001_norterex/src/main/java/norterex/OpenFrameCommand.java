/*
 * Handles the "open-frame" request by passing its single parameter as the message to
 * RepositoryOpenContext.reportError. It calls this directly on the calling thread, not through
 * DisplayManager.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OpenFrameCommand extends ParamsReader {

  private final RepositoryOpenContext frame;

  public OpenFrameCommand(RepositoryOpenContext frame) {
    super(1);
    this.frame = frame;
  }

  @Override
  public
  @NotNull
  String getName() {
    return "open-frame";
  }

  @Override
  public final void handleParams(@NotNull List<String> params) {
    final String message = params.getFirst();
    frame.reportError(message);
  }
}
