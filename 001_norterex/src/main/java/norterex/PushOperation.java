/*
 * Runs one push of the refs in a PushRefMap to a remote. The map is turned into refspecs using the
 * loaded remote config, and the user may be asked about a pre-push hook. The push command then
 * runs, and each rejected ref is reported. After that, tracking may be configured, the
 * review-notes pull request branch is updated and an optional listener is told which refs were
 * pushed. The push mode and listener are set through setters before execute; until then the push
 * mode stays null.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushOperation {

  private static final BooleanProperty prePushHookProp = new PrePushHookProp();
  private final Remote repository;
  private final PushRefMap pushRefs;
  private final boolean forced;
  private final ShellScope parentWindow;
  private PushMode pushMode;
  private PushManager listener;

  /**
   * Writes one "rejected (non-fast-forward)" line per rejected ref, in name order so the output is
   * stable. Throws only when at least one ref was rejected and pushSpecRefs is set, attaching the
   * command output.
   */
  public static void checkRejectedRefs(PushResult result, CommandOutputSink handler, boolean pushSpecRefs) throws GitException {
    Set<? extends NamedRef2> remoteRefs = result.getRejectedRefNames();
    List<NamedRef2> remoteRefsSorted = CollectionUtils.sortedCopy(remoteRefs, RefNameComparator.INSTANCE);

    for (NamedRef2 remoteRef : remoteRefsSorted) {
      handler.writeOutput(describeRef(remoteRef) + " rejected (non-fast-forward)");
    }

    if (remoteRefs.size() > 0 && pushSpecRefs) {
      throw new GitException("Not all refs have been pushed.", result.getOutput());
    }
  }

  /**
   * Returns null when the preference is off, there is no window to show a dialog, or the hook file
   * is missing. The null is passed on to the push command unchanged. Otherwise it returns true to
   * run the hook or false to skip it, and any other dialog result cancels the push.
   */
  @Nullable
  public static Boolean confirmPrePushHook(@NotNull RepositoryClient repositoryClient, @Nullable ShellScope parentWindow)
      throws Cancellation, GitStateException {
    if (prePushHookProp.getValueSynchronized() && parentWindow != null) {
      Repository6 repository = repositoryClient.openRepository();
      // The hook is looked up as a regular file under the git directory's hooks folder.
      Path prePush = repository.getGitDir().resolve("hooks/pre-push");
      if (!Files.isRegularFile(prePush)) {
        return null;
      }

      int index = MessageDialogs.showForResult(
          "sgPushRerunPrePushHook",
          PushStrings.getPushMenuLabel(),
          "Do you want to run the pre-push hook?",
          "Your repository has a pre-push hook configured. Select whether you want to run this hook now (Git's default) or skip the hook (--no-verify).",
          "Run Hook",
          "Skip Hook",
          true,
          false,
          parentWindow);
      if (index == 8) { // run the hook
        return true;
      } else if (index == 4) { // skip the hook
        return false;
      }
      // Any other result, such as closing the dialog, aborts the whole push instead of choosing a
      // default.
      throw new Cancellation();
    }

    return null;
  }

  public PushOperation(@NotNull Remote repository, @NotNull PushRefMap pushRefs, boolean forced) {
    this(repository, pushRefs, forced, null);
  }

  public PushOperation(@NotNull Remote repository, @NotNull PushRefMap pushRefs, boolean forced, @Nullable ShellScope parentWindow) {
    this.repository = repository;
    this.pushRefs = pushRefs;
    this.forced = forced;

    this.parentWindow = parentWindow;
  }

  public void setPushMode(PushMode mode) {
    this.pushMode = mode;
  }

  public void setListener(@Nullable PushManager listener) {
    this.listener = listener;
  }

  /**
   * The cancel flag is not passed on; only the output and progress sinks reach the push.
   */
  public void execute(
          RepositoryClient client, CommandOutputSink handler, ProgressSink progressHandler, Flag cancelHandler) throws GitException {
    doPush(client, handler, progressHandler);
  }

  private void doPush(RepositoryClient client, CommandOutputSink handler, ProgressSink progressHandler) throws GitException {
    Remote remote = repository.asRemote();
    Repository6 repositoryData = client.openRepository();
    RemoteConfig remoteConfig = RemoteConfig.load(repositoryData);
    List<RefSpecMapping> refSpecs = pushRefs.toRefSpecs(remoteConfig);

    OutputListener pushMonitor = handler.getMonitor();
    // Asked before the push command runs, so a cancellation here means nothing has been pushed
    // yet.
    Boolean executePrePush = confirmPrePushHook(client, parentWindow);
    PushResult result = client.createGitPushCommand().push(remote, refSpecs, pushMode, false, forced, executePrePush, pushMonitor, progressHandler);
    // Rejected refs are reported before tracking is configured, so a rejection that throws also
    // skips tracking, the pull request update and the listener.
    checkRejectedRefs(result, handler, pushRefs.getSortedRefs() != null);

    if (pushRefs.isConfigureTracking()) {
      PushTask.pushSpecRefs(pushRefs, repository.getRemoteName(), client, handler);
    }

    new ReviewNotesService(client).updatePullRequestBranch(remote, pushMonitor);

    if (listener != null) {
      listener.resolveRefs(repositoryData, result.getPushedRefNames());
    }
  }

  /**
   * Formats a ref for the rejection message. HEAD is shown literally, branch-like refs by quoted
   * display name and tags by quoted full name. A CommitRef3 of any other kind raises BugException,
   * and other refs use their plain name.
   */
  private static String describeRef(NamedRef2 ref) {
    if (ref instanceof CommitRef3) {
      CommitRef3 commitRef3 = (CommitRef3) ref;
      if (commitRef3.isHead()) {
        return "HEAD";
      }

      if (commitRef3.isBranchLike()) {
        return "'" + commitRef3.getDisplayName() + "'";
      }

      if (commitRef3.isTag()) {
        return "'" + commitRef3.getFullName() + "'";
      }

      throw new BugException();
    }

    return ref.getName();
  }
}
