/*
 * Adds a remote to a repository and pushes to it. pushWithDialog, pushNow, pushWithCallback and
 * doPush each check that they run on the SWT thread. They find a suggested upstream and show an
 * AddRemoteDialog prefilled with it. The dialog's PushTargetCallback hands the entered values to
 * addRemoteAndPush, which stores them and submits a SetRemoteTask. The cache holds one entry,
 * keyed by the name of the repository root's folder, so a suggestion is reused only for a root
 * with the same folder name. When nothing is cached, pushWithDialog first resolves a suggestion in
 * the background through UpstreamUrlResolver.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushTargetService {
  static final Logger2 LOG = Log.getLogger("remote.add");
  /**
   * Holds either null or a Pair of (root folder name, Pair of (url, remote name)).
   * addRemoteAndPush writes it, and getCachedUpstream clears it when the folder name does not
   * match.
   */
  final ObjectHolder cache;
  private final ActionContext3 repository;
  final ActionOptions settings;

  public PushTargetService(@NotNull ActionContext3 context, @NotNull ActionOptions options) {
    this(new ObjectHolder(), context, options);
  }

  public PushTargetService(@NotNull ObjectHolder cache, @NotNull ActionContext3 repository, @NotNull ActionOptions settings) {
    this.cache = cache;
    this.repository = repository;
    this.settings = settings;
  }

  public void pushWithDialog(@NotNull RepositoryInfo repo, @NotNull HostingProviders hostingProviders) {
    DisplayManager.checkSwtThread();
    Pair upstream = this.getCachedUpstream(repo);
    if (upstream != null) {
      this.doPush(repo, (EdtTask)null, upstream);
    } else {
      // With no cached suggestion the resolver is submitted as a command; the EdtTask it returns
      // calls doPush with whatever it found, which may be null.
      this.repository.getCommandContext().submit(new UpstreamUrlResolver(this, repo, hostingProviders));
    }

  }

  public void pushNow(@NotNull RepositoryInfo repo) {
    DisplayManager.checkSwtThread();
    this.pushWithCallback(repo, (EdtTask)null);
  }

  public void pushWithCallback(@NotNull RepositoryInfo repo, @Nullable EdtTask callback) {
    DisplayManager.checkSwtThread();
    Pair upstream = this.getCachedUpstream(repo);
    // Unlike pushWithDialog, no lookup runs here: a cache miss opens the dialog with a null
    // upstream.
    this.doPush(repo, callback, upstream);
  }

  final void doPush(@NotNull RepositoryInfo repo, @Nullable EdtTask callback, @Nullable Pair upstream) {
    DisplayManager.checkSwtThread();
    Set set = new HashSet();
    Iterator iterator = repo.getGitRepo().getRemotes().iterator();

    while(iterator.hasNext()) {
      Remote remote = (Remote)iterator.next();
      set.add(remote.getRemoteName());
    }

    RemoteNameChooser nameChooser = new RemoteNameChooser(repo.getGitRepo());
    AddRemoteDialog dialog = new AddRemoteDialog(upstream, nameChooser, repo.getRootPath().getFileName().toString(), this.repository.getShellScope());
    dialog.show(new PushTargetCallback(this, repo, dialog, callback));
  }

  final void addRemoteAndPush(RepositoryInfo repo, String remoteName, String url, @Nullable ProviderStore provider, boolean createUpstream, @Nullable EdtTask callback) {
    // Remembers the entered URL and remote name so the next dialog for the same folder name is
    // prefilled; e.g. a root of /work/app stores ("app", (url, name)).
    this.cache.swapValueSynchronized(new Pair(repo.getRootPath().getFileName().toString(), new Pair(url, remoteName)));
    ResourceUri parsedUrl = ResourceUri.parse(url);
    this.repository.getCommandContext().submit(new SetRemoteTask(this, repo, url, provider, createUpstream, parsedUrl, remoteName, callback), new OperationName(AddRemoteMessages.getTitle()));
  }

  @Nullable
  private Pair getCachedUpstream(@NotNull RepositoryInfo repo) {
    // Example: with ("app", (u, n)) cached, a repo rooted at /x/lib returns null and empties the
    // cache, while one rooted at /y/app returns (u, n) even though its path differs.
    Pair cached = (Pair)this.cache.getValueSynchronized();
    if (cached == null)
      return null;
    else if (!Objects.equals(cached.first, repo.getRootPath().getFileName().toString())) {
      this.cache.swapValueSynchronized((Object)null);
      return null;
    } else {
      return (Pair)cached.second;
    }
  }
}
