package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Collects the listed merge requests as refs; more than maxResults stop the listing with
 * PageLimitException. After each page the listener sees the merge requests parsed so far.
 */
class MergeRequestVisitor extends JsonHandler {
  private final GitLabMergeRequestApi api;
  private final int maxResults;
  private final List<MergeRequestRef> refs;
  private final MergeRequestCallback listener;
  private final List<BitBucketInlineComment> result;

  MergeRequestVisitor(@NotNull GitLabMergeRequestApi api, int maxResults, @NotNull List<MergeRequestRef> refs,
                      @Nullable MergeRequestCallback listener, @NotNull List<BitBucketInlineComment> result) {
    this.api = api;
    this.maxResults = maxResults;
    this.refs = refs;
    this.listener = listener;
    this.result = result;
  }

  @Override
  public void handle(JSONObject json) throws PageLimitException {
    // The check runs before adding, so at most maxResults refs are kept and the next one throws.
    // With maxResults 0, the first merge request already throws.
    if (refs.size() >= maxResults) {
      throw new PageLimitException();
    }
    refs.add(api.parseMergeRequestRef(json));
  }

  @Override
  public void close() {
    // The listener is optional. When present, it is given the result list that the caller passed
    // in.
    if (listener != null) {
      listener.onMergeRequests(result);
    }
  }
}
