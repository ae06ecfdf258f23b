/*
 * Per-project ActionContext2 that hands out the services it was built with. It passes client
 * creation, application paths and cleanup settings to the shared AppContext. The constructor
 * values are returned as they were given. Methods that use appContext ask it again on each call,
 * so their results follow later changes to application or repository settings.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionContext2;
import norterex.AppPaths;
import norterex.CacheProvider;
import norterex.ChangeFilter2;
import norterex.ClientContext;
import norterex.RepositoryClientFactory;
import norterex.CommandContext;
import norterex.EdtExecutor;
import norterex.GcIntervalSettings;
import norterex.OperationHost;
import norterex.ProjectEnvironment;
import norterex.RepoPaths;
import norterex.ShellScope;
import norterex.TimestampedItem;

class ProjectContext implements ActionContext2 {

    final CommandContext commandContext;
    final RepositoryClientFactory clientFactory;
    final ProjectEnvironment environment;
    final CacheProvider cacheProvider;
    final ShellScope shellScope;
    final EdtExecutor edtExecutor;
    final AppContext appContext;

    ProjectContext(AppContext appContext, CommandContext commandContext, RepositoryClientFactory clientFactory, ProjectEnvironment environment, CacheProvider cacheProvider, ShellScope shellScope, EdtExecutor edtExecutor) {
        this.appContext = appContext;
        this.commandContext = commandContext;
        this.clientFactory = clientFactory;
        this.environment = environment;
        this.cacheProvider = cacheProvider;
        this.shellScope = shellScope;
        this.edtExecutor = edtExecutor;
    }

    @NotNull
    @Override
    public OperationHost getOperationHost() {
        // This class is also the OperationHost, so the same object serves both roles.
        return this;
    }

    @NotNull
    @Override
    public CommandContext getCommandContext() {
        return commandContext;
    }

    @NotNull
    @Override
    public RepositoryClientFactory getClientFactory() {
        return clientFactory;
    }

    @NotNull
    @Override
    public ChangeFilter2 getChangeFilter() {
        // Always the shared default filter, whatever the project is.
        return ChangeFilter2.defaultFilter;
    }

    @Override
    public ProjectEnvironment getProjectEnvironment() {
        return environment;
    }

    @NotNull
    @Override
    public CacheProvider getCacheProvider() {
        return cacheProvider;
    }

    @NotNull
    @Override
    public ClientContext getClientContext(boolean fixAuth) {
        // A new client context is made on each call from the stored shell scope. fixAuth is passed
        // through to say whether authentication should be repaired.
        return appContext.createClient(fixAuth, shellScope);
    }

    @NotNull
    @Override
    public AppPaths getAppPaths() {
        return appContext.getAppPaths();
    }

    @NotNull
    @Override
    public ShellScope getShellScope() {
        return shellScope;
    }

    @NotNull
    @Override
    public EdtExecutor getEdtExecutor() {
        return edtExecutor;
    }

    @NotNull
    @Override
    public TimestampedItem getHealthItem(@NotNull RepoPaths paths) {
        // Looks up the settings for the given repository each time. The database cleanup entry
        // there is the health item.
        return appContext.getRepoSettingsFor(paths).getDatabaseCleanup();
    }

    @NotNull
    @Override
    public GcIntervalSettings getGcIntervalSettings() {
        // Comes from the application-wide Git settings, so every project context gets the same
        // cleanup options.
        return appContext.getGitSettings()
                .getCleanupOptions();
    }

}
