/*
 * Callback that DirCacheParser calls once per index entry with its decoded fields, a zero-based
 * index and the entry count. Returning false stops the parse.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface EntryProcessor {
    boolean process(byte[] path, int size, @NotNull Sha1Digest commitId, boolean mightContainData, @NotNull ConflictStage slotType, boolean assumeValid, boolean skipWorktree, boolean intentToAdd, @NotNull GitFileMode objectKind, long ctimeNanos, long mtimeNanos, int index, int count) throws IOException, GitException;
}
