/*
 * The base class collects these per-entry texts, removes duplicates, sorts them and joins them
 * with newlines.
 */
package norterex;

class CopyEntryPathAction extends CopyEntryTextAction {
  CopyEntryPathAction(LogWindowSelection selection) {
    super(selection);
  }

  @Override protected String buildText(TaskContext changeSide) {
    // Copies the side's absolute path.
    return TaskContext.getPathKey(changeSide);
  }

}
