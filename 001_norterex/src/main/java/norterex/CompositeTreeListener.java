/*
 * Passes each DirTreeListener callback to two listeners, always first then second. An exception
 * from the first stops the second from seeing that call.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CompositeTreeListener implements DirTreeListener {
  final DirTreeListener first;
  final DirTreeListener second;

  CompositeTreeListener(final DirTreeListener first, final DirTreeListener second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public void onEvent(final DirTreeFileEntry event) {
    this.first.onEvent(event);
    this.second.onEvent(event);
  }

  @Override
  public void onRefNode(final FsPath ref, @Nullable final DirEntry dirEntry) {
    this.first.onRefNode(ref, dirEntry);
    this.second.onRefNode(ref, dirEntry);
  }
}
