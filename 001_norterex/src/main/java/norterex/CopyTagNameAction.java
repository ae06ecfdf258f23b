package norterex;

class CopyTagNameAction extends CopyTextAction2 {
  CopyTagNameAction(CommitSelection6 selection) {
    super(selection);
  }

  @Override protected String buildText(TaskContext changeSide) {
    // Copies the side's display name.
    return TaskContext.getPathKey(changeSide);
  }

}
