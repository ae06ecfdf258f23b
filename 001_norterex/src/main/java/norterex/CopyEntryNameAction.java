/*
 * Copies each selected entry's ref name text, de-duplicated, sorted and one per line.
 */
package norterex;

class CopyEntryNameAction extends CopyEntryTextAction {
  CopyEntryNameAction(LogWindowSelection selection) {
    super(selection);
  }

  @Override protected String buildText(TaskContext changeSide) {
    return changeSide.getRefNameText();
  }

}
