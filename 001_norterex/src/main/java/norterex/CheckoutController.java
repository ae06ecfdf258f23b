/*
 * Runs checkouts of commits, tags and branches behind a chain of confirmation prompts, then queues
 * the actual checkout as an operation. Each public checkout first passes through
 * confirmSubtreeCheckout. The branch path also passes through confirmWorktreeSwitch, and only when
 * both let it through is a CheckoutRequest built and an operation registered on the command
 * context taken from the repository options. Later steps are handed on as Runnable or Consumer
 * callbacks, so work after a prompt happens only inside the callback given to it.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The simple controller for checking out commits, branches and tags.
 */
public final class CheckoutController
{
  /**
   * Runs onAccept at once, with no dialog, when the branch state reports isLocalEmpty; otherwise
   * it asks the user and runs onAccept only through the dialog's accept action.
   */
  public static void confirmSubtreeCheckout (@NotNull BranchState2 mode, @NotNull ShellScope context, @NotNull Runnable onAccept)
  {
    if (mode.isLocalEmpty ())
    {
      onAccept.run ();
      return;
    }

    String message;
    // When getSingle returns a path, the prompt names it by its relative path; otherwise a generic
    // question is shown.
    FsPath single = mode.getSingle (false);

    if (single != null)
    {
      message = "Do you really want to checkout subtree '" + single.toRelativeString () + "'?";
    }
    else
    {
      message = "Do you really want to checkout a subtree?";
    }

    // onAccept is wrapped in RunnableAction so that the dialog's accept handler runs it.
    new OptionDialog ("sgCheckoutSubtree",
                       BranchDialogTexts.checkOutLabel (), message,
                       "A subtree will usually not be checked out because it is not directly related to your "
                           + "repository history and will turn your working tree all over.",
                       "Checkout Anyway", true, context)
        .open (new RunnableAction (onAccept));
  }

  /**
   * When the branch is not the HEAD of any linked worktree, onAccept runs at once. Otherwise the
   * user is offered a switch instead: accepting passes the worktree location to worktreeHandler,
   * and onAccept is never called on this path, so the checkout itself does not happen.
   */
  public static void confirmWorktreeSwitch (@NotNull CommitRef3 branch,
                                            @Nullable LinkedWorktrees state,
                                            @NotNull Consumer worktreeHandler,
                                            @NotNull ShellScope context,
                                            @NotNull Runnable onAccept)
  {
    WorktreeLocation worktree = LinkedWorktrees.workDirForHead (branch, state);
    if (worktree == null)
    {
      onAccept.run ();
      return;
    }

    OptionDialog dialog = new OptionDialog ("sgCheckoutSwitchToWorktree",
                                              BranchDialogTexts.checkOutLabel (),
                                              "Do you want to switch to worktree '" + worktree.getWorkDir ().toString () + "'?",
                                              "A worktree repository already exists for the selected branch. " +
                                              "Therefore, you can't check out this branch directly, " +
                                              "but you can switch to this worktree.",
                                              "Switch",
                                              false,
                                              context);
    WorktreeSwitchAction action = new WorktreeSwitchAction (worktreeHandler, worktree);
    dialog.open (action);
  }

  private final CommandContext taskQueue;
  private final ShellScope context;
  private final ActionContext2 repositoryOptions;
  private final ActionOptions uiOptions;
  private final RepositoryStore worktreeHandler;

  public CheckoutController (
      ActionContext2 repositoryOptions,
      ActionOptions uiOptions,
      RepositoryStore worktreeHandler)
  {
    // The command context and shell scope are read once from repositoryOptions and kept for later
    // queueing and dialogs.
    this.taskQueue = repositoryOptions.getCommandContext ();
    this.context = repositoryOptions.getShellScope ();
    this.repositoryOptions = repositoryOptions;
    this.uiOptions = uiOptions;
    this.worktreeHandler = worktreeHandler;
  }

