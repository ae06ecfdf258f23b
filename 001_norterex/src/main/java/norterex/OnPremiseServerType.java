/*
 * Concrete provider for self-hosted Azure DevOps Server. A factory method exposes the private
 * constructor, the name and label are fixed strings, and the provider is always enabled. Its
 * editor is an OnPremiseEditor that uses only the edit context, the server info and the monitor.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnPremiseServerType extends AbstractServerType {
    public static AbstractServerType create(@NotNull ProxySettings settings, @NotNull HasLicenseType serverInfo, @NotNull FingerprintStore transport) {
        return new OnPremiseServerType(settings, serverInfo, transport);
    }

    private OnPremiseServerType(@NotNull ProxySettings settings, @NotNull HasLicenseType serverInfo, @NotNull FingerprintStore transport) {
        super(settings, serverInfo, transport);
    }

    @Override
    @NotNull
    public String getName() {
        // The base class stamps this name onto every account and store it creates.
        return "azure.onPremise";
    }

    @Override
    @NotNull
    public String getLabel(boolean forDisplay) {
        return "Azure DevOps Server";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    @NotNull
    protected HostingAccountEditor createEditorImpl(@Nullable ProviderEditContext providerSettings, HasLicenseType serverInfo, ProxySettings proxySettings, @NotNull Executor executor, FingerprintStore transport, @NotNull ShellScope monitor) {
        return new OnPremiseEditor(providerSettings, serverInfo, monitor);
    }
}
