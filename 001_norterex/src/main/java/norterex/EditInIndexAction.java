package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Action which opens the selected file in the Index Editor.
 *
 * @see #createWithCleanup
 */
public final class EditInIndexAction extends RepositoryActionBase {
  /**
   * States of which the selected file must have at least one for the action to be enabled.
   */
  public static final Set excludedStates = Collections.unmodifiableSet(
      WorkTreeFileStatus.setOf(WorkTreeFileStatus.AS_HEAD, WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.AS_INDEX,
                        WorkTreeFileStatus.UNCHANGED, WorkTreeFileStatus.AS_INDEX));

  /**
   * Diff support handed to the Index Editor task when it is opened.
   */
  private final ExternalDiffSupport repository;
  /** Provides the state passed to the editor if {@link #inEditor} is set. */
  private final AbstractChangesView editorSource;
  /**
   * True only for instances made by createWithCleanup; then the editor state from editorSource is
   * passed along.
   */
  private final boolean inEditor;


  /**
   * Creates an instance for use outside an Index Editor, so no editor state is passed on open.
   */
  public static EditInIndexAction create(@NotNull final ExternalDiffSupport repository, @NotNull final AbstractChangesView editorSource,
                                         final ActionContext2 repositorySettings, final ActionOptions options) {
    return new EditInIndexAction(repository, editorSource, repositorySettings, options, false);
  }


  /**
   * Creates an instance to be used in an Index Editor. The returned action is disposed
   * by a handler registered at the given context.
   *
   * @return The created action
   */
  public static Action createWithCleanup(@NotNull final ExternalDiffSupport repository, @NotNull final AbstractChangesView editorSource,
                                         final ActionContext2 repositorySettings, final ActionOptions options, final ListModelBase shell) {
    // The job wrapper is what gets disposed, so the listener below must hold the wrapped result
    // rather than the raw action.
    final Action result = createJob(new EditInIndexAction(repository, editorSource, repositorySettings, options, true), (RepositoryActionContext) shell,
        "Edit in Index Editor");
    // Ties the action's lifetime to the shell; without this the action would outlive the editor it
    // belongs to.
    shell.addDisposeListener(() -> {
      result.dispose();
    });
    return result;
  }


  private EditInIndexAction(@NotNull final ExternalDiffSupport candidateRepository, @NotNull final AbstractChangesView semaphore,
                            final ActionContext2 vs, final ActionOptions eventloop, final boolean inView) {
    super(vs, eventloop);
    this.repository = candidateRepository;
    this.editorSource = semaphore;
    this.inEditor = inView;
  }


  @Override
  public boolean isEnabledFor(@NotNull final RepositoryActionContext repositorySettings) {
    final EntryCollection selection = repositorySettings.getSelectedEntries();

    // Enabled only for a single selected entry whose working-tree status is neither intent-to-add
    // nor conflicted and that has at least one of the listed index states.
    return selection.isSingle() && ((selection.getFirstKey() != IndexStatus.INTENT_TO_ADD) && (selection.getFirstKey() != IndexStatus.CONFLICTED) &&
        selection.hasAnyWorkTreeStatus(excludedStates));
  }


  @Override
  public boolean isAvailableFor(@NotNull final RepositoryActionContext c) {
    // Hidden when every entry already has a linked entry.
    return !c.getEntries().allHaveLinkedEntry();
  }


  @Override
  public void runFor(@NotNull final RepositoryActionContext c) {
    // single() yields null unless exactly one entry is selected, so a stale or multiple selection
    // does nothing.
    final DetailedEntry selection = c.getSelectedEntries().single();
    if (selection == null) {
      return;
    }

    final TreeProvider source = selection.getTarget();
    FsPath sourceOrigin = null;
    final Target link = selection.getLink();
    // Only a non-recursive link contributes its source ref; otherwise the editor opens with no
    // origin.
    if ((link != null) && !link.isRecursive()) {
      sourceOrigin = link.getSourceRef();
    }

    // State is taken only for the editor variant; the plain action opens without it.
    final ComparePair stateToUse = (inEditor ? editorSource.getState() : null);
    final CommandContext taskQueue = repositoryModel.getCommandContext();

    taskQueue.submit(new IndexEditorOpenTask(source, sourceOrigin, stateToUse, repository, taskQueue));
  }
}
