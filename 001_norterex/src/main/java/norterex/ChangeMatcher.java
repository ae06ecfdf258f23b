package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Entry predicate that also says whether matching entries need their file content.
 */
public interface ChangeMatcher extends EntryMatcher {

    /**
     * Matches an entry only when both matchers match it; file content is needed when either needs
     * it.
     */
    @NotNull
    static ChangeMatcher and(@NotNull final ChangeMatcher first, @NotNull final ChangeMatcher second) {
        return new ChangeMatcher() {
            @Override
            public boolean doesMatch(IndexStatus status, WorkTreeFileStatus index, WorkingTreeStatus workTree) {
                return first.doesMatch(status, index, workTree) && second.doesMatch(status, index, workTree);
            }

            @Override
            public boolean needsFileContent() {
                return first.needsFileContent() || second.needsFileContent();
            }
        };
    }

    boolean needsFileContent();
}
