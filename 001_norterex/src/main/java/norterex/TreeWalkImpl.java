/*
 * Walks a single tree depth first and passes each non-directory entry to a visitor. The action
 * runs first, then the root tree is read. Each directory entry is entered as soon as it is
 * reached, so its contents are visited before its later siblings. The walk ends when exitDirectory
 * brings the walker back to the root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class TreeWalkImpl implements TreeWalkable {
  private final ObjectReader reader;
  private final int initialCapacity;
  private final Sha1Digest treeId;
  private final VoidAction action;

  TreeWalkImpl(@NotNull Sha1Digest treeId, @NotNull ObjectReader reader, int initialCapacity, VoidAction action) {
    this.treeId = treeId;
    this.reader = reader;
    this.initialCapacity = initialCapacity;
    this.action = action;
  }

  @Override
  public void walk(@NotNull EntryVisitor visitor) throws GitException {
    this.action.run();
    TreeEntryWalker walker = new TreeEntryWalker(this.initialCapacity);
    RawObjectLoader loader = (RawObjectLoader) this.reader.read(this.treeId, ObjectType.tree);
    walker.enterDirectory(loader);

    // Runs until exitDirectory has popped every entered directory, which brings the walker back to
    // the root state it had before the first enterDirectory.
    while (!walker.isRoot()) {
      while (walker.hasNext()) {
        Sha1Digest id = walker.getObjectId();
        if (walker.isTree()) {
          // A directory entry must carry an id, and requireNotNull enforces that before the
          // subtree is read.
          Sha1Digest subtreeId = Assertions.requireNotNull(id);
          loader = (RawObjectLoader) this.reader.read(subtreeId, ObjectType.tree);
          walker.enterDirectory(loader);
        } else {
          // The id passed here may be null, as EntryVisitor allows.
          visitor.visit(walker.getPathBytes(), id, walker.getEntryType());
        }
      }

      walker.exitDirectory();
    }
  }
}
