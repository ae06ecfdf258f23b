/*
 * Adds a hosting-provider account through a dialog page. The provider type supplies an editor that
 * builds the page's main control. On confirm, hasChildShells fills a new configuration from that
 * editor, rejects duplicates, picks a label no existing account uses, and starts a connectivity
 * check in a progress dialog on the executor. The check reports back through the stored consumer,
 * which re-checks uniqueness, attaches the configuration to its store and closes the dialog.
 * getProvider works only after that callback has set the provider. Null arguments and null results
 * go through one helper that throws.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class AddHostingProviderPage extends ConfigurableDialog {
    private final Collection accounts;
    private final HostingProvider providerType;
    private final Consumer onConfigured;
    private final ShellScope parent;
    private final HostingAccountEditor pageBuilder;
    @NotNull
    private final TokenStore progressFactory;
    private final Executor executor;
    /**
     * Null until the onConfigured callback assigns it, so getProvider throws IllegalStateException
     * if called before a successful callback.
     */
    private ProviderStore provider;

    public AddHostingProviderPage(@NotNull Collection accounts, @NotNull HostingProvider providerType, @NotNull PasswordStore store, @NotNull TokenStore progressFactory, @NotNull Executor executor, @NotNull ShellScope parent) {
        super(268437600, "sgHostingProviderAdd", "Add " + providerType.getLabel(true) + " account", "Set or select the options according to your account.", parent);
        if (accounts == null) {
            throwNullArgument(0);
        }

        if (providerType == null) {
            throwNullArgument(1);
        }

        if (store == null) {
            throwNullArgument(2);
        }

        if (progressFactory == null) {
            throwNullArgument(3);
        }

        if (executor == null) {
            throwNullArgument(4);
        }

        if (parent == null) {
            throwNullArgument(5);
        }

        this.progressFactory = progressFactory;
        this.executor = executor;
        // The uniqueness check runs again here with the configuration the load task hands back.
        // Only when it passes is the store for that configuration's id looked up, given the
        // configuration, kept in provider, and the dialog closed with code 2. Otherwise the dialog
        // stays open and provider keeps its earlier value.
        Consumer onConfigured = (Consumer<CachedProvider>) cachedProvider -> {
            if (DuplicateConfigurationValidator.isUniqueConfiguration(accounts, providerType, cachedProvider, parent)) {
                ProviderStore accountManager = providerType.findConfiguration(cachedProvider.getId(), store);
                this.provider = accountManager;
                this.provider.setProvider(cachedProvider);
                this.close(2);
            }
        };
        this.accounts = accounts;
        this.providerType = providerType;
        this.onConfigured = onConfigured;
        this.parent = parent;
        // One editor serves the whole page. createMainControl builds its control and
        // hasChildShells reads the same editor through configure, so the values typed by the user
        // are the ones copied into the new configuration.
        this.pageBuilder = providerType.createTask(null, accounts, executor, parent);
        this.setTitle("Add Hosting Provider");
        this.getLogger().setText("Add");
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        if (parent == null) {
            throwNullArgument(6);
        }

        CheckerRegistry checkerRegistry = this.getEditorRegistrar();
        // A null control from the editor counts as a broken return contract and raises
        // IllegalStateException through id 7.
        Control control = this.pageBuilder.createControl(this.uiTracker, checkerRegistry, parent);
        if (control == null) {
            throwNullArgument(7);
        }

        return control;
    }

    @Override
    protected void hasChildShells() {
        // The "Ok" button: a fresh configuration with a random id, filled from the editor below;
        // nothing in this page ever reuses an existing id.
        CachedProvider config = this.providerType.createConfiguration(new Object(), ProviderInfo.randomId(), this.progressFactory);

        try {
            // configure copies the editor's values into config. If it throws, no label is set and
            // no task starts.
            this.pageBuilder.configure(config);
            // Duplicate and validation errors surface as FormValidationException, are shown to the
            // user and stop the connectivity check from starting.
            DuplicateConfigurationValidator.checkForDuplicate(this.accounts, this.providerType, config);
            // The existing labels go into a set so that each clash test in the loop is a single
            // lookup.
            Set uniqueNames = collectNames(this.accounts);
            String defaultLabel = this.providerType.getConfigLabel(config);
            String finalLabel = defaultLabel;
            // Example: if existing labels are "X" and "X (1)" and the default is "X", the loop
            // first tries "X (1)" with counter 1. It then tries "X (2)" with counter 2, which is
            // free, so config gets "X (2)". The Integer.MAX_VALUE bound stops the counter before
            // it could wrap.
            int counter = 1;

            // append a counter until the label no longer clashes with an existing one
            while (counter < Integer.MAX_VALUE && uniqueNames.contains(finalLabel)) {
                finalLabel = defaultLabel + " (" + counter + ")";
                ++counter;
            }

            config.setLabel(finalLabel);
        } catch (FormValidationException ex) {
            ValidationErrors.show(ex, this.parent);
            return;
        }

        // This method never closes the dialog itself. The load task receives onConfigured and a
        // dispatcher bound to parent, and closing is left to that callback once the check reports
        // a configuration.
        AccountLoadTask task = new AccountLoadTask(this.providerType, config, this.onConfigured, new AlwaysAliveDispatcher(this.parent));
        ProgressDialog.show(task, this.executor, "Checking connectivity", false, true, this.parent);
    }

    @NotNull
    public ProviderStore getProvider() {
        ProviderStore accountManager = this.provider;
        if (accountManager == null) {
            throwNullArgument(8);
        }

        return accountManager;
    }

    /**
     * Gathers the label of every given account into a set of names for the clash test. Duplicate
     * labels collapse into one entry.
     */
    private static Set collectNames(@NotNull Collection accounts) {
        if (accounts == null) {
            throwNullArgument(9);
        }

        Set uniqueNames = new HashSet<>();
        for (ProviderInfo account : (Collection<ProviderInfo>) accounts) {
            uniqueNames.add(account.getLabel());
        }

        return uniqueNames;
    }

    // reports a violated @NotNull contract
    private static void throwNullArgument(int id) {
        // Ids 7 and 8 mark null return values: they get a message with no arguments and become
        // IllegalStateException. Every other id marks a parameter and becomes
        // IllegalArgumentException naming a position. Ids 1 to 5 name their own number, while 0, 6
        // and 9 all name position 0.
        String message;
        switch (id) {
            case 7:
            case 8:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] args;
        switch (id) {
            case 7:
            case 8:
                args = new Object[0];
                break;
            default:
                args = new Object[1];
        }

        switch (id) {
            case 1:
                args[0] = "1";
                break;
            case 2:
                args[0] = "2";
                break;
            case 3:
                args[0] = "3";
                break;
            case 4:
                args[0] = "4";
                break;
            case 5:
                args[0] = "5";
                break;
            case 7:
            case 8:
                break;
            default:
                args[0] = "0";
                break;
        }

        String formatted = String.format(message, args);
        RuntimeException exception;
        switch (id) {
            case 7:
            case 8:
                exception = new IllegalStateException(formatted);
                break;
            default:
                exception = new IllegalArgumentException(formatted);
        }

        throw exception;
    }
}
