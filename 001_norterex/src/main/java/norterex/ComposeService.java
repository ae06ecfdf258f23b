/*
 * Declares a service that builds a RefGraph from a head, its refs and a BlameBuilder, fills a
 * builder over a lo to hi range, creates blame requests and takes status text.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface ComposeService {

   RefGraph compose(NodeCache nodeCache, Sha1Digest head, Map<Sha1Digest, CommitRef3> refs, BlameBuilder builder, int totalLength, int maxChunkSize, @NotNull FileSession session) throws CancelledException4, GitException;

   void compose(BlameBuilder builder, RefGraph graph, int lo, int hi) throws CancelledException4;

   @NotNull BlameRequest createRequest(FileContent fileContent) throws GitException;

   void setStatus(String message);
}
