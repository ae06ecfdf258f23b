/*
 * Holds an optional resource URI, an optional repository and a raw attribute map for one pull
 * request; the constructor's extra parameter fills the repository field.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PullRequestMetadata {
  @Nullable
  final ResourceUri uri;
  @Nullable
  final GitHubRepository repository;
  @NotNull
  final Map attributes;

  public PullRequestMetadata(@Nullable ResourceUri uri, @Nullable GitHubRepository extra, @NotNull Map attributes) {
    this.uri = uri;
    this.repository = extra;
    this.attributes = attributes;
  }


}
