package norterex;

class CopyBranchNameAction2 extends CopyTextAction2 {
  CopyBranchNameAction2(CommitSelection6 selection) {
    super(selection);
  }

  @Override protected String buildText(TaskContext changeSide) {
    // Copies the side's own name.
    return changeSide.getRefNameText();
  }

}
