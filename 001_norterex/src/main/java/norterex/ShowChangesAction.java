/*
 * Action that shows changes for the current selection in one of two ways. In working-tree mode it
 * compares the selected file entries through ShowChangesAction4, with the diff mode computed from
 * the commit filter. Elsewhere it compares the selected graph items through CompareLauncher after
 * a many-files confirmation. canRun applies the same split, checking the selection size against
 * the bounds 0 and 2 and, for the working tree, asking ShowChangesAction4 whether the entries
 * should be compared.
 */
package norterex;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class ShowChangesAction extends AbstractCommitAction
{
  private final FileCompareManager changeModel;
  private final CompareSettings diffCache;
  private final LogWindowOpener stateStore;
  private final DateFormatProvider optionsStore;

  public ShowChangesAction(RevisionViewModel historyData,
                           FileCompareManager docRepository,
                           CompareSettings diffCache,
                           LogWindowOpener stateStore,
                           DateFormatProvider optionsStore)
  {
    super(historyData);
    this.changeModel = docRepository;
    this.diffCache = diffCache;
    this.stateStore = stateStore;
    this.optionsStore = optionsStore;
  }

  @Override
  protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext userAction)
  {
    if (repoContext.getMode() == ViewSection.wt)
    {
      final FileSet options = repoContext.getCommitOptions();
      return RangeUtils.isInRange(0L, options.size(), 2L)
             && ShowChangesAction4.shouldCompare(options.getEntries());
    }
    else
    {
      return RangeUtils.isInRange(0L, repoContext.getGraphOptions().getItems().size(), 2L);
    }
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext userAction)
  {
    // Both branches below share the client factory and EDT executor taken from the action's
    // executor.
    ActionContext3 actionWorker = userAction.getExecutor();
    RepositoryRefresher repositoryBackend = userAction.getWorkspace();

    RepositoryClientFactory clientEnvironmentFactory = actionWorker.getClientFactory();
    EdtExecutor executor = actionWorker.getEdtExecutor();
    if (repoContext.getMode() == ViewSection.wt)
    {
      // The supplier re-reads the filter each time it is asked, so the mode follows later filter
      // changes: an active filter gives INDEX_VS_WORKING_TREE, otherwise HEAD_VS_INDEX.
      Supplier<DiffMode> diffModeTracker = () -> {
        boolean isIndexMode = repoContext.getCommitOptions().isFilterActive();
        return isIndexMode ? DiffMode.INDEX_VS_WORKING_TREE : DiffMode.HEAD_VS_INDEX;
      };

      new ShowChangesAction4(changeModel,
                             diffModeTracker,
                             diffCache,
                             optionsStore,
                             getErrorHandler(),
                             repositoryBackend,
                             clientEnvironmentFactory,
                             null,
                             executor)
        .compareSelection(repoContext.getCommitOptions().getEntries());
    }
    else
    {
      final List selectionItems = repoContext.getGraphOptions().getItems();
      // An empty selection ends here without showing the confirmation.
      if (selectionItems.isEmpty())
      {
        return;
      }

      // The launcher is built and run inside the callback given to the confirmation along with the
      // item count.
      OpenManyFilesWarning.confirmOpenDetailed(selectionItems.size(), // count
        "Show Changes", "show changes for", // label
        "Show Changes", // title hint
        () -> {
          CompareLauncher launcher = new CompareLauncher(null,
                                                         repositoryBackend,
                                                         clientEnvironmentFactory,
                                                         changeModel, optionsStore, stateStore, getErrorHandler(),
                                                         executor);
          launcher.compareSelection(selectionItems, repoContext.getRepository(), false);
        },
        getErrorHandler());
    }
  }
}
