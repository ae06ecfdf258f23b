/*
 * Holds GitHub login state plus two maps, entries and extras, which callers change only by
 * building a new instance. host is final, while loggedIn, credentials, tokenInfo and verified are
 * public and can be reassigned in place. copyWith replaces the scalar fields and shares the maps.
 * modify copies both maps, lets a callback edit the copies and returns a new state, leaving this
 * one untouched.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubState {
   private final Map entries;
   private final Map extras;
   @Nullable
   public final String host;
   public boolean loggedIn;
   @Nullable
   public AuthorName credentials;
   @Nullable
   public GitHubRepositoryInfo tokenInfo;
   public boolean verified;

   public static GitHubState empty() {
      return new GitHubState((String)null, false, (AuthorName)null, (GitHubRepositoryInfo)null, false, new HashMap(), new HashMap());
   }

   private GitHubState(@Nullable String host, boolean loggedIn, @Nullable AuthorName credentials, @Nullable GitHubRepositoryInfo tokenInfo, boolean verified, @NotNull Map entries, @NotNull Map extras) {
      this.host = host;
      this.loggedIn = loggedIn;
      this.credentials = credentials;
      this.tokenInfo = tokenInfo;
      this.verified = verified;
      // The wrappers reject put and remove, so the maps change only through modify.
      this.entries = Collections.unmodifiableMap(entries);
      this.extras = Collections.unmodifiableMap(extras);
   }

   public GitHubState copyWith(@Nullable String host, boolean loggedIn, @Nullable AuthorName credentials, @Nullable GitHubRepositoryInfo tokenInfo, boolean verified) {
      return new GitHubState(host, loggedIn, credentials, tokenInfo, verified, this.entries, this.extras);
   }

   @NotNull
   public Stream valueStream() {
      return this.entries.values().stream();
   }

   /**
    * The consumer receives the entries copy first and the extras copy second.
    */
   public GitHubState modify(BiConsumer consumer) {
      HashMap ne = new HashMap(this.entries);
      HashMap ex = new HashMap(this.extras);
      consumer.accept(ne, ex);
      return new GitHubState(this.host, this.loggedIn, this.credentials, this.tokenInfo, this.verified, ne, ex);
   }
}
