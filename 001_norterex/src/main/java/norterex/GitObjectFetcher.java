/*
 * Fetches missing Git objects on demand from the repository's promisor remotes by running Git's
 * fetch command. Each TreeChecker entry point first makes sure the Git version can handle partial
 * clones. It then drops the digests already stored locally and tries each promisor remote in turn
 * until none is missing. The result is true only when every requested object is present
 * afterwards.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitObjectFetcher implements TreeChecker
{
  private static final Logger2 log = Log.getLogger("norterex.executable.objectFetcher");

  private final GitExecutable gitExecutable;
  @NotNull private final Path gitDir;

  /**
   * Cached result of the version check: null until the first call of ensurePartialCloneSupported,
   * after which the executable is never asked again.
   */
  private Boolean partialCloneSupported;

  public GitObjectFetcher(
    @NotNull GitExecutable gitExecutable,
    @NotNull Path gitDir)
  {
    this.gitExecutable = gitExecutable;
    this.gitDir = gitDir;
  }

  @Override
  public boolean matches(@NotNull Set<Sha1Digest> entries, @NotNull GitRepository repository) throws GitException
  {
    if (!ensurePartialCloneSupported(repository))
      return false;
    // No filter is passed, so fetch uses its default; the last argument only labels log messages.
    return fetchObjects(entries, null, repository, "blobs");
  }

  @Override
  public boolean matchesWithFlag(@NotNull Set<Sha1Digest> entries, boolean noBlobs, @NotNull GitRepository repository)
    throws GitException
  {
    if (!ensurePartialCloneSupported(repository))
      return false;
    return fetchObjects(entries,  // ="--filter=blob:none" or ="--filter=tree:0"
      noBlobs ? "blob:none" : "tree:0", repository, "trees");
  }

  @Override
  public boolean matchesAny(@NotNull Set<Sha1Digest> entries, @NotNull GitRepository repository) throws GitException
  {
    if (!ensurePartialCloneSupported(repository))
      return false;
    // Same fetch as matches, differing only in the log label.
    return fetchObjects(entries, null, repository, "any");
  }

  @Override
  public String toString()
  {
    return "executable";
  }

  /**
   * Returns false when the Git version is too old, so callers report "not matched" without
   * fetching. Throws instead if the repository itself is a partial clone, since its missing
   * objects could then never be fetched.
   */
  private boolean ensurePartialCloneSupported(@NotNull GitRepository repository) throws GitException
  {
    if (partialCloneSupported == null) {
      partialCloneSupported = gitExecutable.isVersion2_29OrNewer();
    }

    if (!partialCloneSupported && repository.hasPartialClone()) {
      throw new GitException(
        "Partial clones not supported by your Git version",
        "Your repository has a 'promisor'-remote configured what indicates that it has been cloned with partial clone support, however your current Git executable is " +
          "of version " + gitExecutable.getVersion() + " for which partial clones are not yet supported.");
    }

    return partialCloneSupported;
  }

  private boolean fetchObjects(
    @NotNull Set<Sha1Digest> entries,
    @Nullable String filterSpec,
    @NotNull GitRepository repository,
    @NotNull String debugTypeName) throws SourceException, RepositoryException
  {
    // Sorted so the log lines and the ids written to stdin come in a stable order; the copy is
    // also the list that removeFetched shrinks.
    List<Sha1Digest> toFetch = CollectionUtils.sortedCopy(entries, HexIdComparator.INSTANCE);
    // An empty input set, or one whose objects are all present, returns true without starting Git.
    if (removeFetched(toFetch, repository))
      return true;

    WritableConfig config = repository.getConfig();
    // Remotes are tried in natural name order; a remote without promisor=true or without a url is
    // skipped.
    List<String> remotes = CollectionUtils.sortedNaturalCopy(config.getSubsectionNames("remote"));
    for (String remote : remotes) {
      if (!config.getBoolean("remote", remote, "promisor", false))
        continue;

      String url = config.getValue("remote", remote, "url");
      if (url == null)
        continue;

      // The noop negotiation algorithm keeps fetch from advertising local commits, so only the
      // listed ids are requested.
      List<String> extraConfig = Collections.singletonList("fetch.negotiationAlgorithm=noop");

      CommandLine cmd = new CommandLine("fetch");
      // disable automatic garbage collection
      cmd.create("-c", "gc.auto=0");
      cmd.add(remote);
      cmd.add("--no-write-fetch-head"); // do not update FETCH_HEAD
      cmd.add("--no-tags"); // do not fetch tags
      if (filterSpec != null)
        cmd.add("--filter=" + filterSpec);
      cmd.add("--stdin");
      if (log.isDebugEnabled())
        cmd.add("--progress");

      // One hex id per line, e.g. two ids become "id1\nid2\n", read by fetch through --stdin.
      StringBuilder idsToFetch = new StringBuilder();
      for (Sha1Digest id : toFetch)
        idsToFetch.append(id.toHexString()).append("\n");

      // summarize keeps this line short.
      log.info("Fetching " + toFetch.size() + " " + debugTypeName + " from '" + remote + "' (filterSpec=" + filterSpec + "): " + summarize(toFetch));

      // the object ids are passed to the fetch command via stdin
      try {
        ProcessStreams streams = new ProcessStreams(OutputListener.ECHO);
        ByteArrayInputStream stdin = new ByteArrayInputStream(idsToFetch.toString().getBytes(StandardCharsets.UTF_8));
        gitExecutable.execute(cmd, gitDir, null, streams.getStdout(), streams.getStdout(), stdin, RemoteLocation.fromUrl(url), null, OutputListener.SILENT, extraConfig, false);
      }
      catch (GitException e) {
        log.error(e.getMessage());
      }

      // Reopening makes the freshly fetched objects visible to hasObjectOfType; without it
      // removeFetched would still count them as missing.
      repository.reopen();
      if (removeFetched(toFetch, repository))
        return true;
    }

    // Reached when no remote could supply everything, including when no promisor remote exists.
    // The warning reports how many ids are still missing.
    repository.reopen();
    log.warn("Not all requested '" + debugTypeName + "'-objects could be fetched, " + toFetch.size() + " remaining: for example: " + summarize(toFetch));
    return false;
  }

  /**
   * Prunes toFetch in place and returns true once it is empty, so the list always holds just the
   * objects still missing.
   */
  private static boolean removeFetched(@NotNull List<Sha1Digest> toFetch, @NotNull GitRepository repository) throws RepositoryException
  {
    // removes all objects which are already available in the repository
    for (Iterator<Sha1Digest> it = toFetch.iterator(); it.hasNext(); ) {
      Sha1Digest next = it.next();
      if (repository.hasObjectOfType(next, null))
        it.remove();
    }
    if (toFetch.isEmpty())
      return true;

    return false;
  }

  /**
   * Lists at most three ids; e.g. five ids give "[a, b, c] and 2 others", while three or fewer
   * print the whole list.
   */
  @NotNull
  private static String summarize(List<Sha1Digest> unresolved)
  {
    String msg;
    int maxItemsToShow = 3;
    if (unresolved.size() > maxItemsToShow)
      msg = unresolved.subList(0, maxItemsToShow) + " and " + (unresolved.size() - maxItemsToShow) + " others";
    else
      msg = unresolved.toString();
    return msg;
  }
}