  public void checkoutBranchFromNode (
      RefNodeInfo target,
      RepositoryInfo repo,
      @Nullable PostCheckoutHook postCheckoutHook)
  {
    // Subtree confirmation comes first; the commit checkout and its consumer are built only once
    // it accepts.
    confirmSubtreeCheckout (target.getBranchState (), context, new Runnable ()
    {
      @Override
      public void run ()
      {
        Consumer<CheckoutRequest> onAccept = CheckoutRequest.createCheckoutAction (repo, taskQueue,
                                                                                    uiOptions.getHistoryProvider (),
                                                                                    repositoryOptions,
                                                                                    uiOptions, uiOptions.getOptionStore (), uiOptions.getGitSettings (),
                                                                                    postCheckoutHook, repositoryOptions.getShellScope ());

        // target must carry a commit id; the consumer built by createCheckoutAction receives the
        // resulting request.
        CheckoutRequest.checkoutCommit (Assert.notNull (target.getCommitId ()), repo, onAccept, context);
      }
    });
  }

  public void checkoutTag (
      final Sha1Digest oid,
      @NotNull BranchState2 mode,
      @NotNull final RepositoryInfo repo,
      @Nullable final PostCheckoutHook postCheckoutHook)
  {
    confirmSubtreeCheckout (mode, context, new Runnable ()
    {
      @Override
      public void run ()
      {
        // The consumer receives the built request and queues a CheckoutOperation for it under the
        // label Checkout Tag, with an output context from createOperationName.
        CheckoutRequest.checkoutCommit (oid, repo, new Consumer<CheckoutRequest> ()
        {
          @Override
          public void accept (final CheckoutRequest state)
          {
            CheckoutOperation result = new CheckoutOperation (repo, state,
                                                             uiOptions.getHistoryProvider (),
                                                             repositoryOptions, uiOptions,
                                                             uiOptions.getGitSettings (),
                                                             context, postCheckoutHook);

            String label = "Checkout Tag";
            taskQueue.registerCommand (result, CheckoutOperation.createOperationName (label, uiOptions.getOptionStore ()));
          }
        }, context);
      }
    });
  }

  public void checkoutBranch (final CommitRef3 branch,
                              @NotNull BranchState2 branchMode,
                              final RepositoryInfo repo,
                              @Nullable final PostCheckoutHook postCheckoutHook)
  {
    confirmSubtreeCheckout (branchMode, context, new Runnable ()
    {
      @Override
      public void run ()
      {
        // If a worktree already has this branch checked out, offer to switch to it instead.
        confirmWorktreeSwitch (branch, repo.getLinkedWorktrees (), new Consumer<WorktreeLocation> ()
        {
          @Override
          public void accept (WorktreeLocation worktree)
          {
            // Switching saves the worktree's work directory to the repository store with a null
            // second argument, in place of a checkout.
            worktreeHandler.save (worktree.getWorkDir (), null);
          }
        }, context, new Runnable ()
        {
          @Override
          public void run ()
          {
            doCheckoutBranch (branch, repo, postCheckoutHook);
          }
        });
      }
    });
  }

  private void doCheckoutBranch (@NotNull final CommitRef3 branch, @NotNull final RepositoryInfo repo,
                                 @Nullable final PostCheckoutHook postCheckoutHook)
  {
    // Builds the branch request with the option store and preferences; the consumer then picks the
    // operation type.
    CheckoutRequest.checkoutBranch (branch, repo, taskQueue, new Consumer<CheckoutRequest> ()
    {
      @Override
      public void accept (CheckoutRequest state)
      {
        // A request whose target is a local branch uses LocalBranchCheckoutOperation, passing whether a
        // tracking commit exists. Everything else falls back to a generic CheckoutTask.
        CommitRef3 target = state.getRepository () instanceof CommitRef3
                            ? (CommitRef3) state.getRepository ()
                            : null;

        // Unlike the tag path, this name gets no output context from createOperationName.
        OperationName commandName = new OperationName ("Check Out Branch");
        if ((target != null) && (target.isBranch ()))
        {
          // The third argument is true exactly when the request has a commit. For example, a
          // request with a commit gives true and one without gives false.
          taskQueue.registerCommand (new LocalBranchCheckoutOperation (repo, target, state.getCommit () != null,
                                                    uiOptions.getHistoryProvider (), repositoryOptions,
                                                    uiOptions,
                                                    uiOptions.getGitSettings (),
                                                    postCheckoutHook, context), commandName);
        }
        else
        {
          taskQueue.registerCommand (new CheckoutOperation (repo, state,
                                                                uiOptions.getHistoryProvider (),
                                                                repositoryOptions, uiOptions,
                                                                uiOptions.getGitSettings (),
                                                                context, postCheckoutHook), commandName);
        }
      }
    }, uiOptions.getOptionStore (), uiOptions.getPreferences (), context);
  }

}
