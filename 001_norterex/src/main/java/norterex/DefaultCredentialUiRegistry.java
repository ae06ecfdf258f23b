/*
 * Maps each repository id to the one AuthHandler registered for it and routes credential and
 * prompt requests to that handler. Lookups and changes lock the map; a missing handler is logged
 * and turned into an IOException.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultCredentialUiRegistry implements CredentialPrompter {

  private static final Logger2 LOG = Log.getLogger("norterex.transport.http");

  private final BiMap<Long, AuthHandler> uiById = new BiMap<Long, AuthHandler>();

  @Override
  @Nullable
  public synchronized Pair requestCredentials(long repositoryId, @NotNull String url, @Nullable String userName) throws IOException {
    LOG.debug("Requesting credentials for " + repositoryId + " (userName=" + userName + ")");
    final AuthHandler authHandler;
    synchronized (uiById) {
      authHandler = uiById.get(repositoryId);
      if (authHandler == null) {
        LOG.error("no ui for the id " + repositoryId + " found");
        throw new IOException();
      }
    }
    return authHandler.authenticate(url, userName);
  }

  @Override
  public Pair requestPrompt(long repositoryId, @NotNull String prompt) throws IOException {
    LOG.debug("Requesting credentials for " + repositoryId + " (prompt=" + prompt + ")");
    final AuthHandler authHandler;
    synchronized (uiById) {
      authHandler = uiById.get(repositoryId);
      if (authHandler == null) {
        LOG.error("no ui for the id " + repositoryId + " found");
        throw new IOException();
      }
    }
    return authHandler.authenticateWithoutUi(prompt);
  }

  @Override
  public void registerUi(long repositoryId, @NotNull AuthHandler ui) {
    synchronized (uiById) {
      // Each id may be registered once; a second registration trips the assertion before the map
      // is changed.
      Assertions.assertTrue(!uiById.containsKey(repositoryId));
      uiById.put(repositoryId, ui);
    }
    LOG.debug("Registered ui for id " + repositoryId);
  }

  @Override
  public void unregisterUi(@NotNull AuthHandler ui) {
    final long repositoryId;
    synchronized (uiById) {
      Assertions.assertTrue(uiById.containsValue(ui));
      // Removal is by handler, returning the id it was registered under.
      repositoryId = uiById.removeValue(ui);
    }
    LOG.debug("Unregisted ui for id " + repositoryId);
  }
}
