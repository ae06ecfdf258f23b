package norterex;

class CopyTagNameAction extends CopyTextAction2 {
  CopyTagNameAction(TreeSelection2 selection) {
    super(selection);
  }

  @Override protected String buildText(TaskContext changeSide) {
    // Copies the side's display name.
    return TaskContext.displayName(changeSide);
  }

}
