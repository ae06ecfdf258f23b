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

   public static RepoTreeNode create(LogWindowSelection selection, ActionContext2 context, ActionOptions options, ContentMerger output) {
      // The context serves both as the commits action's context and as the graph passed to the
      // private constructor.
      OpenSelectedFilesAction commits = new OpenSelectedFilesAction(output, context, options);
      return new BranchChangeAction(selection, commits, context, output);
   }

   private BranchChangeAction(LogWindowSelection selection, OpenSelectedFilesAction commits, ActionContext3 graph, ContentMerger output) {
      super(commits, selection, false);
      this.graph = graph;
      this.output = output;
      this.init();
   }

   @Override
   protected boolean canDropOn(@NotNull LogWindowSelection selection) {
      // Only the files of a single repository are handled here; anything else uses the base
      // behaviour. Opening them needs a working tree, which a bare repository lacks.
      if (selection.isFiles() && selection.hasNode(false)) {
         if (!selection.hasNode(true)) {
            return false;
         } else {
            Model state = selection.getFileState().getSingleEntry();
            // A single file entry is enough by itself; otherwise at least one selected node is
            // required.
            return state != null ? true : selection.getNodeList().size() >= 1;
         }
      } else {
         return super.canDropOn(selection);
      }
   }

   @Override
   protected void dropInto(@NotNull LogWindowSelection selection) {
      if (selection.isFiles() && selection.hasNode(true)) {
         List<FsPath> paths = new ArrayList<>();
         Model state = selection.getFileState().getSingleEntry();
         // The model key takes precedence, so the node paths are used only when no model is
         // present.
         if (state != null) {
            paths.add(state.getKey());
         } else {
            paths.addAll(((List<ChangeStatusInfo>) selection.getNodeList()).stream().map(node -> node.getRef()).collect(Collectors.toList()));
         }

         // The collected paths are grouped under the repository's root before the commits action
         // runs.
         OpenSelectedFilesAction.runOnCommits(ChangedEvent.createAll(selection.getRepository(true).getRootPath(), paths), this.output, this.graph);
      } else {
         super.dropInto(selection);
      }

   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent component) {
      return this.canDropOn((LogWindowSelection)component);
   }

   @Override
   protected void execute(@NotNull Object object) {
      this.dropInto((LogWindowSelection)object);
   }
}
