/*
 * Deletes the notes behind a set of review comments. performReview checks its arguments, gathers
 * the message of each target comment's context and passes that set to a ClientSession for
 * deletion.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ReviewSyncTask extends AbstractReviewAction
{
  /**
   * The review comments whose context messages get deleted; fixed at construction.
   */
  final List targets;

  ReviewSyncTask(final PullRequestReviewProvider owner, RepoPaths repoPaths, ShellScope scope, final List targets)
  {
    super(repoPaths, scope);
    this.targets = targets;
  }

  /**
   * Every argument must be non-null. The first null one, checked in declaration order, raises
   * IllegalArgumentException naming its position from 0 to 6.
   */
  @Override
  protected void performReview(@NotNull final RepositoryClient client, @NotNull final PersonIdent2 person, @NotNull final CommandOutputSink output, @NotNull final RepositoryChangeListener changeListener, @NotNull final ProgressSink progress, @NotNull final Flag flag, @NotNull final ShellScope scope) throws GitException
  {
    if (client == null)
    {
      throwNotNull(0);
    }
    if (person == null)
    {
      throwNotNull(1);
    }
    if (output == null)
    {
      throwNotNull(2);
    }
    if (changeListener == null)
    {
      throwNotNull(3);
    }
    if (progress == null)
    {
      throwNotNull(4);
    }
    if (flag == null)
    {
      throwNotNull(5);
    }
    if (scope == null)
    {
      throwNotNull(6);
    }
    // Each comment context contributes its note once, since the set drops duplicates. An
    // empty targets list deletes nothing.
    final Set filters = new HashSet();
    for (final Iterator iterator = targets.iterator(); iterator.hasNext(); )
    {
      final Object next = iterator.next();
      final ReviewComment target = (ReviewComment)next;
      filters.add(target.getContext().getMessage());
    }
    // The deletion runs through a fresh session on the given client. The null message gives the
    // default commit message.
    final ClientSession session = new ClientSession(client);
    session.deleteNotes(filters, null);
  }

  /**
   * Maps codes 1 to 6 to the same digit in the message, and 0 or any other code to "0".
   */
  private static void throwNotNull(int parameterIndex)
  {
    Object[] args = new Object[1];
    switch (parameterIndex)
    {
    case 1:
      args[0] = "1";
      break;
    case 2:
      args[0] = "2";
      break;
    case 3:
      args[0] = "3";
      break;
    case 4:
      args[0] = "4";
      break;
    case 5:
      args[0] = "5";
      break;
    case 6:
      args[0] = "6";
      break;
    default:
      args[0] = "0";
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
