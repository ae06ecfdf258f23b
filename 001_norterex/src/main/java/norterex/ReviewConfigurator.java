/*
 * Drives the review-database configuration dialogs for a repository window. configure installs a
 * status source on the command context that reads the repository first. If no database summary
 * exists, the source starts first-time initialization. Otherwise it finds configured remotes not
 * yet initialized and returns a UI step offering Edit Users, Initialize a Remote and Dispose
 * Database. Each choice leads to a further dialog whose callback registers the real work as a
 * command.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ReviewConfigurator {

  private final ReviewProjectContext projectContext;
  final ActionContext2 context;

  public ReviewConfigurator(@NotNull final ReviewProjectContext reviewProjectContext,
      @NotNull final ActionContext2 actionContext) {
    // Construction asserts that review is licensed, so callers must check this before creating the
    // configurator.
    Assertions.assertTrue(reviewProjectContext.getReviewLicense().isReviewLicensed());
    
    this.projectContext = reviewProjectContext;
    this.context = actionContext;
  }
  
  /**
   * Configures a review database for the given window.
   */
  public void configure(@NotNull final RepositoryInfo window) {
    final CommandContext taskCallback = context.getCommandContext();
    // The status source does repository reads with the client open. It returns a second lambda,
    // taking an option handler, that builds the dialog, so reading and showing stay separate.
    taskCallback.setStatusSource((factory, progressNotifier, progressMonitor, conflictHandler) -> {
      // The client closes when the outer lambda returns. The returned dialog step captures only
      // the computed remotes, window and command context, never the client.
      try (final RepositoryClient clientEnvironment = factory.createClientEnvironment(window)) {
        
        final ReviewNotesService service = new ReviewNotesService(clientEnvironment);
        final CommitRefs repositoryContext = service.getDatabaseSummary();
        
        /* Initialize database if none is present at all */
        if(repositoryContext == null) {
          // A null summary means no database exists at all. initializeAllRemotes then fetches and
          // picks the dialog, and null is returned so no choice dialog appears.
          initializeAllRemotes(clientEnvironment, service, window, OutputListener.ECHO);
          return null;
        }
        
        /* Calculate available remotes for initialization */
        final Set<RefName> availableRemotes = new HashSet<>();
        {
          // Example: with remotes origin and upstream configured and origin already in the
          // summary, the set ends as {upstream}, so Initialize a Remote is offered.
          final RemoteConfig index = RemoteConfig.load(clientEnvironment.openRepository());
          for(final Remote remote : index.getRemotes()) {
            // Remote names are wrapped as RefName so that removeAll can compare them with the
            // summary's refs.
            availableRemotes.add(new RefName(remote.toText()));
          }

          /* Exclude remotes that are already initialized */
          availableRemotes.removeAll(repositoryContext.getRefs());
        }

        return (optionHandler) -> {
          final String editUsers = "Edit Users";
          final String initializeRemote = "Initialize a Remote";
          final String disposeDatabase = "Dispose Database";

          final List<String> choices = new ArrayList<>();
          choices.add(editUsers);
          // The remote option appears only when a remote is left, so indexes mean different things
          // in two-item and three-item menus; the handler maps each index back through choices.
          if (availableRemotes.size() > 0) {
            choices.add(initializeRemote);
          }
          choices.add(disposeDatabase);
          
          final BaseDialog choiceDialog = 
              ChoiceDialog.create(
                  "sgReviewConfigureWhat", 
                  "Configure Review Database",
                  "Select what you want to configure.",
                  "The user database allows to define aliases (e.g. @mike) that make addressing teammates easier in review comments.", 
                  choices, 0, 
                  optionHandler);
          choiceDialog.show((choice) -> {
            // Negative or out-of-range indexes are ignored without error.
            if (choice < 0 || choice >= choices.size()) {
              return;
            }
            // The string constants are compile-time constant locals, so they work as case labels;
            // any other value raises BugException.
            switch (choices.get(choice)) {
              case editUsers:
                editUsers(window, taskCallback);
                break;
              case initializeRemote:
                chooseRemoteToInitialize(
                    availableRemotes,
                    optionHandler, 
                    taskCallback,
                    window);
                break;
              case disposeDatabase:
                disposeDatabase(window, taskCallback, optionHandler); 
                break;
              default: 
                throw new BugException();
            }
          });
        };
      }
    });
  }
  
  @SuppressWarnings({"deprecation", "ConstantConditions"})
  private void initializeAllRemotes(
      final RepositoryClient clientEnvironment, 
      final ReviewNotesService service, 
      final RepositoryInfo window,
      @NotNull final OutputListener messageSink)
      throws RepositoryException, GitConfigException, GitStateException {

    /* fetch all remotes */
    final RemoteConfig index = RemoteConfig.load(clientEnvironment.openRepository());
    // Each remote is fetched in turn and the flow service refreshed after each. A failing fetch is
    // logged and skipped so the remaining remotes still run.
    for(final Remote remote : index.getRemotes()) {
      try {
        ClientSession.fetchRemote(remote, clientEnvironment, messageSink);
        service.getFlowService().refreshAll();
      } catch (GitException cause) {
        CommandHandler.LOG.info(cause.getMessage());
      }
    }
    // Read once after the fetch loop; the rest of the method branches on whether this set is empty
    // and on its size.
    final Set<RefName> reviewIds = service.getReviewIds();
    
    if(reviewIds.isEmpty()) {
      
      final HostingProviders commitSet = projectContext.getCommitSet();
      
      // Account ids for github.com and GitHub Enterprise are combined, so a remote on either kind
      // of server is recognized.
      final Set gitHubUuids = 
          CollectionUtils.union(
              commitSet.getUuids("github.com"),
              commitSet.getUuids("github.enterprise"));
      
      @SuppressWarnings("ConstantConditions") final GitHubConfiguration gitHubConfig = 
          GitHubConfiguration.create(RemoteConfig.load(clientEnvironment.openRepository()), gitHubUuids, false);
      
      // A non-null configuration means a GitHub remote matched. After the user confirms, only sync
      // is enabled through EnableReviewAction and no new-database dialog follows.
      if(gitHubConfig != null) {
        /* Warn that GitHub already comes with its own reviewing concepts. */
        if(!MessageDialogs.askQuestion(
                "sgReviewConfigureForGitHub", 
                "Configure Review System", 
                "Do you really want to configure " + GitUser.getAuthorEmail() + "'s review database for your GitHub repository?",
                "This repository is connected to a GitHub server. " +
                    "GitHub comes with its own reviewing concepts, like commit comments and pull requests. " +
                    "Hence, you probably do not want to have " + GitUser.getAuthorEmail() + "'s review database " +
                    "in addition to GitHub's existing capabilities.", 
                "Continue", 
                true, 
                context.getShellScope())) {
          // Declining ends the initialization without registering anything.
          return;
        }
        context.getCommandContext().registerCommand(new EnableReviewAction(this, window, service), initializeTaskName());
        return;
      }
    }
    
    // The dialogs open on the display thread, and syncExec waits for this block before the method
    // returns.
    DisplayManager.syncExec(() -> {
      // The debug system property forces a fresh database even when review ids already exist.
      if(reviewIds.isEmpty() || SystemProperties.getBoolean("debug.review.forceFreshInitialization", false)) {
        initializeNewDatabase(service, window);
      } else {
        // Exactly one id asks a yes/no question for that remote; two or more open a remote
        // selection page instead.
        if(reviewIds.size() == 1) {
          initializeFromRemote(reviewIds.iterator().next(), service, window);
        } else {
          initializeFromRemotes(reviewIds, service, window);
        }
      }
    });
    
  }

  @SuppressWarnings("ConstantConditions")
  private void initializeNewDatabase(@NotNull final ReviewNotesService service, @NotNull final RepositoryInfo window) {
    final OptionDialog dialog = 
        new OptionDialog(
            "sgReviewConfigureIntializeNew", 
            "Configure Review System", 
            "Do you want to initialize a new Review database?", 
            "This will create a new Review database in the current repository which may be pushed to other remotes later.", 
            PullRequestActionNames.initializeLabel(), 
            false,
            context.getShellScope());
    // The callback registers ConfigureUsersParent under the initialize task name.
    dialog.show(new InitializeNewReviewCallback(this, window, service));
  }
  
  /**
   * Each call returns a new OperationName, and every initialization path uses this label.
   */
  final OperationName initializeTaskName() {
    return new OperationName("Initialize Review Database");
  }

  private void initializeFromRemote(
      @NotNull final RefName remote,
      final ReviewNotesService service, 
      @NotNull final RepositoryInfo window) {
    final OptionDialog dialog = 
        new OptionDialog(
            "sgReviewConfigureInitializeFromSingleRemote", 
            "Configure Review System", 
            "Do you want to initialize the Review database now?", 
            "This will initialize the Review database from '" + remote.toText() + "' and give you access to all comments stored there.",
            PullRequestActionNames.initializeLabel(), 
            false,
            context.getShellScope());
    // The callback keeps the remote so that the operation it registers receives it.
    dialog.show(new InitializeFromRemoteCallback(this, window, service, remote));
  }
  
  private void initializeFromRemotes(
      final Collection<RefName> remotes,
      final ReviewNotesService service, 
      @NotNull final RepositoryInfo window) {
    final RemoteSelectPage remoteSelectPage =
        new RemoteSelectPage(
            remotes, 
            "Initialize Review Database",
            "Initialize from a remote repository",
            "Select from which remote repository you want to initialize the Review database.", 
            context.getShellScope());
    remoteSelectPage.show(new ScheduleTask(this, remoteSelectPage, window, service));
  }

  private void chooseRemoteToInitialize(
      final Set<RefName> availableRemotes,
      final ShellScope conflictHandler,
      final CommandContext taskCallback,
      final RepositoryInfo window) {
    /* Select remote to initialize */
    final RemoteSelectPage page = 
        new RemoteSelectPage(
            availableRemotes, 
            "Initialize Remote",
            "Initialize remote review database",
            "Select the remote repository for which you want to initialize the review database.",
            conflictHandler);
    page.show(new DispatchTask(this, taskCallback, window, page));
  }

  private void editUsers(final RepositoryInfo window, @NotNull final CommandContext taskCallback) {
    // The user list is loaded while the client is open and handed to the edit dialog in the
    // returned UI step.
    taskCallback.setStatusSource((factory, progressNotifier, progressMonitor, conflictHandler) -> {
      try (final RepositoryClient clientEnvironment = factory.createClientEnvironment(window)) {
        final ReviewUserList users = ReviewUserList.fromReview(new ClientSession(clientEnvironment));
        return (optionHandler) -> {
          final ReviewUsersEditDialog dialog =
              new ReviewUsersEditDialog("Edit Users", "Edit review database users", optionHandler);
          dialog.setUsers(users);
          dialog.show(new EditUsersMenuItem(this, dialog, taskCallback, clientEnvironment));
        };
      }
    });
  }

  @SuppressWarnings("ConstantConditions")
  private void disposeDatabase(
      @NotNull final RepositoryInfo window, 
      final CommandContext taskCallback, 
      @NotNull final ShellScope conflictHandler) {
    final OptionDialog confirmDialog =
        new OptionDialog(
            "sgReviewConfigureDisposeDatabase", "Dispose Database",
            "Do you really want to dispose all local review data?",
            "This will disable the Reviewing system and unpushed local data will be lost.",
            "Dispose", true, conflictHandler);
    // Disposal happens only through the callback of this confirmation dialog.
    confirmDialog.show(new DisposeReviewDatabaseAction(this, taskCallback, window));
  }

  /**
   * Accepts only letters, digits, space and . , - ( ) '. An empty string passes, while Mike_2
   * fails on the underscore.
   */
  private static boolean isValidDisplayName(final String str) {
    for (int i = 0; i < str.length(); i++) {
      final char c = str.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != ' ' 
          && c != '.' && c != ',' && c != '-' 
          && c != '(' && c != ')' && c != '\'') {
        return false;
      }
    }
    return true;
  }

}
