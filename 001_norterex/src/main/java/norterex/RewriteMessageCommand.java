/*
 * Replaces one commit's message by rewriting history through a rebase. wrapAndClear resolves the
 * selected commit into the set of commits to rewrite. addNewLine then turns every commit in the
 * range into a step, and only the chosen commit's step carries the new message. execute runs the
 * rebase and then the onFinished callback, which clears the owner's record of the pending message.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RewriteMessageCommand extends HistoryCommand
{
  private final @NotNull Sha1Digest commit;
  private final @NotNull String message;
  private final @NotNull Runnable onFinished;

  /**
   * Resolves the id through the repository's commit and returns it as a one-element set with no
   * context; it throws for a commit the repository cannot load.
   */
  public static @NotNull NullablePair resolveSelection (final @NotNull Sha1Digest commit, final @NotNull Repository6 repository)
  throws GitException
  {
    Sha1Digest adjusted = repository.getCommit (commit).getId();
    return new NullablePair (
      Collections.singleton (adjusted),
      null);
  }

  public RewriteMessageCommand (
    final @NotNull RepositoryInfo repositoryProvider,
    final @NotNull Sha1Digest commit,
    final @NotNull String message,
    final @NotNull RewriteCallback parent,
    final @Nullable GlobalStashSettingsProvider globalStashSettingsProvider,
    final @NotNull Runnable onFinished,
    final @NotNull ShellScope shellScope)
  {
    super ("Edit Message", repositoryProvider, parent, globalStashSettingsProvider, shellScope);
    this.commit = commit;
    this.message = message;
    this.onFinished = onFinished;
  }

  @Override
  protected @NotNull Pair addNewLine (final @NotNull List commits, final @Nullable Object context)
  {
    List<SimpleRebaseStep> edits = new ArrayList<>();
    // Remains 0 when no listed commit equals the edited one.
    int editIndex = 0;
    for (int i = 0; i < commits.size(); ++ i)
    {
      Sha1Digest commit = (Sha1Digest) commits.get (i);
      List<ExecLine> items;
      items = new ArrayList<>();
      // Only the edited commit gets an exec item; the item's text is the message after
      // SetCommitMessageOperation.checkMessage. Every other commit gets an empty list and is kept
      // as is.
      if (commit.equals (this.commit))
      {
        items.add (new TextItem (SetCommitMessageOperation.checkMessage (message)));
        editIndex = i;
      }
      edits.add (SimpleRebaseStep.ofCommitWithExecs (commit, items));
    }
    return new Pair (edits, editIndex);
  }

  @Override
  protected @NotNull NullablePair wrapAndClear (final @NotNull Repository6 repository)
  throws GitException
  {
    return resolveSelection (commit, repository);
  }

  /**
   * Delegates to the base class and then runs onFinished.
   */
  @Override
  public EdtTask execute (
    final @NotNull RepositoryClientFactory environmentFactory,
    final @NotNull CommandOutputSink parentCommandHandler,
    final @NotNull RepositoryChangeListener changeTracker,
    final @NotNull ProgressSink progressHandler,
    final @NotNull Flag allErrors)
  throws GitException
  {
    EdtTask result = super.execute (
      environmentFactory,
      parentCommandHandler,
      changeTracker,
      progressHandler,
      allErrors);
    // Reached only if super.execute returns normally; a GitException skips it, so the pending
    // message stays recorded for the next edit.
    onFinished.run();
    return result;
  }

}
