/*
 * Builds and runs git fetch for a named remote, a URI or a single ref. Most entry points resolve
 * the remote's URL from configuration and wrap ref arguments as FetchRefName values. They then
 * call runFetch, which assembles options and may add a second, tags-only fetch. Each run goes
 * through runFetchCommand, which appends the remote name and ref names. Progress from each run is
 * parsed by a GitMessageHandler using FetchProgress phases.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteFetch extends PathCommand {
  /**
   * Provides the directory, file system and config used to resolve URLs and read tag options.
   */
  private final Repository6 repository;


  @Nullable
  public static RemoteLocation resolveRemoteUrl(Path repositoryDir, Textual remoteName, ConfigContext env) throws SourceException, RepositoryException {
    // If the remote is missing or has no fetch URL, the location is built from the remote name
    // itself.
    Remote remote = RemoteConfig.load(repositoryDir, env).findRemote(remoteName);

    ResourceUri url = remote != null ? remote.getFetchUrl() : null;
    return url != null ? RemoteLocation.fromRepository(url) : RemoteLocation.fromRemote(remoteName);
  }


  /**
   * Wraps each refspec as a remote ref and keeps its refspec text; null or empty input yields
   * an empty list.
   */
  public static List takeChunk(@Nullable List refNames) {
    return toNames(toRemoteRefs(refNames));
  }


  public RemoteFetch(@NotNull RepoPaths paths, @NotNull GitCommandRunner runner, @NotNull Repository6 repository) {
    super(paths, runner);
    this.repository = repository;
  }


  public void fetchRefspec(@NotNull Textual remoteName, @NotNull CommitRef3 refName, @NotNull TagMode tagMode, @NotNull OutputListener outputListener, @NotNull ProgressSink progressMonitor) throws GitException {


    CommitRef3 localRefName;
    CommitRef3 remoteRefName;
    // A branch is fetched into this remote's tracking ref. A ref that already names a remote is
    // fetched from its matching branch into itself. Any other ref maps to itself on both sides.
    if (refName.isBranch()) {
      localRefName = CommitRef3.remoteTrackingRef(remoteName, refName);
      remoteRefName = refName;
    } else if (refName.hasRemote()) {
      localRefName = refName;
      remoteRefName = CommitRef3.toBranchFromRef(refName);
    } else {
      localRefName = refName;
      remoteRefName = refName;
    }

    List refSpecs = Collections.singletonList(RefSpecMapping.of(remoteRefName.getFullName(), localRefName.getFullName(), false));


    // Calls fetchRemote with no pruning and no force. Depth 0 adds no depth option.
    fetchRemote(remoteName, refSpecs, false, tagMode, false, 0, outputListener, progressMonitor);
  }


  public void fetchRemote(@NotNull Textual remoteName, @Nullable List refNames, boolean prune, @NotNull TagMode tagMode, boolean force, int depth, @NotNull OutputListener outputListener, @NotNull ProgressSink progressMonitor) throws GitException {
    String name = remoteName.toText();
    RemoteLocation url = resolveRemoteUrl(repository.getDirectory(), remoteName, repository.getFileSystem());
    // A null location stops the fetch before any process starts.
    if (url == null) throw new GitException("Remote '" + name + "' has no valid URL");

    // The remote's tagopt setting is read so that runFetch can decide on a separate tags run when
    // pruning.
    String tagOptions = repository.getConfig().getValue("remote", name, "tagopt");
    runFetch(url, name, toRemoteRefs(refNames), prune, tagMode, force, depth, tagOptions, outputListener, progressMonitor);
  }


  public void fetchWithTags(@NotNull Textual remoteName, @NotNull List refNames, boolean force, int depth, @NotNull OutputListener outputListener, @NotNull ProgressSink progressMonitor) throws GitException {
    String name = remoteName.toText();
    RemoteLocation url = resolveRemoteUrl(repository.getDirectory(), remoteName, repository.getFileSystem());
    if (url == null) throw new GitException("Remote '" + name + "' has no valid URL");

    String tagOptions = repository.getConfig().getValue("remote", name, "tagopt");
    // Refs here are commit refs named by their full name. Tags use the default mode, without
    // pruning.
    runFetch(url, name, toLocalRefs(refNames), false, TagMode.DEFAULT, force, depth, tagOptions, outputListener, progressMonitor);
  }


  public void fetchUri(@NotNull ResourceUri uri, @Nullable List refNames, @NotNull TagMode tagMode, boolean force, int depth, @NotNull OutputListener outputListener, @NotNull ProgressSink progressMonitor) throws GitException {
    RemoteLocation url = RemoteLocation.fromRepository(uri);
    // No tagopt is read for a URI and pruning is off, so only TagMode.ALL triggers the separate
    // tags run.
    runFetch(url, uri.toString(), toRemoteRefs(refNames), false, tagMode, force, depth, null, outputListener, progressMonitor);
  }


  public void fetchBranch(@NotNull Textual remoteName, @NotNull OutputListener outputListener, @NotNull ProgressSink progressMonitor) throws GitException {
    String name = remoteName.toText();
    RemoteLocation location = resolveRemoteUrl(repository.getDirectory(), remoteName, repository.getFileSystem());
    CommandLine line = new CommandLine("fetch");
    line.add("--tags");
    line.add(name);
    // takeChunk on an empty list adds no arguments, so only --tags and the remote name are passed.
    line.addAll(takeChunk(new ArrayList()));

    GitMessageHandler progress = progressOf(outputListener, progressMonitor);
    createRunner(line).setOptions(location).execute(progress);
  }


  public void fetchUnshallow(@NotNull Textual remoteName, @NotNull OutputListener outputListener, @NotNull ProgressSink progressMonitor) throws GitException {


    String name = remoteName.toText();
    RemoteLocation url = resolveRemoteUrl(repository.getDirectory(), remoteName, repository.getFileSystem());
    CommandLine line = new CommandLine("fetch");
    // --unshallow fetches the full history missing from a shallow repository.
    line.add("--unshallow");
    line.add(name);

    GitMessageHandler progress = progressOf(outputListener, progressMonitor);
    createRunner(line).setOptions(url).execute(progress);
  }


  public void fetchDepth(@NotNull Textual remoteName, int depth, @NotNull OutputListener outputListener, @NotNull ProgressSink progressMonitor) throws GitException {


    String name = remoteName.toText();
    RemoteLocation url = resolveRemoteUrl(repository.getDirectory(), remoteName, repository.getFileSystem());
    CommandLine line = new CommandLine("fetch");
    // The depth is written as given; for example, depth 3 gives --depth=3.
    line.add("--depth=" + depth);
    line.add(name);

    GitMessageHandler progress = progressOf(outputListener, progressMonitor);
    createRunner(line).setOptions(url).execute(progress);
  }


  private void runFetch(@NotNull RemoteLocation url, @NotNull String remoteName, @Nullable List refNames, boolean prune, @NotNull TagMode tagMode, boolean force, int depth, @Nullable String tagOptions, @NotNull OutputListener outputListener, @NotNull ProgressSink progressMonitor) throws GitException {
    CommandLine line = new CommandLine("fetch");
    line.add("--progress");
    // Tags are fetched in a second run when all tags are wanted, or when pruning a remote configured with tagopt=--tags.
    boolean fetchTagsSeparately = tagMode == TagMode.ALL || tagMode != TagMode.NONE && prune && "--tags".equals(tagOptions);
    // For example, ALL with prune gives --prune --no-tags here and fetches tags in the second run.
    // DEFAULT with prune and tagopt --tags does the same. DEFAULT without prune fetches only once.
    if (prune) {
      line.add("--prune");
      if (fetchTagsSeparately) line.add("--no-tags");
    }

    // NONE adds --no-tags on its own, and with NONE the separate tags run never happens.
    if (tagMode == TagMode.NONE) line.add("--no-tags");
    // Zero or a negative depth adds no depth option.
    if (depth > 0) {
      line.add("--depth");
      line.add(Integer.toString(depth));
    }
    if (force) line.add("--force");

    // Submodule recursion is turned off only when the git version is at least 2.8.
    if (GitExecutable.isVersionAtLeast(getKey(), "2.8")) line.add("--recurse-submodules=no");

    // The main run reports into steps 0 to 9 of a 10-step range, and the tags run takes the last
    // step.
    GitMessageHandler progress = progressOf(outputListener, SubProgress.createRangeStarted(progressMonitor, 0L, 9L, 10L));

    runFetchCommand(line, remoteName, refNames, url, progress);

    if (fetchTagsSeparately) {

      CommandLine tagsLine = new CommandLine("fetch");
      tagsLine.add("--tags");
      // --force is added to the tags run only on git 2.20 or later, which lets existing local tags
      // be updated.
      if (GitExecutable.isVersionAtLeast(getKey(), "2.20")) tagsLine.add("--force");
      progress = progressOf(outputListener, SubProgress.createRangeStarted(progressMonitor, 9L, 10L, 10L));
      // The tags run reuses the same remote name and ref names as the main run.
      runFetchCommand(tagsLine, remoteName, refNames, url, progress);
    }
  }


  private void runFetchCommand(CommandLine command, String remoteName, @Nullable List refNames, RemoteLocation remoteUrl, @NotNull OutputListener outputListener) throws GitException {


    // The remote name is added before the ref names, because fetch takes the repository first and
    // then its refspecs.
    command.add(remoteName);
    command.addAll(toNames(refNames));
    createRunner(command).setOptions(remoteUrl).execute(outputListener);
  }

  private static List toNames(@Nullable List refNames) {
    // Null and empty input both give an empty, immutable list.
    if (refNames != null && !refNames.isEmpty()) {
      List names = new ArrayList();
      for (FetchRefName ref : (List<FetchRefName>) refNames) names.add(ref.getName());
      return names;
    }
    return Collections.emptyList();
  }

  @Nullable
  private static List toRemoteRefs(@Nullable List refSpecs) {
    // Null input is passed through as null. toNames later treats null and empty the same way.
    return refSpecs != null ? (List) refSpecs.stream().map(spec -> new RemoteRefName((RefSpecMapping) spec)).collect(Collectors.toList()) : null;
  }

  @Nullable
  private static List toLocalRefs(@Nullable List commitRefs) {
    return commitRefs != null ? (List) commitRefs.stream().map(ref -> new LocalRefName((CommitRef3) ref)).collect(Collectors.toList()) : null;
  }

  private static GitMessageHandler progressOf(OutputListener out, ProgressSink progressMonitor) {
    // Each call builds a fresh FetchProgress, so phase tracking starts over for every run.
    return new GitMessageHandler(out, new FetchProgress(progressMonitor));
  }
}
