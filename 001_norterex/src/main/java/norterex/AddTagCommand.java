/*
 * Creates a tag in one repository and, when a push remote was supplied, pushes only that tag to
 * it. The fields hold the choices made in the Add Tag dialog; runOnRepository creates the tag
 * first and pushes second, both through the same RepositoryClient.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddTagCommand extends SingleRepositoryOperation {
   private final String tagName;
   private final NamedRef2 target;
   private final boolean overwriteExisting;
   private final String tagMessage;
   private final Remote pushRemote;
   /**
    * Passed through unchanged; AddTagDispatcher supplies either Boolean.TRUE or null.
    */
   private final Boolean signTag;

   public AddTagCommand(@NotNull RepoPaths repository, @NotNull String tagName, @Nullable NamedRef2 target, boolean overwriteExisting, @Nullable String tagMessage, @Nullable Remote pushRemote, @Nullable Boolean signTag) {
      super(repository);
      if (repository == null) {
         nullArgument(0);
      }

      if (tagName == null) {
         nullArgument(1);
      }

      this.tagName = tagName;
      this.target = target;
      this.overwriteExisting = overwriteExisting;
      this.tagMessage = tagMessage;
      this.pushRemote = pushRemote;
      this.signTag = signTag;
   }

   @Override
   @Nullable
   protected EdtTask runOnRepository(@NotNull TaskContext scope, @NotNull RepositoryClient client, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener info, @NotNull ProgressSink progressMon, @NotNull Flag secret) throws GitException {
      if (scope == null) {
         nullArgument(2);
      }

      if (client == null) {
         nullArgument(3);
      }

      if (context == null) {
         nullArgument(4);
      }

      if (info == null) {
         nullArgument(5);
      }

      if (progressMon == null) {
         nullArgument(6);
      }

      if (secret == null) {
         nullArgument(7);
      }

      LOG.info("Add Tag " + this.tagName + " (overwriteExistingTag=" + this.overwriteExisting + ", sign=" + this.signTag + ", message='" + this.tagMessage + "')");
      OutputListener progressSink = context.getMonitor();
      // A GitException here ends the method before any push is attempted.
      client.createTagCreateCommand().createTag(this.tagName, this.target, this.overwriteExisting, this.signTag, this.tagMessage, progressSink);
      // Without a remote nothing more is done, and this method sends no change notification.
      if (this.pushRemote == null) {
         return null;
      }
      else {
         // The ref map holds just the new tag's ref, added unresolved, so no other refs are
         // pushed.
         PushRefMapBuilder builder = new PushRefMapBuilder();
         builder.addUnresolved(CommitRef3.tagRef(this.tagName));
         PushOperation pushOp = new PushOperation(this.pushRemote, builder.build(false), false);
         // The caller's progress monitor is not passed to the push; ProgressSink.NONE is used
         // instead.
         pushOp.execute(client, context, ProgressSink.NONE, secret);
         // Reached only after the push returns without an exception.
         info.notifyChanged(scope, ChangeType.EMPTY, false);
         return null;
      }
   }

   /**
    * Codes 0 and 1 are the constructor's parameters; codes 2 to 7 map to runOnRepository's six
    * parameters at positions 0 to 5, so code 4 (context) gives Argument 2.
    */
   private static void nullArgument(int n) {
      Object[] args = new Object[1];
      switch(n) {
         case 1:
         case 3:
            args[0] = "1";
            break;
         case 2:
         default:
            args[0] = "0";
            break;
         case 4:
            args[0] = "2";
            break;
         case 5:
            args[0] = "3";
            break;
         case 6:
            args[0] = "4";
            break;
         case 7:
            args[0] = "5";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
