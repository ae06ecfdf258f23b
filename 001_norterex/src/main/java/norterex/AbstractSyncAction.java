/*
 * Base for single-repository sync operations. runOnRepository logs the label with the task
 * context. It then has SubmodulesUpdater run a SyncTask that wraps this action, passing the
 * optional start and end hooks, so the subclass's execute runs inside that update. Afterwards the
 * change listener is told the location changed with ChangeType.INFINITY.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSyncAction extends SingleRepositoryOperation {
  
  /**
   * Package-visible so that SyncTask can report the task location here after execute finishes.
   */
  @NotNull
  final ChangeCallback resultHandler;
  
  private final String label; 
  private final OperationHost startState;
  private final ExecutorProvider endState;
  
  protected AbstractSyncAction(
      @NotNull final RepoPaths treeData, 
      @NotNull final String label,
      @Nullable final OperationHost startState, 
      @Nullable final ExecutorProvider endState,
      @NotNull final ChangeCallback resultHandler
  ) {
    super(treeData);
    
    this.label = label;
    this.startState = startState;
    this.resultHandler = resultHandler;
    this.endState = endState;
  }

  @Nullable
  @Override
  protected final EdtTask runOnRepository(
      @NotNull final TaskContext lid, 
      @NotNull final RepositoryClient clientEnvironment,
      @NotNull final CommandOutputSink context, 
      @NotNull final RepositoryChangeListener changeListener,
      @NotNull final ProgressSink progressNotifier, 
      @NotNull final Flag progressMonitor)
      throws GitException {
    LOG.info(label + lid);
    SubmodulesUpdater.runUpdate(
        new SyncTask(this, lid), 
        OnOffAlways.on,
        clientEnvironment, 
        startState, 
        endState, 
        context, 
        changeListener,
        progressNotifier, 
        progressMonitor
    );
    // The listener is notified only after the submodule update returns, so listeners refresh once
    // the sync work is done.
    changeListener.notifyChanged(lid, ChangeType.INFINITY, false);
    return null;
  }

  protected abstract void execute(
      @NotNull RepositoryClient clientEnvironment,
      @NotNull CommandOutputSink context,
      @NotNull ProgressSink progressNotifier
  )
      throws GitException;
}
