/*
 * Replaces the repository's debug tags. execute first queues a command that deletes each tag whose
 * name, without remote, begins with "norterex-debug-". It then queues a DebugTagCreator for the
 * details target on the same CommandContext.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ActionOwner extends Action {
  private final LogWindowSelection selection;
  private final ActionContext2 context;

  public ActionOwner(@NotNull LogWindowSelection selection, @NotNull ActionContext2 context) {
    this.selection = selection;
    this.context = context;

    setState(ActionState.off);
  }

  @Override protected void execute() {
    RepositoryInfo repository = selection.getRepository(false);
  Assertions.requireNotNull(selection.getDetailsTarget(false));
    final NamedRef2 headRef = selection.getDetailsTarget(true);

    CommandContext taskCallback = context.getCommandContext();
    taskCallback.execute(
        (env, stack, header, elem) -> {
          try (RepositoryClient close = env.createClientEnvironment(repository)) {
            // The repository client is opened per command, and try-with-resources closes it after
            // the loop, also when a delete throws.
            for (CommitRef3 ref : (List<CommitRef3>) RefList.getTags(close.openRepository())) {
              String name = ref.getNameWithoutRemote();
              if (name.startsWith("norterex-debug-")) {
                close.createRefCommand().deleteRef(ref, OutputListener.ECHO);
              }
            }
          }
      return null;
    }
    );

    // A one-element array gives the creator a counter starting at 1 that it can update after this
    // method returns.
    int[] identifier = new int[]{1};

    taskCallback.execute(new DebugTagCreator(this, repository, identifier, headRef, taskCallback), new OperationName("Debug Create Tags"));
  }

}
