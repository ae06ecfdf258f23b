/*
 * Base for single-repository operations that report a view section. checkClean runs the non-strict
 * clean check from ModeProvider. If the working tree is dirty, it records the working-tree section
 * so that getMode returns it while the LocalChangesException propagates.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractModeView extends SingleRepositoryOperation implements ModeProvider {

  private ViewSection mode;

  protected AbstractModeView(@NotNull RepoPaths repoPaths) {
    super(repoPaths);
  }

  @Override
  public final @Nullable ViewSection getMode() {
    return mode;
  }

  protected final void checkClean(@NotNull String operation, @NotNull RepositoryClient client)
      throws GitException {
    ModeProvider.ensureCleanNotify(operation, client, new Consumer<ViewSection>() {
      @Override
      public void accept(ViewSection mode) {
        AbstractModeView.this.mode = ViewSection.wt;
      }
    });
  }
}
