package norterex;

/**
 * Callback that SubtreeAddAction passes to dialog.show. It turns the finished dialog into a named
 * command run.
 */
class SubtreeAddDone extends OptionHandler2 {
   final SubtreeAddDialog dialog;
   final SubtreeAddAction action;

   SubtreeAddDone(SubtreeAddAction action, SubtreeAddDialog dialog) {
      this.action = action;
      this.dialog = dialog;
   }

   @Override
   protected void resetCache() {
      OperationName opName = new OperationName(SubtreeLabels.getAddSubtreeTitle());
      // The context uses the "subtree.add" output pattern, formatted with the repository's ref
      // format setting.
      opName.setContext(OutputPatterns.forRefs("subtree.add", this.action.repositorySettings.getRefFormat()));
      this.action.repositoryModel.getCommandContext().run(this.dialog.getOperation(), opName);
   }
}
