/*
 * Turns one GitLab discussion JSON object into review comments. handle walks the discussion's
 * notes in order and asks createNote to build each one through the shared GitLabMergeRequestApi,
 * passing the sink along. The first note that yields a comment becomes the root handed to every
 * later note. createNote drops system, resolved and stale notes, builds a root comment for a note
 * without a position, and builds a file-anchored comment otherwise. The priority is fixed at
 * construction and reported through getPriority.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class DiscussionNoteHandler extends JsonHandler {
    final int priority;
    /**
     * Passed to every parseComment call; its repository options also supply the head commit that
     * each note position is checked against.
     */
    final BitBucketInlineComment mergeRequest;
    final Sha1Digest project;
    final List sink;
    final GitLabMergeRequestApi noteFactory;

    DiscussionNoteHandler(GitLabMergeRequestApi noteFactory, int priority, BitBucketInlineComment mergeRequest, Sha1Digest project, List sink) {
        this.noteFactory = noteFactory;
        this.priority = priority;
        this.mergeRequest = mergeRequest;
        this.project = project;
        this.sink = sink;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(final JSONObject input) {
        final String discussionId = JsonHttpClient.requireValue(input, "id", String.class);

        JSONArray notes = JsonHttpClient.requireValue(input, "notes", JSONArray.class);

        // Stays null until a note produces a comment, so skipped leading notes do not become the
        // root. For example, notes [system, A, B] give root A, and B is built with A as its root.
        BitBucketAbstractComment rootNote = null;

        // Unchecked cast: every element of the notes array is taken to be a JSON object.
        for (JSONObject note : (Iterable<JSONObject>)notes) {
            BitBucketAbstractComment comment = createNote(note, discussionId, rootNote);

            if (rootNote == null) {
                rootNote = comment;
            }
        }
    }

    @Nullable
    private BitBucketAbstractComment createNote(JSONObject input, @NotNull String discussionId, @Nullable BitBucketAbstractComment rootNote) {
        // Boolean.TRUE.equals treats a missing or null flag as false, so only an explicit true
        // skips the note.
        if (Boolean.TRUE.equals(JsonHttpClient.getValueAt(input, "system", Boolean.class))) {
            return null;
        }

        if (Boolean.TRUE.equals(JsonHttpClient.getValueAt(input, "resolved", Boolean.class))) {
            return null;
        }

        JSONObject position = JsonHttpClient.getValueAt(input, "position", JSONObject.class);

        // Without a position the note becomes a root comment, and that lambda uses neither
        // discussionId nor rootNote.
        if (position == null) {
            return (BitBucketAbstractComment)noteFactory.parseComment(
                    input,
                    mergeRequest,
                    (repository, id1, sequence, request, date, author, text) -> new BitBucketRootComment(
                            repository,
                            id1,
                            sequence,
                            project,
                            date,
                            author,
                            text,
                            request
                            ),
                    sink);
        }

        Sha1Digest mergeRequestHead = ObjectIds.parseId(JsonHttpClient.requireValue(position, "head_sha", String.class));

        // The note's head_sha must equal the value held in the repository options. The options are
        // cast to ValueHolder, so they must be one.
        if (!mergeRequestHead.equals(((ValueHolder) mergeRequest.getRepository().getOptions()).getValueOrThrow())) {
            return null; // Note is stale
        }

        // new_path wins; old_path is read, and required, only when new_path is missing or null.
        String path = JsonHttpClient.getValueAt(position, "new_path", String.class);

        if (path == null) {
            path = JsonHttpClient.requireValue(position, "old_path", String.class);
        }

        FsPath filePath = FsPath.fromPath(path);

        Long newLine = JsonHttpClient.getValueAt(position, "new_line", Long.class);
        Long oldLine = JsonHttpClient.getValueAt(position, "old_line", Long.class);

        if (newLine != null) {
            return (BitBucketAbstractComment)noteFactory.parseComment(
                    input,
                    mergeRequest,
                    (repository, id, sequence, request, date, author, text) -> new ProjectCommit(
                            repository,
                            id,
                            sequence,
                            discussionId,
                            project,
                            date,
                            author,
                            CommentAnchor.ofPreviousLine(
                                    filePath,
                                    (int)newLine.longValue(),
                                    false),
                            text,
                            request,
                            rootNote
                            ),
                    sink);

        } else if (oldLine != null) {
            return (BitBucketAbstractComment)noteFactory.parseComment(
                    input,
                    mergeRequest,
                    (repository, id, sequence, request, date, author, text) -> new ProjectCommit(
                            repository,
                            id,
                            sequence,
                            discussionId,
                            project,
                            date,
                            author,
                            CommentAnchor.ofPreviousLine(
                                    filePath,
                                    (int)oldLine.longValue(),
                                    true),
                            text,
                            request,
                            rootNote
                            ),
                    sink);

        } else {
            // Neither a new nor an old line is given: fall back to the first line

            return (BitBucketAbstractComment)noteFactory.parseComment(
                    input,
                    mergeRequest,
                    (repository, id1, sequence, request, date, author, text) -> new ProjectCommit(
                            repository,
                            id1,
                            sequence,
                            discussionId,
                            project,
                            date,
                            author,
                            CommentAnchor.ofPreviousLine(
                                    filePath,
                                    1,
                                    false),
                            text,
                            request,
                            rootNote
                            ),
                    sink);
        }
    }
}
