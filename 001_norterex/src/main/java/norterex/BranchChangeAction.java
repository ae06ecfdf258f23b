package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Drop handler that starts a commits action on the dropped paths when the drop has one non-empty
 * source, and otherwise defers to the base node.
 */
final class BranchChangeAction extends RepoTreeNode {
   private final ActionContext3 graph;
   private final ContentMerger output;

   public static RepoTreeNode create(CommitSelection6 selection, ActionContext2 context, ActionOptions options, ContentMerger output) {
      // The context serves both as the commits action's context and as the graph passed to the
      // private constructor.
      CommitsAction commits = new CommitsAction(output, context, options);
      return new BranchChangeAction(selection, commits, context, output);
   }

   private BranchChangeAction(CommitSelection6 selection, CommitsAction commits, ActionContext3 graph, ContentMerger output) {
      super(commits, selection, false);
      this.graph = graph;
      this.output = output;
      this.init();
   }

   @Override
   protected boolean canDropOn(@NotNull CommitSelection6 selection) {
      // Only a single, non-empty selection is handled here; anything else uses the base behaviour.
      if (selection.isSingle() && !selection.isEmpty()) {
         if (!selection.allowsDrop(true)) {
            return false;
         } else {
            Model state = selection.getState().getModel();
            // A model on the state is enough by itself; otherwise at least one selected node is
            // required.
            return state != null ? true : selection.getNodes().size() >= 1;
         }
      } else {
         return super.canDropOn(selection);
      }
   }

   @Override
   protected void dropInto(@NotNull CommitSelection6 selection) {
      if (selection.isSingle() && !selection.isEmpty()) {
         List<FsPath> paths = new ArrayList<>();
         Model state = selection.getState().getModel();
         // The model key takes precedence, so the node paths are used only when no model is
         // present.
         if (state != null) {
            paths.add(state.getKey());
         } else {
            paths.addAll(selection.getNodes().stream().map(node -> node.getPath()).collect(Collectors.toList()));
         }

         // The collected paths are grouped under the origin's path before the commits action runs.
         CommitsAction.runOnCommits(ChangedEvent.createAll(selection.getOrigin().getPath(), paths), this.output, this.graph);
      } else {
         super.dropInto(selection);
      }

   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent component) {
      return this.canDropOn((CommitSelection6)component);
   }

   @Override
   protected void execute(@NotNull Object object) {
      this.dropInto((CommitSelection6)object);
   }
}
