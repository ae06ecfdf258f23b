package norterex;

class CopyTagNameAction extends CopyTextAction2 {
  CopyTagNameAction(TreeSelection2 selection) {
    super(selection);
  }

  @Override protected String buildText(ChangeSide changeSide) {
    // Copies the side's display name.
    return ChangeSide.displayName(changeSide);
  }

}
