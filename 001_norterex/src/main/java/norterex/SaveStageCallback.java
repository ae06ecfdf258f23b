/*
 * Passes a stage-save request on as a SaveIndexTask run by the owning task's taskRunner, named
 * "Save Stage", with no success message and the shell scope as its callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SaveStageCallback implements SaveStageHandler {
   final IndexEditorOpenTask task;

   SaveStageCallback(IndexEditorOpenTask task) {
      this.task = task;
   }

   @Override
   public void saveStage(boolean staged, boolean unstaged, ShellScope shellScope, @NotNull IndexSaveCallback data) {
      this.task.taskRunner.execute(new SaveIndexTask(this.task.repository, staged, unstaged, data), (new OperationName("Save Stage")).setSuccessMessage(null).setCallback(shellScope));
   }


}
