/*
 * Routes Git's SSH through the "smartssh" script. The constructor creates an SshAuthUi and
 * registers it with the RemoteCommandTransport under this launcher's instance id, and
 * executeCommand unregisters it, so registration lasts from construction to command completion.
 * process wraps the cancel flag so raising it closes that UI, and isFinished reports whether the
 * UI was aborted.
 */
package com.miratra.norterex.transport.ssh;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppPaths;
import norterex.Flag;
import norterex.NotificationHandler;
import norterex.ProcessLauncher;
import norterex.ScriptResult;
import norterex.ShellScope;
import norterex.SshCredentialStore;

/**
 * Routes Git's SSH through the "smartssh" script, with this instance's id so NorteRex can match
 * the connection to its auth UI.
 */
public final class SshTransport extends ProcessLauncher {
    private final RemoteCommandTransport registry;
    final SshAuthUi delegate;
    private final AppPaths context;

    public SshTransport(
        @NotNull final AppPaths context,
        @NotNull final RemoteCommandTransport registry,
        @NotNull final NotificationHandler notifications,
        @NotNull final SshCredentialStore clientFactory,
        @Nullable final ShellScope scope
    ) {
        this.context = context;
        this.registry = registry;

        this.delegate = SshConnectionProvider.create(clientFactory, notifications, scope);

        registry.registerUi(getInstanceId(), delegate);
    }

    @Override
    protected void startWithId(final String id, @NotNull final Map map) {
        putErrorFileLocation(context, map);
        //Initialization for the connection

        map.put("GIT_SSH", getScriptName("smartssh"));
        // With the variant fixed to "ssh", Git passes OpenSSH-style arguments to the script
        // instead of guessing the variant from its name.
        map.put("GIT_SSH_VARIANT", "ssh");
        // This is the key SgSshMain reads its connection id from, which it sends back to NorteRex
        // as the last header line.
        map.put("norterex_intern_sshId", id);
    }


    @Override
    public void setOutputs(@NotNull Map map) {
    }

    @Override
    public @NotNull Flag process(@NotNull Flag shellCancelFlag) {
        // A new wrapper is created per call, all sharing this transport's delegate, which any of
        // them closes once the cancel flag is raised.
        return new SshDelegatingProcess(this, shellCancelFlag);
    }

    @Override
    public boolean isFinished() {
        return delegate.isAborted();
    }

    @Override
    protected void executeCommand(@NotNull ScriptResult result) {
        registry.unregisterUi(delegate);
    }
}
