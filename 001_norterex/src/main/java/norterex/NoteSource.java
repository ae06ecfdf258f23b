package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Supplies the base commit of a GitLab merge request, read from the server's diff_refs only when
 * it is asked for.
 */
final class NoteSource implements CredentialSupplier {
  private final CommitSequenceKey mergeRequestId;
  private final NoteFactoryProvider provider;

  NoteSource(@NotNull CommitSequenceKey mergeRequestId, @NotNull NoteFactoryProvider provider) {
    this.mergeRequestId = mergeRequestId;
    this.provider = provider;
  }

  @NotNull
  @Override
  public Sha1Digest loadCredentials() throws GitException {
    GitLabProjectId repository = (GitLabProjectId)mergeRequestId.getCommit();
    GitLabClient client = provider.createNoteFactory(repository).getClient();
    JSONObject mergeRequest = client.get("projects/" + repository.toEscapedPath().toRelativeString() +
                                         "/merge_requests/" + mergeRequestId.getSequence(), JSONObject.class);
    return ObjectIds.parseId(JsonHttpClient.requireValue(mergeRequest, "diff_refs/base_sha", String.class));
  }

  @Override
  public int hashCode() {
    return mergeRequestId.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Equal for the same merge request, so refreshed snapshots of it stay equal.
    return obj != null && obj.getClass() == NoteSource.class && Objects.equals(mergeRequestId, ((NoteSource)obj).mergeRequestId);
  }
}
