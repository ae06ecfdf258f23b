/*
 * Wizard that first asks for a repository through CloneController and then shows a SubtreeAddPanel
 * with that repository's refs. Results come back through the RepositoryCallback methods, which
 * switch to the display thread, store the remote and show the panel page. onFinish asks the panel
 * for the operation, and getOperation hands it out.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SubtreeAddDialog extends Wizard implements RepositoryCallback {
   private final TaskContext subtree;
   @NotNull
   private final RemoteNameChooser workTree;
   private final CloneController subtreeSpec;
   @NotNull
   private final BranchAccess blameSource;
   @NotNull
   private final Preferences gitEnvironment;
   private SubtreeAddPanel addTask;
   private ResourceUri currentRemote;
   private SingleRepositoryOperation operation;

   public SubtreeAddDialog(
      @NotNull TaskContext subtree,
      @NotNull RemoteNameChooser workTree,
      @NotNull CloneController subtreeSpec,
      @NotNull BranchAccess blameSource,
      @NotNull Preferences gitEnvironment,
      @NotNull ShellScope mc
   ) {
      super(268437616, "sgSubtreeAdd", mc);
      this.subtree = subtree;
      this.workTree = workTree;
      this.subtreeSpec = subtreeSpec;
      this.blameSource = blameSource;
      this.gitEnvironment = gitEnvironment;
      this.setTitle(SubtreeLabels.getAddSubtreeTitle());
   }

   @Override
   protected void prepareAndShow() {
      // The callbacks below use addTask. They therefore rely on this method assigning the panel
      // before a repository result arrives.
      this.subtreeSpec.cloneWithJob("Specify the repository to clone as subtree.", this);
      this.addTask = new SubtreeAddPanel(this.subtree, this.workTree, this, this.blameSource, this.gitEnvironment);
   }

   @Override
   public void onRepositoryInfo(@NotNull ResourceUri url, @NotNull RemoteRefListing refs) {
      // syncExec runs the update on the display thread and waits for it, so the panel is filled
      // before this callback returns.
      DisplayManager.syncExec(
         () -> {
            this.currentRemote = url;
            // Passes the remote's ref names and the ref that HEAD points to, so the panel can use
            // it as the default.
            this.addTask.setRemote(url, refs.getRefNames(), refs.getSymrefs().get(CommitRef3.HEAD));
            this.showPage(this.addTask);
         }, this.getShell()
      );
   }

   @Override
   public void onRepositoryList(@NotNull Path path, @NotNull List remotes) {
      DisplayManager.syncExec(
         () -> {
            this.currentRemote = ResourceUri.fromPath(path);
            // A local path listing has no HEAD information here, so null is passed as the default
            // ref.
            this.addTask.setRemote(this.currentRemote, remotes, null);
            this.showPage(this.addTask);
         }, this.getShell()
      );
   }

   @Override
   protected void onFinish() {
      this.operation = this.addTask.createOperation();
   }

   @NotNull
   public SingleRepositoryOperation getOperation() {
      SingleRepositoryOperation operation = this.operation;
      return operation;
   }
}
