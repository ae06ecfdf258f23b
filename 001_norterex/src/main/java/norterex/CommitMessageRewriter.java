/*
 * Rewrites the messages of chosen commits by walking first parents back from HEAD, then recreating
 * every visited commit, oldest first, with the same tree, author, committer and time. It then
 * moves the ref HEAD points at, or HEAD itself when none is reported, to the new tip. It returns a
 * map from each visited old commit id to its recreated id.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The type Commit message rewriter.
 */
public class CommitMessageRewriter {
  @NotNull
  private final RepositoryClient repository;

  /**
   * Instantiates a new Commit message rewriter.
   *
   * @param repository the repository
   */
  public CommitMessageRewriter(@NotNull RepositoryClient repository) {
    this.repository = repository;
  }

  /**
   * Rewrite messages.
   *
   * @param newMessages  the new messages
   * @param outputWriter the output writer
   * @return the map
   * @throws GitException the git exception
   */
  @NotNull
  public Map<Sha1Digest, Sha1Digest> rewriteMessages(@NotNull Map<Sha1Digest, String> newMessages, @NotNull OutputListener outputWriter) throws GitException {
    Commit2 head;
    List<Commit2> commits;
    Sha1Digest headCommitId;
    Pair2<CommitRef3, Sha1Digest> headCommit;
    GitRepository parentRepo = this.repository.openRepository().getHandle();
    commits = new ArrayList<>();
    Set<Sha1Digest> pendingCommitIDs = new HashSet<>(newMessages.keySet());
    headCommit = parentRepo.readHeadState(false);
    headCommitId = headCommit.second;

    // walk first parents from HEAD until all requested commits are found
    for (Sha1Digest commitId = headCommitId; commitId != null && pendingCommitIDs.size() > 0; commitId = head.getParents().size() >= 1 ? head.getParents().getFirst() : null) {
      head = parentRepo.readTreeObject(commitId);
      commits.add(head);
      pendingCommitIDs.remove(commitId);
      // A merge commit is allowed only when it completes the requested set; if any requested id is
      // still pending when a merge is reached, the method throws.
      if (pendingCommitIDs.size() >= 1 && head.getParentCount() >= 2) {
        throw new GitException("Can't rewrite merge commit " + commitId.toHexString());
      }
    }

    // A requested id that is not on the first-parent chain fails here, as does any request when
    // HEAD has no commit; sorting makes the reported id the same for a given set.
    if (pendingCommitIDs.size() > 0) {
      throw new GitException("Can't find commit '" + pendingCommitIDs.stream().sorted().findFirst().get());
    } else if (commits.isEmpty()) {
      // Reached only when newMessages is empty, since a non-empty request either visits HEAD or
      // throws above.
      return Map.of();
    } else {
      CommitTreeCommand commitTreeCommand = this.repository.createCommitTreeCommand();
      Map<Sha1Digest, Sha1Digest> oldToNewMap = new HashMap<>();
      Iterator<Commit2> reversedIterator = commits.reversed().iterator();

      // Example: with HEAD C, its parent B and B's parent A, rewriting B collects [C, B]. B
      // becomes B' with parent A and the new message; then C becomes C' with parent B' and its old
      // message, giving {B to B', C to C'}.
      while (reversedIterator.hasNext()) {
        Commit2 commit = reversedIterator.next();
        Sha1Digest oldCommitId = commit.getId();
        // A parent that was already recreated is replaced by its new id; the oldest visited commit
        // keeps its original parents.
        List<Sha1Digest> parentIDs = commit.getParents().stream().map((p) -> {
          return oldToNewMap.getOrDefault(p, p);
        }).collect(Collectors.toList());
        String rewrittenMessage = newMessages.getOrDefault(oldCommitId, commit.getRawMessage());
        Sha1Digest rewrittenCommitId = commitTreeCommand.createCommit(Commit2.create(oldCommitId, commit.getTree(), commit.getAuthor(), commit.getCommitter(), commit.getCommitTime(), rewrittenMessage, null, parentIDs, commit.getOriginal()), outputWriter);
        oldToNewMap.put(oldCommitId, rewrittenCommitId);
      }

      // HEAD was the first commit visited, so its id is always in the map here.
      Sha1Digest newHead = Assertions.assertNotNull(oldToNewMap.get(headCommitId));
      this.repository.createRefCommand().updateRef(headCommit.first != null ? headCommit.first : CommitRef3.HEAD, newHead, "commit-message-rewrite", outputWriter);
      return oldToNewMap;
    }
  }
}
