package norterex;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * A merge request as listed, before the projects it refers to are fetched: startLine is the
 * target project id, endLine the source project id, payload the merge request's JSON.
 */
final class MergeRequestRef {
  final int startLine;
  final int endLine;
  @NotNull
  final JSONObject payload;

  /**
   * The payload is kept as the same object that was passed in.
   */
  MergeRequestRef(int startLine, int endLine, @NotNull JSONObject payload) {
    this.startLine = startLine;
    this.endLine = endLine;
    this.payload = payload;
  }
}
