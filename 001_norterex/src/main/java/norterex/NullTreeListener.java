/*
 * Listener whose callbacks do nothing; it backs DirTreeListener.DEFAULT.
 */
package norterex;

class NullTreeListener implements DirTreeListener {
  @Override
  public void onEvent(final DirTreeFileEntry fileEntry2) {}

  @Override
  public void onRefNode(final FsPath ref, final DirEntry dirEntry) {}
}
