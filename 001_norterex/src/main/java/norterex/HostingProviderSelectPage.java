/*
 * A dialog that lets the user pick a repository from one hosting provider. The embedded
 * RepositorySelector enables the Select button whenever it reports a non-null repository, and runs
 * the OK action on double-click. When initial focus is set, the page creates the provider's
 * browser, hands it to the selector and starts a query through the QueryRunnableRunner. The
 * browser's callback reruns that query. getSelection requires a repository to be selected.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class HostingProviderSelectPage extends DialogBase {
    private final RepositorySelector selector;
    private final ProviderHandle provider;
    private final QueryRunnableRunner controller;

    public HostingProviderSelectPage(@NotNull EditorPair formComponents, @NotNull ShellScope shellScope, ProviderHandle provider) {
        super(268437616, "sgHostingProviderSelectRepository", shellScope);
        this.provider = provider;
        setTitle(provider.repoAccess.getLabel(true) + " Projects");
        getOkAction().setText("Select");
        // The button starts disabled until the selector reports a non-null selection.
        getOkAction().setEnabled(false);
        setPlacer("hostingProvider." + provider.repoAccess.getName() + ".repository", formComponents.getFirst());
        this.selector = new RepositorySelector(uri -> {
            getOkAction().setEnabled(uri != null);
        }, () -> {
            getOkAction().run();
        });
        this.controller = new QueryRunnableRunner(this.selector, this, shellScope);
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        Control control = this.selector.createControl(parent);
        return control;
    }

    @Override
    protected void setInitialFocus() {
        super.setInitialFocus();
        // setHostingProvider uses the selector's widgets, so this must run after createMainControl
        // has built them.
        HostingProviderResultSource accounts = this.provider.repoAccess.createBrowser(this.provider.provider, () -> {
            rerunQuery(this.provider);
        });
        this.selector.setHostingProvider(accounts);
        // The filter lambda passed with the query accepts every store.
        this.controller.runQuery(this.provider, store -> {
            return true;
        });
    }

    @NotNull
    public ResourceUri getSelection() {
        ResourceUri repository = Assertions.requireNotNull(this.selector.getSelectedRepository());
        return repository;
    }

    private void rerunQuery(ProviderHandle provider) {
        this.controller.runQuery(provider, store -> {
            return true;
        });
    }
}
