/*
 * Copies each entry's canonical name, but a selected repository copies its own absolute path
 * instead.
 */
package norterex;

class CopyEntryRelativePathAction extends CopyEntryTextAction {
  CopyEntryRelativePathAction(LogWindowSelection selection) {
    super(selection);
  }

  @Override protected String buildText(TaskContext side) {
    return side.getCanonicalName();
  }

  @Override protected String buildText(RepositoryListEntry repositoryReference) {
    return PathUtils.getAbsolutePath(repositoryReference.getAbsolutePath());
  }

}
