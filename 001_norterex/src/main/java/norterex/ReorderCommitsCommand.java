/*
 * Rewrites history so that one commit moves next to a target commit, optionally squashing it with
 * its new neighbour. wrapAndClear runs first: it collects the commits that must be part of the
 * rebase and works out the commit the moved one is placed before. That commit is passed back as
 * context to addNewLine. addNewLine receives the rebase's commit list and builds the reordered
 * steps from it, returning them with the index of the moved or squashed step.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReorderCommitsCommand extends HistoryCommand
{
  private static final Logger2 logger = Log.getLogger ("norterex.core.rebase");
  private final @NotNull Sha1Digest movedCommit;
  private final @NotNull Sha1Digest targetCommit;
  private final boolean moveBefore;
  private final boolean squashWithNeighbor;

  public ReorderCommitsCommand (
    final @NotNull RepositoryInfo repository,
    final @NotNull Sha1Digest movedCommit,
    final @NotNull Sha1Digest targetCommit,
    final boolean moveBefore,
    final boolean squashWithNeighbor,
    final @NotNull RewriteCallback parent,
    final @Nullable GlobalStashSettingsProvider globalStashSettingsProvider,
    final @NotNull ShellScope shellScope)
  {
    super ("Reorder Commits", repository, parent, globalStashSettingsProvider, shellScope);
    this.movedCommit = movedCommit;
    this.targetCommit = targetCommit;
    this.moveBefore = moveBefore;
    this.squashWithNeighbor = squashWithNeighbor;
  }

  /**
   * Returns the set of commits the rebase must include and the anchor commit as context. A null
   * anchor means the moved commit is placed after all others.
   */
  @Override
  protected @NotNull NullablePair wrapAndClear (final @NotNull Repository6 repository)
  throws GitException
  {
    // The moved commit must always lie in the rewritten range.
    Set<Sha1Digest> commits = new HashSet<>();
    commits.add (movedCommit);

    /* Sanity-check for unreachable commits. */
    repository.getCommit (targetCommit);

    // When not moving before, the target itself is the anchor, so the moved commit goes directly
    // in front of it.
    Sha1Digest beforeTarget = null;
    // Moving before the target requires the anchor to be the target's child on the first-parent
    // line from HEAD.
    if (!moveBefore)
    {
      commits.add (targetCommit);
      beforeTarget = targetCommit;
    }
    else
    {
      /*
       * Walk down from HEAD until target commit is reached.
       */
      Sha1Digest cur = repository.getHeadCommit();
      // If HEAD is the target, no child exists and the anchor stays null.
      if (!Objects.equals (targetCommit, cur))
      {
        List<Sha1Digest> walk = new ArrayList<>();
        List<Sha1Digest> parents;
        // Follows first parents only; merged side lines are not searched.
        for (; cur != null; cur = parents.getFirst())
        {
          walk.add (cur);
          Commit2 curCommit = repository.getCommit (cur);
          parents = curCommit.getParents();
          // The parent check comes before the root check, so a root commit whose parents list
          // contains the target still counts as found.
          if (parents.contains (targetCommit))
          {
            /* Last commit before target commit. */
            beforeTarget = curCommit.getId();
            break;
          }
          else if (parents.isEmpty())
          {
            // A root was reached without meeting the target; the walked commits are logged before
            // failing.
            for (Sha1Digest digest : walk)
            {
              logger.error ("Current: " + cur);
              logger.error (digest + " " + repository.getCommit (digest));
            }
            throw new GitException ("Can't move commit '" + movedCommit.toHexString()
              + "' before '" + targetCommit.toHexString()
              + "' as it's not part of the history (anymore).");
          }
        }
        // The loop only leaves through the break or the throw, so both values are set here.
        Assertions.requireNotNull (cur);
        Assertions.requireNotNull (beforeTarget);
        commits.add (beforeTarget);

        // Squashing also pulls the anchor's first parent into the range, since the squash step
        // uses the entry just before the anchor.
        if (squashWithNeighbor)
        {
          List<Sha1Digest> next = repository.getCommit (beforeTarget).getParents();
          Assertions.assertTrue (next.size() > 0);
          commits.add (next.getFirst());
        }
      }
    }

    return new NullablePair (commits, beforeTarget);
  }

  /**
   * Example for commits [A,B,C,D] with B moved and anchor D: edits become [A,null,C,D], and
   * inserting at index 3 gives [A,null,C,B,D].
   */
  @Override
  protected @NotNull Pair addNewLine (final @NotNull List<Sha1Digest> commits, final @Nullable Object context)
  {
    final Sha1Digest beforeTarget = (Sha1Digest) context;
    // Indices are taken from the incoming list; the null placeholder below keeps every other entry
    // at the same position, so these indices stay valid for edits.
    int moveIndex = commits.indexOf (movedCommit);
    Assertions.assertTrue (moveIndex >= 0);
    // A null anchor inserts at the end.
    int beforeIndex = (beforeTarget == null) ? commits.size() : commits.indexOf (beforeTarget);
    Assertions.assertTrue (moveIndex >= 0);

    List<SimpleRebaseStep> edits = new ArrayList<>();
    for (int i = 0; i < commits.size(); ++ i)
    {
      Sha1Digest commit = commits.get (i);
      if (i != moveIndex)
        edits.add (SimpleRebaseStep.ofCommit (commit));
      else
        edits.add (null);
    }
    // Taken from the list, so the step uses the list's own entry.
    Sha1Digest movedCommit = commits.get (moveIndex);
    SimpleRebaseStep targetStep;
    // Without squashing, the moved commit gets its own step at the anchor's index.
    if (!squashWithNeighbor)
    {
      targetStep = SimpleRebaseStep.ofCommit (movedCommit);
      edits.add (beforeIndex, targetStep);
    }
    else
    {
      /* See if we can squash with previous commit. */
      SimpleRebaseStep beforeStep = Assertions.requireNotNull (edits.get (beforeIndex - 1));
      // The neighbour at beforeIndex - 1 must not be the moved commit's null placeholder and must
      // hold exactly one commit. In the example above it is C.
      Assertions.assertTrue (beforeStep.getCommits().size() == 1);
      Sha1Digest beforeCommit = (Sha1Digest) beforeStep.getCommits().getFirst();
      List<Sha1Digest> squashCommits;
      // The moved commit keeps its side relative to the neighbour: with moveIndex 1 and
      // beforeIndex 3, the order is [B, C].
      if (beforeIndex <= moveIndex)
        squashCommits = Arrays.asList (beforeCommit, movedCommit);
      else
        squashCommits = Arrays.asList (movedCommit, beforeCommit);
      // The combined step replaces the neighbour's slot; the moved commit's own slot stays null.
      targetStep = SimpleRebaseStep.ofCommits (squashCommits, Collections.emptyList());
      edits.set (beforeIndex - 1, targetStep);
    }
    CollectionUtils.clear(edits);

    // The index is looked up after the list is changed, so it reflects the final positions.
    int targetIndex = edits.indexOf (targetStep);
    Assertions.assertTrue (targetIndex >= 0);
    return new Pair (edits, targetIndex);
  }

}
