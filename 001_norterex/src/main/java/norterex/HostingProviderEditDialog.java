/*
 * Edits the credentials of one hosting provider account. The form comes from the editor that the
 * provider type's createTask builds. On OK the editor configures the provider, and an
 * AccountLoadTask then checks connectivity under a progress dialog. The dialog closes only if the
 * checked account does not duplicate an existing one.
 */
package norterex;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HostingProviderEditDialog extends BaseDialog2 {
    @NotNull
    private final CachedProvider provider;
    private final List existingProviders;
    private final String warningMessage;
    private final Executor executor;
    private final HostingProvider hostingProviderType;
    private final HostingAccountEditor credentialsEditor;

    public HostingProviderEditDialog(@NotNull HostingProvider hostingProviderType,
        @NotNull CachedProvider provider,
        @NotNull List existingProviders,
        @Nullable String warningMessage,
        @NotNull Executor executor,
        @NotNull ShellScope conflictHandler) {
        super(268437600,
            "sgHostingProviderEdit",
            "Configure " + hostingProviderType.getLabel(true) + " account",
            "Please specify your credentials to connect to " + hostingProviderType.getLabel(true) + ".",
            conflictHandler);
        this.hostingProviderType = hostingProviderType;
        this.provider = provider;
        this.warningMessage = warningMessage;
        this.executor = executor;
        this.existingProviders = existingProviders;
        // The editor is created once per dialog and receives the provider and existing providers
        // both directly and wrapped in a ProviderEditContext.
        this.credentialsEditor = hostingProviderType.createTask(new ProviderEditContext(provider, existingProviders),
            existingProviders,
            executor,
            this.getConflictHandler());
        this.updateUniqueItem(ComponentKind.windowTitle, ListenerChange.remove);
        this.setTitle(hostingProviderType.getLabel(true));
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite composite) {
        CheckerRegistry checkerRegistry = this.getEditorRegistrar();
        Control control = this.credentialsEditor.createControl(this.uiTracker, checkerRegistry, composite);
        return control;
    }

    @Override
    protected void setInitialFocus() {
        super.setInitialFocus();
        // The optional warning is shown only once the dialog has focus; null means no warning.
        if (this.warningMessage != null) {
            this.setWarning(this.warningMessage);
        }
    }

    @Override
    protected void onOk() {
        ShellScope conflictHandler = this.getConflictHandler();

        try {
            // A validation failure is shown and returns early, so the dialog stays open and no
            // connectivity check starts.
            this.credentialsEditor.configure(this.provider);
        } catch (FormValidationException ex) {
            ValidationErrors.show(ex, conflictHandler);
            return;
        }

        // The connectivity check runs on the executor. Its callback closes the dialog through
        // super.onOk only when DuplicateConfigurationValidator accepts the checked provider;
        // otherwise the dialog stays open for edits. Calling super.onOk rather than onOk keeps
        // validation and the check from running again.
        ProgressDialog.show(new AccountLoadTask(this.hostingProviderType,
            this.provider,
            (Consumer<CachedProvider>) (checkedProvider) -> {
                if (!DuplicateConfigurationValidator.isUniqueConfiguration(this.existingProviders, this.hostingProviderType, checkedProvider, conflictHandler)) {
                    return;
                }

                super.onOk();
            }, new AlwaysAliveDispatcher(conflictHandler)),
            this.executor,
            "Checking connectivity",
            false,
            true,
            conflictHandler);
    }

    /**
     * Returns the provider object given to the constructor.
     */
    public CachedProvider getProvider() {
        return this.provider;
    }
}
