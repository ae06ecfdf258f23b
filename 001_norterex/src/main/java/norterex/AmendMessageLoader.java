/*
 * Fills the commit message from the HEAD commit when amending. loadHeadMessage reads HEAD on the
 * background executor and hands the message to the UI thread, where applyHeadMessage decides
 * whether to use it. Subclasses supply the repository, the current message and the setter. The
 * "commit.amend.replaceWarning" option, shared with ReplaceMessageOption, decides whether an
 * already entered message may be replaced after asking.
 */
package norterex;

import java.util.Objects;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

public abstract class AmendMessageLoader {
  final OptionStore options;
  private final Executor executor;
  private final RepositoryClientFactory clientFactory;
  private final UiThreadExecutor uiThread;
  private final ShellScope errorHandler;

  @Nullable
  protected abstract RepositoryInfo getCurrentRepository();

  @Nullable
  protected abstract String getCurrentMessage();

  protected abstract void setMessage(String message);

  protected AmendMessageLoader(
      OptionStore options,
      Executor executor,
      RepositoryClientFactory clientFactory,
      UiThreadExecutor uiThread,
      ShellScope errorHandler
  ) {
    this.options = options;
    this.executor = executor;
    this.clientFactory = clientFactory;
    this.uiThread = uiThread;
    this.errorHandler = errorHandler;
  }

  /**
   * The bound callback loads the HEAD message only while the box is checked; when unchecked it
   * does nothing.
   */
  public void addListener(CheckBoxField checkBox) {
    checkBox.bind((part) -> {
      if (checkBox.isChecked()) {
        this.loadHeadMessage();
      }

    });
  }

  public void loadHeadMessage() {
    RepositoryInfo repository = this.getCurrentRepository();
    // With no current repository nothing is scheduled.
    if (repository != null) {
      this.executor.execute(() -> {
        try {
          // The client is closed when the block exits; only the message string is passed on to the
          // UI thread.
          try (RepositoryClient environment = this.clientFactory.createClientEnvironment(repository)) {
            Repository6 opened = environment.openRepository();
            Sha1Digest head = opened.getHeadCommit();
            // A repository without a HEAD commit yields no message and no error.
            if (head == null) {
              return;
            }

            String message = opened.getCommit(head).getMessage();
            this.uiThread.executeInUiThread(() -> this.applyHeadMessage(message));
          }
        } catch (CancelException ex) {
          CommandOperation.LOG.info("Operation cancelled.");
          CommandOperation.LOG.debug(ex.getMessage(), ex);
        } catch (GitException ex) {
          CommandOperation.LOG.error(ex.getMessage(), ex);
          CommandErrors.showErrorLater(ex, false, this.errorHandler);
        }
      });
    }
  }

  private void applyHeadMessage(String headMessage) {
    String message = this.getCurrentMessage();
    // Nothing happens when the current message already equals the trimToNull form of the head
    // message, so reloading an unchanged message asks nothing.
    if (!Objects.equals(message, StringUtils.trimToNull(headMessage))) {
      // An absent current message is replaced silently, with the untrimmed head message.
      if (message == null) {
        this.setMessage(headMessage);
      } else if (this.options.getFlag("commit.amend.replaceWarning", true)) {
        OptionDialog dialog = new OptionDialog(MessageDialog.questionType, "sgHeadMessageListenerReplaceMessage", CommitStrings.getCommitLabel(), "Replace entered commit message with the HEAD commit's message?", "If the commit message input field is empty, the HEAD commit's message will be re-used automatically.", "Replace This Time", "Don't Replace", true, this.errorHandler);
        dialog.setCheckBox("Never replace if a message is already entered", false);
        // The answer is handled by ReplaceMessageOption, which stores the checkbox choice and
        // holds the head message to apply.
        dialog.show(new ReplaceMessageOption(this, dialog, headMessage));
      }

    }
  }
}
