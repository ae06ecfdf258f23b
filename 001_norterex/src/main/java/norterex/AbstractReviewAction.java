/*
 * Base for commands that review commits in one repository. execute opens a client for the stored
 * repository paths and requires a configured user name and email. It then hands the client, that
 * identity and the constructor's ShellScope to the subclass's performReview. try-with-resources
 * closes the client once performReview returns or throws, so subclasses cannot use it afterwards.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractReviewAction implements CommandHandler {

  private final RepoPaths treeData;
  private final ShellScope conflictHandler;
  
  protected AbstractReviewAction(@NotNull final RepoPaths treeData, @NotNull final ShellScope conflictHandler) {
    this.treeData = treeData;
    this.conflictHandler = conflictHandler;
  }

  @Override
  @NotNull
  public final Set getCommandNames() {
    // The handler answers to exactly one command name, the root path of the repository it was
    // built for.
    return Collections.singleton(treeData.getRootPath());
  }

  @Override
  @Nullable
  public final EdtTask execute(
      @NotNull final RepositoryClientFactory clientFactory, 
      @NotNull final CommandOutputSink context,
      @NotNull final RepositoryChangeListener changeListener, 
      @NotNull final ProgressSink progressNotifier,
      @NotNull final Flag progressMonitor)
      throws GitException {
    try (final RepositoryClient clientEnvironment = clientFactory.createClientEnvironment(treeData)) {
      final PersonIdent2 userInfo = clientEnvironment.openRepository().getConfigInfo();
      // If any part of the identity is missing, execution stops before performReview runs. The
      // exception carries both a message and a hint about where to set the identity.
      if(userInfo == null || userInfo.getName() == null || userInfo.getEmail() == null) {
        throw new GitException(
            "Git properties [user].[name] and [user].[email] have to be configured in order to review commits.", 
            "You can configure your identity in the Preferences.");  
      }
      performReview(
          clientEnvironment, 
          userInfo,
          context, 
          changeListener, 
          progressNotifier, 
          progressMonitor, 
          conflictHandler);
    }
    // No follow-up task is queued for the UI thread; all review work happens synchronously inside
    // the try block.
    return null;
  }
  
  protected abstract void performReview(
      @NotNull final RepositoryClient clientEnvironment, 
      @NotNull final PersonIdent2 user,
      @NotNull final CommandOutputSink context,
      @NotNull final RepositoryChangeListener changeListener, 
      @NotNull final ProgressSink progressNotifier,
      @NotNull final Flag progressMonitor,
      @NotNull final ShellScope conflictHandler
  )
      throws GitException;
}
