/*
 * Handles the "log-window" request, which takes no parameters. It opens an empty view through
 * MainFrameDisplayer on the display thread and waits until that call has run.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LogWindowCommand extends ParamsReader {

  private final MainFrameDisplayer repository;

  public LogWindowCommand(MainFrameDisplayer repository0) {
    super(0);
    this.repository = repository0;
  }

  @Override
  public
  @NotNull
  String getName() {
    return "log-window";
  }

  @Override
  public final void handleParams(@NotNull List<String> params) {
    // The params list is ignored, which matches the count of 0 given to ParamsReader.
    DisplayManager.syncExec(() -> repository.openEmptyView());
  }
}
