/*
 * Adds a subtree to a repository. It makes sure the remote exists, fetches the prefix from it, and
 * adds the fetched commit as a subtree. It can also point a local branch at that commit with
 * tracking. The returned task then shows a success dialog on the display thread listing where
 * subtree commands are now available.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubtreeAddOperation extends SingleRepositoryOperation {
   private final TaskContext subtree;
   @NotNull
   private final RefName remote;
   @NotNull
   private final CommitRef3 prefix;
   private final ResourceUri remoteLocation;
   private final boolean fetchAfter;
   @Nullable
   private final CommitRef3 branchRef;

   public SubtreeAddOperation(
      @NotNull TaskContext subtree,
      @NotNull ResourceUri remoteLocation,
      @NotNull RefName remote,
      @NotNull CommitRef3 prefix,
      boolean fetchAfter,
      @Nullable CommitRef3 branchRef
   ) {
      super(subtree.getLocation());
      this.subtree = subtree;
      this.remote = remote;
      this.prefix = prefix;
      this.remoteLocation = remoteLocation;
      this.fetchAfter = fetchAfter;
      this.branchRef = branchRef;
   }

   @Override
   protected EdtTask runOnRepository(
      @NotNull TaskContext task,
      @NotNull RepositoryClient client,
      @NotNull CommandOutputSink out,
      @NotNull RepositoryChangeListener changeListener,
      @NotNull ProgressSink pl,
      @NotNull Flag stop
   ) throws GitException {
      OutputListener monitor = out.getMonitor();
      Repository6 repository = client.openRepository();
      RemoteConfig config = RemoteConfig.load(repository);
      // An unknown remote is created from remoteLocation. Without a location the operation stops
      // with a GitException naming the remote.
      if (config.findRemote(this.remote) == null) {
         if (this.remoteLocation == null) {
            throw new GitException("Unknown remote '" + this.remote + "'");
         }

         client.createRemoteCommand().add(this.remote.toText(), this.remoteLocation, monitor);
      }

      // Fetches only the prefix ref from the remote. The resolved remote-tracking ref for remote
      // and prefix then supplies the commit id used by every later step.
      client.createRemoteFetch().fetchRefspec(this.remote, this.prefix, TagMode.DEFAULT, monitor, pl);
      CommitRef3 pulledRef = CommitRef3.remoteTrackingRef(this.remote, this.prefix);
      Sha1Digest pulledId = repository.requireCommit(pulledRef);
      SubtreeCommand wktCmd = client.createSubtreeCommand();
      wktCmd.addSubtree(this.subtree.getRefName(), pulledId, this.fetchAfter, monitor);
      // With a branch ref, the branch is set to the fetched commit and configured to track the
      // remote-tracking ref. Without one, no branch is touched.
      if (this.branchRef != null) {
         client.createRefCommand().updateRef(this.branchRef, pulledId, null, monitor);
         RemoteConfig.configureTracking(this.branchRef, pulledRef, monitor, client);
      }

      // The dialog is built later on the display thread with asyncExec, using the scope supplied
      // when the returned task runs.
      return scope -> DisplayManager.asyncExec(
            () -> {
               StringBuilder msg = new StringBuilder();
               msg.append("Subtree operations are now available in *Branches* and *Graph* view, for ");
               if (this.branchRef != null) {
                  msg.append("*");
                  // Each slash gets a backslash before the name is wrapped in asterisks. For
                  // example, feature/x becomes *feature\/x* in the message.
                  msg.append(this.branchRef.getNameWithoutRemote().replace("/", "\\/"));
                  msg.append("* and ");
               }

               msg.append("refs belonging to the *");
               msg.append(this.remote.toText());
               msg.append("* remote.");
               MessageDialog2 dlg = MessageDialog2.info(
                  "sgSubtreeAddSuccess",
                  SubtreeLabels.getAddSubtreeTitle(),
                  "Subtree '" + this.subtree.getRefNameText() + "' has been successfully added.",
                  msg.toString(),
                  false,
                  scope
               );
               dlg.setActionHandlers(new DialogOptions(false, true, true), StateStore.INSTANCE);
               dlg.setCallback(OptionHandler.NO_OP);
            }
         );
   }
}
