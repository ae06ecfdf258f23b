/*
 * Builds GitLab comment data from fetched comment objects on behalf of its HostingDataCache base
 * class. buildNodes groups root comments by commit into lists kept in date order. buildResult
 * builds a snapshot of top-level project comments and nests replies under their parents. Both
 * methods need each comment's remote repository to have an account string in the given map. A
 * missing entry makes buildNodes log and throw, and fails the requireNotNull check in buildResult.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabRefresher
  extends HostingDataCache
{
  /**
   * Logger for refresh failures, used when a comment's repository has no account entry.
   */
  private static final Logger2 log = Log.getLogger("norterex.gitlab.log.refresh");
  
  public GitLabRefresher(@NotNull GitLabConfiguration paramGitLabAccount, @NotNull SourceSelection paramSourceSelection, @NotNull LinkCreator paramLinkCreator)
  {
    if (paramGitLabAccount == null) {
      throwNullArgument(0);
    }
    if (paramSourceSelection == null) {
      throwNullArgument(1);
    }
    if (paramLinkCreator == null) {
      throwNullArgument(2);
    }
    super(paramGitLabAccount, paramSourceSelection, paramLinkCreator);
  }
  
  @Override
  @Nullable
  protected Map buildNodes(@NotNull Collection paramCollection, Map paramMap, @NotNull LinkCreator paramLinkCreator)
  {
    if (paramCollection == null) {
      throwNullArgument(3);
    }
    if (paramLinkCreator == null) {
      throwNullArgument(4);
    }
    HashMap localHashMap = new HashMap();
    for (AbstractPositionedComment localAbstractPositionedComment : (Collection<AbstractPositionedComment>)paramCollection) {
      if ((localAbstractPositionedComment instanceof BitBucketRootComment))
      {
        // Groups by the commit returned from getAuthor, creating an empty list the first time a
        // commit appears.
        List localList = (List)localHashMap.computeIfAbsent(localAbstractPositionedComment.getAuthor(), (Function<Sha1Digest, List>)paramCommitId -> new ArrayList());
        GitLabProjectId localRepositoryId3 = (GitLabProjectId)localAbstractPositionedComment.getRemote();
        String str1 = (String)paramMap.get(localRepositoryId3);
        if (str1 == null)
        {
          log.error("No repository account found for comment #" + localAbstractPositionedComment.getId() + " (" + localRepositoryId3 + "), repositoryToAccount=" + paramMap);
          // One unmatched repository aborts the whole build instead of skipping the comment.
          throw new LocalizedException("No repository account found for " + localAbstractPositionedComment.getClass());
        }
        CommitComment localCommitComment = new CommitComment(localAbstractPositionedComment, Assertions.requireNotNull(str1), paramLinkCreator);
        localList.add(localCommitComment);
        // Re-sorting after each add keeps every list in commit-date order at all times.
        localList.sort(CommitDateComparator.INSTANCE);
      }
    }
    return localHashMap;
  }
  
  @Override
  @Nullable
  protected PullRequestSnapshot buildResult(@NotNull Collection paramCollection, Map paramMap, @NotNull RepoPaths paramRepoPaths, @NotNull PrioritizedClientEnvironmentFactory paramPrioritizedClientEnvironmentFactory, @NotNull LinkCreator paramLinkCreator)
  {
    if (paramCollection == null) {
      throwNullArgument(5);
    }
    if (paramRepoPaths == null) {
      throwNullArgument(6);
    }
    if (paramPrioritizedClientEnvironmentFactory == null) {
      throwNullArgument(7);
    }
    if (paramLinkCreator == null) {
      throwNullArgument(8);
    }
    PullRequestSnapshot localResolutionSnapshot = new PullRequestSnapshot();
    HashMap localHashMap = new HashMap();
    ArrayList localArrayList = new ArrayList();
    for (Iterator localIterator = paramCollection.iterator(); localIterator.hasNext();)
    {
      AbstractPositionedComment localAbstractPositionedComment = (AbstractPositionedComment)localIterator.next();
      if ((localAbstractPositionedComment instanceof ProjectCommit))
      {
        ProjectCommit localProjectCommit = (ProjectCommit)localAbstractPositionedComment;
        Sha1Digest localCommitId = localProjectCommit.getAuthor();
        // Every ProjectCommit gets a node keyed by the comment itself, so the second pass can find
        // both a reply and its parent.
        HostingBranchNode localCommitNode = new HostingBranchNode(localProjectCommit, Assertions.requireNotNull((String)paramMap.get(localAbstractPositionedComment.getRemote())), paramLinkCreator);
        localHashMap.put(localProjectCommit, localCommitNode);
        if (localProjectCommit.getParent() == null) {
          // Top-level comments go into the snapshot under their commit and anchor file; replies
          // are deferred because their parent may come later in the collection.
          localResolutionSnapshot.add(localCommitId, localProjectCommit.getAnchor().getFile(), localCommitNode);
        } else {
          localArrayList.add(localProjectCommit);
        }
      }
    }
    // Replies are attached in date order so each one lands below its parent in sequence.
    for (ProjectCommit localProjectCommit : (List<ProjectCommit>)CollectionUtils.sortedCopy((Collection)localArrayList, (Comparator<ProjectCommit>)(paramProjectCommit1, paramProjectCommit2) -> Comparators.compareNullable(paramProjectCommit1.getDate(), paramProjectCommit2.getDate())))
    {
      // The parent must also be in the collection as a ProjectCommit, or requireNotNull fails,
      // e.g. a reply R whose parent P appears after R is still attached once both nodes exist.
      BitBucketAbstractComment localPosition = Assertions.requireNotNull(localProjectCommit.getParent());
      HostingBranchNode localCommitNode1 = Assertions.requireNotNull((HostingBranchNode)localHashMap.get(localProjectCommit));
      HostingBranchNode localCommitNode2 = Assertions.requireNotNull((HostingBranchNode)localHashMap.get(localPosition));
      localCommitNode2.addReply(localCommitNode1);
    }
    return localResolutionSnapshot;
  }
  
  private static void throwNullArgument(int paramInt)
  {
    // Maps each index to the argument's position in its method, e.g. index 6, the RepoPaths of
    // buildResult, reports "Argument 2".
    Object[] arrayOfObject = new Object[1];
    switch (paramInt)
    {
    case 1: 
      arrayOfObject[0] = "1";
      break;
    case 2: 
    case 4: 
    case 6: 
      arrayOfObject[0] = "2";
      break;
    case 7: 
      arrayOfObject[0] = "3";
      break;
    case 8: 
      arrayOfObject[0] = "4";
      break;
    default: 
      arrayOfObject[0] = "0";
      break;
    }
    String str = String.format("Argument %s for @NotNull parameter must not be null", arrayOfObject);
    throw new IllegalArgumentException(str);
  }
}
