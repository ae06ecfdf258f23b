package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectLoader;

/**
 * Content index of one blob for scoring how similar two files are, built on JGit's SimilarityIndex.
 * Content is added first, then finish builds the index.
 */
class SimilarityIndex {
    private byte[] content;
    private org.eclipse.jgit.diff.SimilarityIndex index;

    void add(BlobContent blob) throws GitException, ContentUnavailableException {
        if (blob == null) {
            throw new ContentUnavailableException("Blob not found.");
        }
        byte[] data = blob.getBytes();
        if (data == null) {
            // not held in memory, so it is streamed
            data = (byte[]) blob.read(ContentStreamSource::readBytes);
        }
        if (data == null) {
            throw new ContentUnavailableException("Blob content not available.");
        }
        content = data;
    }

    void finish() throws IOException, ContentUnavailableException {
        try {
            index = org.eclipse.jgit.diff.SimilarityIndex.create(new ObjectLoader.SmallObject(Constants.OBJ_BLOB, content));
        } catch (org.eclipse.jgit.diff.SimilarityIndex.TableFullException e) {
            throw new ContentUnavailableException(e);
        }
        content = null;
    }

    /**
     * Scores the similarity to another finished index, from 0 up to maxScore.
     */
    int score(SimilarityIndex dst, int maxScore) {
        return index.score(dst.index, maxScore);
    }
}
