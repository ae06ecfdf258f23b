/*
 * Receives each entry from the Index parser and adds it to an IndexBuilder. Entries must come
 * strictly ordered by path, and several entries for one path must come in rising stage order. A
 * later stage of the same path is folded into a parent chain on the node stored for that path.
 * Parsed entries equal to an existing node keep that node, and stats counts only the nodes that
 * had to be created.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Feeds Index entries into an IndexBuilder, checking path order and folding the stages of one
 * path into a parent chain.
 */
class IndexParser implements EntryProcessor
{
  private final IndexBuilder builder;
  private final Path indexPath;
  private final Defaults monitor;
  /**
   * entryCount grows only when a node is created or replaced, not when an existing one is kept.
   */
  final IndexStats stats = new IndexStats();

  /**
   * Name, stage and node of the preceding entry, which the order checks and chain building need.
   * Everything is null before the first entry.
   */
  private byte[] previousName;
  private ConflictStage previousMode;
  private IndexEntryNode previousNode;

  public IndexParser(IndexBuilder builder, Path indexPath, Defaults monitor)
  {
    super();
    this.builder = builder;
    this.indexPath = indexPath;
    this.monitor = monitor;
  }

  @Override
  public boolean process(byte[] pathName, int stage, @NotNull Sha1Digest id, boolean valid, @NotNull ConflictStage mode, boolean assumeValid, boolean intentToAdd, boolean assumeUnchanged, @NotNull GitFileMode fileMode, long createdTime, long modifiedTimeNanos, int stat_size, int stat_dev) throws IOException, GitException
  {
    // A null array orders before any non-null one, so the first entry always gives a negative diff
    // and never reads previousMode.
    int diff = Arrays.compareUnsigned(previousName, pathName);

    if (diff > 0) {
      // entries must be sorted by path
      throw new LocalizedException("index-sort-order");
    }

    // Same path needs a strictly higher stage number; e.g. stage 1 then 2 passes, but 2 then 2, or
    // 3 then 1, is a duplicate.
    if (diff == 0 && previousMode.getNumber() >= mode.getNumber()) {
      // the same path again without an increasing stage
      throwDuplicateEntry(indexPath, pathName);
    }

    monitor.checkCancelled();
    previousName = pathName;
    previousMode = mode;

    // A repeated path extends the previous node's chain, a new path in a conflict stage starts a
    // chain, and a new merged path gets no parent.
    ParentSlots parent = diff == 0
      ? createParentChain(previousNode, id, mode, fileMode, stage, modifiedTimeNanos, createdTime)
      : mode != ConflictStage.FULLY_MERGED
        ? createParentChain(null, id, mode, fileMode, stage, modifiedTimeNanos, createdTime)
        : null;

    int fileNameLength = pathName.length;
    // tree entries are stored with a trailing '/'
    boolean isSubModule = fileMode == GitFileMode.TREE;
    // Only the builder's length drops the slash: "sub/" is added with length 3 while the array is
    // unchanged.
    if (isSubModule && fileNameLength > 0) {
      Assertions.assertTrue(pathName[fileNameLength - 1] == '/');
      fileNameLength--;
    }

    previousNode = (IndexEntryNode)builder.add(pathName, fileNameLength, (node, ww, createInfo) -> {
      IndexEntryNode old = (IndexEntryNode)node;
      // An existing node equal in every field is returned as is, so it can be shared with the
      // previous snapshot.
      if (old != null && old.matchesFields(stage, id, mode, assumeValid, intentToAdd, assumeUnchanged, fileMode, createdTime, modifiedTimeNanos, parent, isSubModule))
        return old;
      stats.entryCount++;
      // For a later stage, the node from the earlier stage must exist; it is copied with the
      // longer chain instead of adding a second node.
      if (diff == 0) {
        Assertions.requireNotNull(parent);
        return IndexEntryNode.withParent(Assertions.requireNotNull(old), parent);
      }
      return new IndexEntryNode(createInfo.fileName, createInfo.fileDigest, ww, stage, id, mode, assumeValid, intentToAdd, assumeUnchanged, fileMode, createdTime, modifiedTimeNanos, parent, isSubModule);
    });

    return true;
  }

  /**
   * When old has no chain yet, its own slot is built first from old.mode, old.entry and old.type.
   * That slot reuses this call's three long values, and the new slot is then linked on top.
   */
  private static ParentSlots createParentChain(@Nullable IndexEntryNode old, @NotNull Sha1Digest id, @NotNull ConflictStage mode, @NotNull GitFileMode fileMode, long stat_size, long stat_dev, long modifiedTimeNanos)
  {
    // Calculate the new parent-info
    ParentSlots parents;
    IndexEntryKey oldKey = new IndexEntryKey(id, fileMode, stat_size, stat_dev, modifiedTimeNanos);
    if (old == null)
      parents = ParentSlots.with(null, mode, oldKey);
    else {
      ParentSlots oldParent = old.parent;
      if (oldParent == null)
        oldParent = ParentSlots.with(null, old.mode, new IndexEntryKey(old.entry, old.type, stat_size, stat_dev, modifiedTimeNanos));
      parents = ParentSlots.with(oldParent, mode, oldKey);
    }
    return parents;
  }

  /**
   * Always throws: the message holds the name decoded as UTF-8 and the raw bytes in hex, so names
   * that differ only in encoding can be told apart.
   */
  private static void throwDuplicateEntry(Path indexPath, byte[] pathName) throws IOException, GitException
  {
    // The same file entry appears multiple times in the Index, e.g. with different encodings of its name.

    StringBuilder sb = new StringBuilder();
    sb.append("The Index file ").append(indexPath).append(" contains multiple entries for ").append("file '").append(new String(pathName, StandardCharsets.UTF_8)).append("'.");
    sb.append("\n\n");
    sb.append("Refer to the [https://docs.vendor.example/HowTos/How-to-fix-an-Index-which-contains-the-same-file-name-multiple-times-but-with-different-encodings.html NorteRex HowTos] for details on how to resolve this problem.");
    sb.append("\n\n");
    sb.append("Raw bytes: ").append(StringUtils.appendHexStream(new ByteArrayInputStream(pathName), new StringBuilder()));
    throw new GitException("The Index contains the same file twice, but with different encoding.", sb.toString());
  }
}
