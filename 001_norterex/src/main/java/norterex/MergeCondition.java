/*
 * Repository action that decides whether Merge is shown and enabled for the Branches view
 * selection, and starts the merge through MergeActions. Enabling needs a repository and a
 * selection that hasSingleMergeSide accepts. Showing falls back to hasAnyBranchRef when the
 * selection has no refs. When the preference is on, it hides merging a feature branch while
 * develop, master or another feature is checked out. runFor requires a repository, so it relies on
 * isEnabledFor having passed.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class MergeCondition extends RepositoryActionBase {
   /**
    * Read once when the class loads; a later change to the preference is not seen by this field.
    */
   private static final boolean preventMergingToFeatures = (new MergePreventionPref()).getValueSynchronized();
   private final MergeActions mergeRunner;

   public MergeCondition(MergeActions mergeRunner, ActionContext2 actionContext, ActionOptions actionOptions) {
      super(actionContext, actionOptions);
      this.mergeRunner = mergeRunner;
   }

   @Override
   public boolean isEnabledFor(@NotNull RepositoryActionContext repositoryContext) {
      if (repositoryContext.getRepository() == null) {
         return false;
      } else {
         BranchesViewSelection refContext = this.resolveRefContext(repositoryContext);
         return this.mergeRunner.hasSingleMergeSide(refContext);
      }
   }

   @Override
   public boolean isAvailableFor(@NotNull RepositoryActionContext repositoryContext) {
      BranchesViewSelection refContext = this.resolveRefContext(repositoryContext);
      if (refContext.hasRefs()) {
         BranchNode firstRef = refContext.firstRef();
         if (firstRef != null) {
            RepositoryInfo repository = repositoryContext.getRepository();
            // Without a repository, or later without a Git-flow config, the feature rule cannot be
            // checked, so Merge stays available.
            if (repository == null) {
               return true;
            } else {
               if (preventMergingToFeatures) {
                  GitFlowConfig gitFlowConfig = repository.getFlowConfig();
                  if (gitFlowConfig == null) {
                     return true;
                  }

                  // A null head keeps Merge available. For example, selecting a feature branch
                  // while develop is checked out hides it, and selecting develop itself never
                  // does, because a non-feature ref short-circuits to true.
                  CommitRef3 head = repository.getHead();
                  // hide merging a feature branch into develop, master or another feature branch
                  return !gitFlowConfig.isFeature(firstRef.getState()) || head == null || !Objects.equals(head, gitFlowConfig.getDevelopRef()) && !Objects.equals(head, gitFlowConfig.getMasterRef()) && !gitFlowConfig.isFeature(head);
               }

               return true;
            }
         } else {
            return true;
         }
      } else {
         return refContext.hasAnyBranchRef();
      }
   }

   @Override
   public void runFor(@NotNull RepositoryActionContext repositoryContext) {
      RepositoryInfo repository = Assertions.requireNotNull(repositoryContext.getRepository());
      this.mergeRunner.startMerge(this.resolveRefContext(repositoryContext), repository);
   }

   @NotNull
   private BranchesViewSelection resolveRefContext(@NotNull RepositoryActionContext repositoryContext) {
      BranchesViewSelection refContext = repositoryContext.getBranchNode(true);
      return refContext;
   }
}
