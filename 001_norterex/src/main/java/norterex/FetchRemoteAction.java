/*
 * Action that finds remote branches not yet present locally and offers them in FetchMoreDialog.
 * runFor resolves a remote, then submits a background command that lists refs on the remote,
 * compares them with local refs and checks for local branches. That command returns a UI callback
 * that either reports there is nothing to fetch or opens the dialog with FetchMoreJob as its
 * handler. Extra ref prefixes beyond branches come from the fetch.more.additionalRefs system
 * property, which defaults to changes/.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FetchRemoteAction extends RepositoryActionBase {
  /**
   * Parsed once when the class loads, so changing the property later in the run has no effect
   * here.
   */
  private static final List additionalRefs = RefList.parseRefNames(SystemProperties.getString("fetch.more.additionalRefs", "changes/"));

  public FetchRemoteAction(@NotNull ActionContext2 context, @NotNull ActionOptions ao) {
    super(context, ao);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    if(context.getRepository() == null) {
      return false;
    } else if(context.getBranchNode().hasCommits()) {
      return context.getBranchNode().firstCommit() != null;
    } else {
      return context.getNodeSelection().hasSelection();
    }
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext c) {
    // In the branches view, availability needs commits under the branch node; elsewhere it matches
    // enablement.
    return c.isBranches()?c.getBranchNode().hasCommits():this.isEnabledFor(c);
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    // The branch node's first commit wins, and the single selected node is the fallback.
    RemoteRefs remote = context.getBranchNode().firstCommitOr(context.getNodeSelection().getSingleSelected());

    if(remote == null) {
      context.showMessage("Select the remote to fetch from.");
    } else {
      RepositoryInfo repository = Assertions.requireNotNull(context.getRepository());
      Remote r = remote.getRemote();
      this.repositoryModel.getCommandContext().run((factory, progress, flag, scope) -> {
        Set branches;
        boolean hasMoreBranches;

        try(RepositoryClient client = factory.createClientEnvironment(repository)) {
          branches = this.collectRemoteBranches(repository, r, client, flag);
          // True when the repository has at least one local branch; this becomes the dialog's
          // allowUnshallow flag.
          hasMoreBranches = RefList.getLocalBranches(client.openRepository()).size() >= 1;
        }

        // The background part computes branches and the flag, and the returned callback uses them
        // with the ui scope.
        return ui -> {
          // With no new branches and no local branches, neither dialog option could apply, so only
          // an info message is shown.
          if(branches.isEmpty() && !hasMoreBranches) {
            MessageDialogs.showInfoLater("sgRemoteFetchMoreNoMoreBranches", RemoteTexts.getFetchMoreTitle(), "There are no more remote branches to fetch.", "All branches which are present in the remote repository are already locally present as well.", false, ui);
            return;
          }

          FetchMoreDialog dialog = new FetchMoreDialog(branches, hasMoreBranches, this.repositorySettings.getEditorPair().getFirst(), ui);
          dialog.show(new FetchMoreJob(this, dialog, repository, remote));
        };
      });
    }
  }

  @NotNull
  private Set collectRemoteBranches(@NotNull RepoPaths paths, @NotNull Remote remote, @NotNull RepositoryClient client, @NotNull Flag flag) throws GitException {
    HashSet knownRemoteBranches = new HashSet();
    ArrayList fetchRefs = new ArrayList();
    Iterator iterator = remote.getFetchRefspecs().iterator();

    while(iterator.hasNext()) {
      RefSpecMapping refSpec = (RefSpecMapping)iterator.next();
      String src = refSpec.getSource2();

      if(src.startsWith("refs/heads/")) {
        fetchRefs.add("refs/heads/");
      } else {
        fetchRefs.add(src);
      }
    }

    // With no fetch refspecs, one listing pass still runs.
    if(fetchRefs.isEmpty()) {
      fetchRefs.add("");
    }

    iterator = fetchRefs.iterator();

    while(iterator.hasNext()) {
      String fetchRef = (String)iterator.next();
      // A new lister is built for each pattern from the client's path, executable and repository
      // config.
      RemoteRefLister lister = new RemoteRefLister(client.getPath(), client.getGitExecutable(), client.getGitExecutable().getRepositoryConfig());
      HashSet remoteRefs = new HashSet();
      remoteRefs.addAll(lister.lsRemote(remote, fetchRef, OutputListener.SILENT, flag, false).getRefs().keySet());
      Iterator knownRefs = additionalRefs.iterator();

      while(knownRefs.hasNext()) {
        String additionalRef = (String)knownRefs.next();
        // With the default setting, this also lists refs/changes/ on the remote.
        remoteRefs.addAll(lister.lsRemote(remote, "refs/" + additionalRef, OutputListener.SILENT, flag, false).getRefs().keySet());
      }

      HashSet localRefs = new HashSet();
      // Local refs whose remote matches this one by text are converted with toBranchFromRef before
      // they are compared with the remote listing.
      Iterator refIterator = Repository4.read(client.openRepository().getHandle(), false).getRefNames().iterator();

      RefName refRemote;
      while(refIterator.hasNext()) {
        CommitRef3 ref = (CommitRef3)refIterator.next();
        refRemote = ref.getRemote();

        if(refRemote != null && Objects.equals(refRemote.toText(), remote.toText())) {
          localRefs.add(CommitRef3.toBranchFromRef(ref));
        }
      }

      refIterator = additionalRefs.iterator();

      while(refIterator.hasNext()) {
        String additionalPrefix = (String)refIterator.next();
        // For each extra prefix, the local ref name under this remote drops its leading refs/ for
        // the lookup, and each child found is rebuilt as refs/ plus its name without the remote
        // part.
        CommitRef3 additionalKnownRef = CommitRef3.remoteRefNamed(remote.getRemoteName(), additionalPrefix);
        String additionalRefName = additionalKnownRef.getFullName().substring("refs/".length());
        Iterator childIterator = RefList.getRefsUnder(additionalRefName, Repository4.read(client.openRepository().getHandle(), false)).iterator();

        while(childIterator.hasNext()) {
          CommitRef3 childRef = (CommitRef3)childIterator.next();
          CommitRef3 combined = CommitRef3.fromName("refs/" + childRef.getNameWithoutRemote());
          localRefs.add(combined);
        }
      }

      refIterator = remoteRefs.iterator();

      while(refIterator.hasNext()) {
        CommitRef3 remoteRef = (CommitRef3)refIterator.next();

        // Only refs missing locally count; such a ref is kept if it is a branch or its display
        // name starts with an extra prefix such as changes/.
        if(!localRefs.contains(remoteRef)) {
          boolean isBranch = remoteRef.isBranch();
          Iterator prefixIterator = additionalRefs.iterator();

          while(prefixIterator.hasNext()) {
            String prefix = (String)prefixIterator.next();
            isBranch |= remoteRef.getDisplayName().startsWith(prefix);
          }

          if(isBranch) {
            knownRemoteBranches.add(remoteRef);
          }
        }
      }
    }

    // Results from every pattern go into one set, so a ref seen by several patterns appears only
    // once.
    return knownRemoteBranches;
  }
}
