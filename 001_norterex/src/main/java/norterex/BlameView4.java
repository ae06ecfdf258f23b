/*
 * The blame window: a dialog frame holding a blame view, its menu and a preferences page. create
 * returns null when the resolved build info provider has neither info nor extra; otherwise it
 * builds a BlameContext and the frame. createContents builds the view and then the preferences
 * page, which the shell hooks attach and use for the button bar, and which onClosed detaches and
 * disposes. blameFile loads a file on the host executor, and the title follows each blame-position
 * change.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameView4 extends DialogFrame {
    final BlameFrame blameModel;
    private final BlameMenu menu;
    final BlameHost host;
    private final BlameContext context;
    /**
     * Assigned in createContents, not in the constructor. onShellReady, createButtonBar and
     * onClosed dereference it, so they rely on createContents having run first.
     */
    private BlamePreferencesPage preferencesPage;

    @Nullable
    public static BlameView4 create(@NotNull BlameHost host, @NotNull ShellScope shellScope) {
        final BuildInfoProvider repository = resolveRepository(host, shellScope);
        // Both getters null means no usable build info; BlameOpener.blame then shows the
        // registration dialog instead of a window.
        if (repository.getInfo() == null && repository.getExtra() == null) {
            return null;
        }

        final BlameContext context = new BlameContext(host, repository);
        return new BlameView4(host, context);
    }

    @NotNull
    public static LicenseManager createLicenseManager(@NotNull BlameHost host, @NotNull ShellScope shellScope) {
        final ProxySettings proxySettings = host.getProxySettings();
        final LicenseManager lm = LicenseManager.open(
                host.getAppPaths(),
                "deepgit-license",
                "deepgit-evaluation",
                new SyncInitializer3(proxySettings, shellScope)
        );
        return lm;
    }

    private BlameView4(@NotNull BlameHost host, @NotNull BlameContext context) {
        super(host.getFrameManager(), "deepgit");

        this.host = host;
        this.context = context;

        //blame view
        blameModel = new BlameFrameView(this, context, null, getShellScope(), host);

        // menu must exist before createContents runs, because that method hands it to the blame
        // view and the preferences page.
        menu = new BlameMenu(context.getActionNamer());

        //create view
        initialize();

        //keep menu in sync
        blameModel.getModel().getEvents().register(new SetListener() {
            @Override
            public void event(Set changes) {
                rebuildMenus();
            }
        }, new String[]{"blame-position-changed"});
        // Sets the title once for the state before any position event arrives.
        rebuildMenus();

        //record usage
        host.getUsageTimestamps().recordDgUsage();
        host.getUsageStats().recordInvocation("window.investigate");
    }

    @Override
    protected void onShellReady(@NotNull Shell shell) {

        preferencesPage.attach(this);
    }

    @Nullable
    @Override
    protected Control createButtonBar(@NotNull Shell shell) {

        return preferencesPage.createControl(shell);
    }

    @Override
    protected void onOpen() {
        super.onOpen();

        // Registration is checked later on the display thread, bound to this frame: first validate
        // on the context's provider, then the model's own check.
        DisplayManager.asyncExec(new Runnable() {
            @Override
            public void run() {
                //check simple registration..
                BuildInfoProvider.validate(context.getBuildInfoProvider());
                blameModel.checkRegistration();
            }
        }, this);

        // initialize update checker
        final DefaultUrlOpener urlOpener = new DefaultUrlOpener(context.getQueueInfo(), blameModel.getHost());
        // The update check runs on the context's executor with a URL opener built from the
        // context's proxy settings and an empty option map.
        context.getWatcher().checkAutomatically(context.getExecutor(), urlOpener, new HashMap<String, Object>());
    }

    @Override
    final protected void onClosed() {
        // The page detaches before the blame model is released, and its settings listener is
        // unregistered before the frame's own close handling runs.
        preferencesPage.detach();
        blameModel.release();
        preferencesPage.dispose();
        super.onClosed();
    }

    @NotNull
    @Override
    protected Control createContents(@NotNull final Composite parent) {
        final ManagerProvider managerProvider = host.getManagerProvider();
        final Composite compositeMain = blameModel.createControl(parent, null, menu, managerProvider);

        // dispose() must be called in onClosed()
        preferencesPage = new BlamePreferencesPage(menu, managerProvider, this, blameModel, context, host);
        preferencesPage.buildPanel();

        return compositeMain;
    }

    /****************************************
     * BLAME POSITION MANAGEMENT
     ****************************************/

    public void blameFile(@NotNull final Path repositoryPath, @NotNull final FsPath path, @Nullable final Sha1Digest revision, @Nullable final Integer line) {
        final Executor executor = host.getExecutor();
        // openFile runs on the host executor, not the calling thread, so blameFile returns before
        // the file is loaded.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                blameModel.openFile(repositoryPath, path, revision, line);
            }
        });
    }

    @Nullable
    public ChangedEvent currentBlamePosition() {
        AnchoredRef anchoredRef = this.blameModel.getModel().getBlameTarget();
        // Null when the model has no blame target; otherwise the event pairs the anchor's task
        // with its state.
        if (anchoredRef == null) {
            return null;
        }

        WorkflowPath anchor = anchoredRef.getAnchor();
        return new ChangedEvent(anchor.getTask(), anchor.getState());
    }

    /****************************************
     * MENU HANDLERS
     ****************************************/

    private void rebuildMenus() {
        setTitle(blameModel.getTitle(true));
    }

    @Nullable
    private Action createLogAction(@NotNull List list, boolean directoryAction) {
        // Only a single selected ref yields an action. An empty list or several entries give null,
        // as does a missing ref, repository entry or checkout anywhere along the chain.
        final ItemRef firstRef = (list.size() == 1) ? (ItemRef) list.getFirst() : null;
        if (firstRef == null) {
            return null;
        }

        final TreeItemState treeState = firstRef.getRef();
        final BlameEntry blameEntry = (treeState != null) ? treeState.getRepository() : null;
        final CheckoutParams logCheckout = (blameEntry != null) ? blameEntry.getBlockKey() : null;
        if (logCheckout == null) {
            return null;
        }

        // directoryAction picks both the title and the target: true gives "Open File Log" on the
        // checkout's path, false gives "Open Repository Log" on the root.
        return new BlameLogAction(this, directoryAction ? "Open File Log" : "Open Repository Log", directoryAction, logCheckout);
    }

    @NotNull
    private static BuildInfoProvider resolveRepository(@NotNull BlameHost host, @NotNull ShellScope shellScope) {
        final DistributedReviewSession session = host.getDistributedReviewSession();
        final LicenseDetails details = session.createLicenseView();
        final LicenseType type = details.getType();
        // Either a commercial license type or an evaluation counts as valid. Anything else falls
        // back to a license manager, which create then tests for info.
        final boolean validLicense = type.isCommercial() || details.isEvaluation();

        if (validLicense) {
            return BuildInfoHolder.of(new BlameFileInfo(details));
        } else {
            //indicate the need for registration
            return createLicenseManager(host, shellScope);
        }
    }
}
