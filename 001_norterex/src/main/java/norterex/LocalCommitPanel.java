/*
 * Builds the local commit area: a header row with "Commit to", the branch label and a menu button,
 * and below it a commit box holding the commit editor, target combo and mini log. update pushes
 * repository state into the branch label, mini log, commit controller and message manager, and
 * records whether a merge is running. Clicking a mini-log dot opens the history at that commit,
 * and clicking a message commits it through the controller. CommitBoxLayout and
 * LocalCommitSelector reach into commitPanel and miniLog directly, which is why those fields are
 * package-private.
 */
package norterex;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalCommitPanel {

    public static void registerHandlers(@NotNull ShortcutRegistry shortcuts) {
        AiCommitMessageManager.registerOptions(shortcuts);
    }

    final CommitController commitPanel;
    private final Composite container;
    final MiniLog miniLog;
    private final Label headLabel;
    private final AiCommitMessageManager historyPanel;
    /**
     * Written by update and read by the mini-log commit listener, so clicks use the state from the
     * last update.
     */
    private boolean mergeInProgress;

    public LocalCommitPanel(AppContext services, RevisionViewModel revisionViewModel, CommandContext uiActions,
                            @NotNull CommandProcessingAware client, ShellScope shellScope, ControlLayouter layouter) {

        final CommitSupport commitNodeFactory =
                new CommitSupport(uiActions, services.getGitSettings(), GitFlowState.BRANCH_FILTER);
        commitPanel = new CommitController(
                services.getCommitMessages(),
                new DelegatingEnvironmentProvider(services, false, shellScope),
                services.getChangeRegistry(),
                services.getUsageStats(), "action.commit.std",
                revisionViewModel,
                client, services.getExecutor(), commitNodeFactory,
                services.getPreferences(),
                services, shellScope);

        container = layouter.getContainer();

        headLabel = WidgetFactory.createWrappingLabel("HEAD", container);
        headLabel.setFont(DisplayManager.getDispatcher().getLabelFont());
        Sizes.fixWidth(headLabel);

        // Double buffering avoids flicker, since the mini log and the border are painted directly
        // on this composite.
        final Composite commitBox = new Composite(container, SWT.DOUBLE_BUFFERED);
        ThemeUtils.setSkinClass("inherit", commitBox);

        final Pair content = commitPanel.createPanel(commitBox);
        final Control commitPanelControl = (Control)content.first;
        final Control targetComboControl = (Control)content.second;

        // Switches to the history section and selects the commit there. Nothing happens when no
        // detail context is available.
        final Consumer historyCommitListener = (Consumer<Sha1Digest>)commitId -> {
            final ActionContext actionCtx = revisionViewModel.getDetail();
            if (actionCtx != null) {
                revisionViewModel.setMode(ViewSection.history, null);
                actionCtx.getRepository().selectCommit(commitId);
            }
        };
        final BiConsumer commitListener = (BiConsumer<String, Boolean>)(message, fromHead) -> {
            // A message clicked in the mini log is committed on top of local changes only when the
            // commit came from HEAD and no merge is in progress.
            final boolean localChanges = fromHead & !mergeInProgress;
            if (!localChanges) {
                // Messages not committed on top of local changes get the prefix from
                // addUseCommitPrefix before being sent.
                message = AbstractSquashAction.addUseCommitPrefix(message);
            }
            commitPanel.confirmAndCommit(message, localChanges, services.getOptionStore());
        };

        miniLog = new MiniLog(commitBox, historyCommitListener, commitListener);

        final DelegatingEnvironmentProvider aiEnv = new DelegatingEnvironmentProvider(services, true, shellScope);
        final LocalCommitSelector target = new LocalCommitSelector(this);
        // After each value from the manager, refs of the detail repository are refreshed, if such
        // a repository exists.
        historyPanel = new AiCommitMessageManager(target, value -> {
            final ActionContext actionCtx = revisionViewModel.getDetail();
            if (actionCtx != null) {
                actionCtx.getRepository().refreshRefs(true, Set.of(), false);
            }
        }, aiEnv,
                services, uiActions, () -> container.isDisposed(), shellScope);

        // Registered through the same runOnView hook as addRefreshListener, so the manager is
        // stopped when that hook fires.
        commitPanel.runOnView(() -> historyPanel.stop());

        commitBox.setLayout(new CommitBoxLayout(this, commitPanelControl, targetComboControl));
        installBorderPainter(commitPanelControl, commitBox);
        // Relayout after a commit event, because the editor height read by CommitBoxLayout may
        // have changed.
        commitPanel.addCommitListener(() -> commitBox.requestLayout());

        final PanelBuilder menuButton = PanelBuilder.ofComposite(container);
        menuButton.build(menu -> populateMenu(menu));

        commitPanel.registerFocusListener();

        // One header row: a right-aligned label, a gap, the resizable branch label, padding and
        // the fixed menu button, with the commit box passed as the content under it.
        layouter.layoutControl((Consumer<GridBuilder>) grid -> {
            final int hw = grid.lastRowIndex();
            grid.addControl(LabelFactory.createLabel("Commit to", container), hw, grid.addDefaultColumnFixed(),
                    Alignment.END, Alignment.FILL);
            grid.addGapColumn();
            grid.addControl(headLabel, hw, grid.addDefaultColumnResizable(), Alignment.END, Alignment.FILL);
            grid.addPaddingColumn();
            grid.addControl(menuButton.getControl(), hw, grid.addDefaultColumnFixed(), Alignment.END, Alignment.FILL);
        }, commitBox);
    }

    public void performAction(ActionRegistryImpl actions, ShortcutRegistry shortcuts) {
        historyPanel.installUi(actions, shortcuts, container.getShell());
    }

    public void dispose() {
        // Disposing the container first makes later update calls return early through their
        // isDisposed check.
        container.dispose();
        commitPanel.dispose();
    }

    public Control getControl() {
        return container;
    }

    public void update(@Nullable RepoContext repoContext, @Nullable ActionContext actionContext) {
        // Guards against updates that arrive after dispose.
        if (container.isDisposed()) {
            return;
        }

        updateHeadLabel(repoContext);

        miniLog.updateCommits(repoContext);
        commitPanel.applyRepoState(repoContext, actionContext);
        final RepositoryInfo repo = repoContext != null ? repoContext.getRepository() : null;
        // A null context counts as no merge, so mini-log clicks on HEAD commits are then treated
        // as local changes.
        mergeInProgress = repoContext != null && isMergeInProgress(repoContext);
        final RefSelector commitResult = repoContext != null ? repoContext.getStatusCounts() : null;
        final CommitNet graph = repoContext != null ? repoContext.getUpstream() : null;
        // The manager receives a state only when repository, status counts and upstream are all
        // present; otherwise its selection is cleared.
        if (repo != null && commitResult != null && graph != null) {
            historyPanel.setSelection(new RepoState(repo, CommitFilter.of(commitResult, true), graph));
        } else {
            historyPanel.setSelection(null);
        }
        container.requestLayout();
    }

    public void setEntry(@NotNull FileSet selection) {
        commitPanel.setSelection(selection);
    }

    public void refreshHistory() {
        historyPanel.runAfterGeneration(() -> commitPanel.refresh());
    }

    public void addRefreshListener(Runnable listener) {
        commitPanel.runOnView(listener);
    }

    public void addFilter(Action filter) {
        commitPanel.addCustomAction(filter);
    }

    private void populateMenu(ItemAppender menu) {
        menu.addItemInternal(historyPanel.getActionPanel());
        menu.addImageItem(Icons.getEditorOptions(), "History", submenu -> commitPanel.fillMenu(submenu));
    }

    /**
     * Fills a rectangle one pixel larger than the control on each side, and the control covers the
     * inside, leaving a one-pixel frame. CommitBoxLayout's inset of 1 is what keeps that frame
     * visible.
     */
    private void installBorderPainter(Control setting, Composite panel) {
        panel.addListener(SWT.Paint, event -> {
            Rectangle bounds = setting.getBounds();
            event.gc.setBackground(BorderedPanel.getBorderColor(setting));
            event.gc.fillRectangle(bounds.x - 1, bounds.y - 1, bounds.width + 2, bounds.height + 2);
        });
    }

    private void updateHeadLabel(@Nullable RepoContext repoContext) {
        // A null context leaves the previous label text unchanged.
        if (repoContext == null) {
            return;
        }

        final RepositoryInfo repo = repoContext.getRepository();
        final HeadReader rebaseState = repo.getHeadReader();
        // Label cases: not rebasing with a head ref gives its short name; no head ref and no
        // branch at all gives the default branch name plus " (default)"; rebasing with a head name
        // gives that short name plus " (rebasing)"; anything else stays "HEAD".
        String headLabelText = "HEAD";
        if (rebaseState == null) {
            final CommitRef3 commitRef = repo.getRefDatabase().findHead(true);
            if (commitRef != null) {
                headLabelText = commitRef.getShortName();
            } else {
                final RepoContext4 refRes = repo.getRefDatabase();
                if (refRes.filterRefs(ref -> ((CommitRef3) ref).isBranch()).isEmpty()) {
                    headLabelText = Config.getDefaultBranch(repo.getCredentials()).getName() + " (default)";
                }
            }
        } else {
            final String onName = rebaseState.getHeadName();
            if (onName != null) {
                headLabelText = CommitRef3.fromName(onName).getShortName() + " (rebasing)";
            }
        }
        headLabel.setText(headLabelText);
        // The width is fixed again because the text length changed.
        Sizes.fixWidth(headLabel);
    }

    private static boolean isMergeInProgress(@NotNull RepoContext repoContext) {
        return repoContext.getRepository().getRepoState() == RepositoryState.MERGING;
    }
}
