/*
 * Optional timer that, on each tick, checks on the display thread whether a work-tree frame is the
 * active shell. With the extra setting, an active log panel counts too. If so, it marks every
 * in-use repository changed with ChangeType.INFINITY and then flushes. start creates nothing when
 * the delay is 0. The repeating task's lambda keeps the instance reachable.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Periodically fires all open repositories as changed if a working tree window (or, optionally, a log window) is active.
 */
public final class PeriodicRefresher {

  private static final Logger2 log = Log.getLogger("norterex.repository.periodicalRefresh");
  
  /**
   * @see PeriodicRefreshDelayProp
   */
  private static final int REFRESH_DELAY = new PeriodicRefreshDelayProp().getValue() * 1000;

  /**
   * @see ActiveLogRefreshProp
   */
  private static final BooleanProperty forActiveLogProp = new ActiveLogRefreshProp();

  private final RepositoryLocator repositories;
  private final FrameManager nodes;

  public static void start(@NotNull final RepositoryLocator repositories, @NotNull final FrameManager nodes) {
    if (REFRESH_DELAY == 0) {
      return;
    }
    
    new PeriodicRefresher(repositories, nodes);
  }

  private PeriodicRefresher(
      @NotNull final RepositoryLocator repositories, 
      @NotNull final FrameManager nodes) {
    this.repositories = repositories;
    this.nodes = nodes;
    
    DelayedTask.startRepeating(REFRESH_DELAY, () -> {
      refreshChangedRepositories();
    });
  }

  private void refreshChangedRepositories() {
    final BooleanFlag changed = new BooleanFlag();
    // Frames and shells are inspected inside syncExec so the check runs on the display thread; the
    // flag carries the answer back to the calling thread.
    DisplayManager.syncExec(() -> {

      for (final DialogFrame nodeFrame : (Collection<DialogFrame>) nodes.getFrames()) {
        if (WidgetUtils.isActiveShell(nodeFrame.getShell())
            && (nodeFrame instanceof WorkTreeFrame 
                || (forActiveLogProp.getValueSynchronized() && nodeFrame instanceof LogPanel))) {
          changed.getAndSet(true);
          break;
        }
      }
    });
    if (!changed.getValueSynchronized()) {
      return;
    }

    log.info("Firing all open repositories as changed.");
    
    for (final RepositoryListEntry clientEntry : (Set<RepositoryListEntry>) repositories.getRepositories()) {
      if (clientEntry.isInUse()) {
        WorkingCopyUtils.markChanged(clientEntry.getAbsolutePath(), ChangeType.INFINITY);
      }
    }
    // The flush happens once, after all repositories are marked.
    WorkingCopyUtils.flush();
  }
}
