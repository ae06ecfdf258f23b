/*
 * Brings a repository's submodules to the commits their parent registers, optionally recursing
 * into nested ones. createInternal inspects the repository once and records which submodules count
 * as modified, whether updates run, and whether credentials are kept for initialization.
 * updateSubmodules then reads each submodule's update mode and calls updateSubmodule, which
 * fetches or refreshes remotes, checks out the registered commit and may fast-forward the tracked
 * branch, or initializes the submodule through its parent. Each client taken from the
 * ClientEnvironmentCache is handed back via releaseEnvironment in a finally block.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.transport.askpass.AskPassInjector;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmodulesUpdater {
   private static final Logger2 log;
   /**
    * Deprecated switch: when a head differs but checkout is not clean, run the git submodule
    * update command through the parent.
    */
   private static final BooleanProperty useGitUpdateProp;
   /**
    * Lets submodules below the top level be initialized too.
    */
   private static final BooleanProperty updateModifiedProp;
   /**
    * When set, a failed checkout is rethrown instead of being written to output.
    */
   private static final BooleanProperty updateModeProp;
   /**
    * Paths whose changed flag is not FALSE; their checkout is skipped when skipModifiedSubmodules
    * is set.
    */
   private final Set modifiedSubmodules;
   private final RepoPaths repository;
   /**
    * Bypasses the config gates in createInternal, treats every listed submodule as enabled, and
    * routes update=none notices to output.
    */
   private final boolean forceUpdate;
   /**
    * Set false only by createInternal, when recursion is disabled in config and the update is not
    * forced; then no submodule is touched.
    */
   private final boolean updateEnabled;
   private final ClientEnvironmentCache repositoryHolder;
   private final OperationHost credentialsProvider;
   private final ExecutorProvider authCallback;
   /**
    * Nesting level, 0 for the top repository; updateSubmodule uses it to limit initialization.
    */
   private final int depth;

   public static boolean canUpdateSubmodules(@NotNull GitConfig config) {
      // If SUBMODULE_RECURSE is disabled the result is false without reading the second key; both
      // keys must be enabled for true.
      return !config.isEnabled(ConfigKey.SUBMODULE_RECURSE) ? false : config.isEnabled(ConfigKey.NORTEREX_SUBMODULE_UPDATE);
   }

   @NotNull
   public static SubmodulesUpdater create(@NotNull RepoPaths repoPaths, boolean enableUpdate, @NotNull ClientEnvironmentCache repositoryHolder, @Nullable OperationHost credentialsProvider, @Nullable ExecutorProvider authCallback) throws GitException {
      // The enableUpdate argument becomes the force flag; top-level updaters start at depth 0.
      return createInternal(repoPaths, enableUpdate, repositoryHolder, credentialsProvider, authCallback, 0);
   }

   public static void updateSubmodules(@Nullable Collection moduleWatcher, @Nullable OperationHost credentialsProvider, @Nullable ExecutorProvider authCallback, @NotNull RepositoryClient repositoryClient, @NotNull OutputListener output, @NotNull RepositoryChangeListener changeListener, @NotNull TextSink textSink, @NotNull Flag cancel) throws GitException {
      // Forced creation, so config gates do not stop the update.
      SubmodulesUpdater su = create(repositoryClient.getRepository(), true, ClientEnvironmentCache.fromEnvironment(repositoryClient), credentialsProvider, authCallback);
      // Fetches with mode on and does not skip modified submodules, recursing into nested ones.
      su.updateSubmodules(moduleWatcher, true, false, OnOffAlways.on, false, changeListener, output, textSink, cancel);
   }

   public static void updateSubmodulesOf(@Nullable SubmodulesUpdater submodulesUpdater, @Nullable Collection subsetToUpdate, boolean recursive, boolean fetchAllTags, OnOffAlways fetchSubmodules, @NotNull OutputListener output, @NotNull RepositoryChangeListener changeListener, @NotNull TextSink textSink, @NotNull Flag cancel) throws GitException {
      if (submodulesUpdater != null) {
         // A null updater makes this a no-op; this path always skips modified submodules.
         submodulesUpdater.updateSubmodules(subsetToUpdate, recursive, fetchAllTags, fetchSubmodules, true, changeListener, output, textSink, cancel);
      }
   }

   public static void runUpdate(@NotNull OperationStep step, OnOffAlways subModuleFetch, @NotNull RepositoryClient client, @Nullable OperationHost credentialsProvider, @Nullable ExecutorProvider authCallback, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeHandler, @NotNull ProgressSink progressSink, @NotNull Flag cancel) throws GitException {
      RepoPaths paths = client.getRepository();
      SubmodulesUpdater update = null;

      try {
         // Not forced, so config decides; a failure here is logged and only disables the submodule
         // pass, not the step.
         update = create(paths, false, ClientEnvironmentCache.fromEnvironment(client), credentialsProvider, authCallback);
      } catch (GitException ex) {
         log.error(ex.getMessage(), ex);
      }

      OutputListener listener = output.getMonitor();

      boolean success;
      try {
         success = step.run(client, output, changeHandler, progressSink, cancel);
         // Submodules are touched only when the step succeeds, is enabled and an updater exists.
         if (success && step.enabled && update != null) {
            updateSubmodulesOf(update, null, true, false, subModuleFetch, listener, changeHandler, progressSink, cancel);
         }

      } catch (GitException ex) {
         log.error(ex.getMessage(), ex);
         // submodules are updated even if the step itself failed
         if (step.enabled && update != null) {
            try {
               updateSubmodulesOf(update, null, true, false, subModuleFetch, listener, changeHandler, progressSink, cancel);
            } catch (GitException nestedEx) {
               log.error(nestedEx.getMessage(), ex);
            }
         }

         // The step's failure is rethrown after the submodule attempt; a failure of that attempt
         // is only logged.
         throw ex;
      }
   }

   /**
    * Maps each submodule path whose update mode is not none to a usable flag: active, and when
    * ignoreEnableState is true also initialized. Example: an active but uninitialized submodule
    * maps to true with false and to false with true. Submodules with update=none are left out; if
    * one is in subset a notice goes to output, or to the log when output is null.
    */
   public static Map getSubmoduleUpdateModes(@NotNull RepoPaths path, @NotNull ClientEnvironmentCache repositoryHolder, boolean ignoreEnableState, @Nullable Set subset, @Nullable OutputListener output) throws GitException {
      RepositoryClient repositoryClient = repositoryHolder.getEnvironment(path);

      Map result;
      try {
         WorkingTreeContext localRepository = WorkingTreeContext.of(repositoryClient.openRepository());
         Submodules modules = Submodules.load(localRepository, null);
         Map updateModes = new HashMap();
         Iterator iterator = modules.getSubmodules().iterator();

         // The outer loop runs once; the break after the scan leaves it.
         while(true) {
            while(iterator.hasNext()) {
               Submodule module = (Submodule)iterator.next();
               FsPath normalizedPath = module.getKey();
               if ("none".equals(module.getUpdate())) {
                  if (subset != null && subset.contains(normalizedPath)) {
                     String msg = "Ignoring submodule '" + module.getKey() + "': update=none has been configured";
                     if (output != null) {
                        output.writeOutput(msg);
                     } else {
                        log.info(msg);
                     }
                  }
               } else {
                  updateModes.put(normalizedPath, module.isActive() && (!ignoreEnableState || module.isInitialized()));
               }
            }

            result = updateModes;
            break;
         }
      } finally {
         repositoryHolder.releaseEnvironment(repositoryClient);
      }

      return result;
   }

   private SubmodulesUpdater(@NotNull Set modifiedSubmodules, @NotNull RepoPaths repo, boolean forceUpdate, boolean updateEnabled, @NotNull ClientEnvironmentCache repositoryHolder, @Nullable OperationHost credentialsProvider, @Nullable ExecutorProvider authCallback, int depth) {
      this.modifiedSubmodules = modifiedSubmodules;
      this.repository = repo;
      this.forceUpdate = forceUpdate;
      this.updateEnabled = updateEnabled;
      this.repositoryHolder = repositoryHolder;
      this.credentialsProvider = credentialsProvider;
      this.authCallback = authCallback;
      this.depth = depth;
   }

   public void updateSubmodules(@Nullable Collection moduleWatcher, boolean recursive, boolean fetchAllTags, OnOffAlways fetchSubmodules, boolean skipModifiedSubmodules, @NotNull RepositoryChangeListener changeListener, @NotNull OutputListener output, @NotNull TextSink textSink, @NotNull Flag cancel) throws GitException {
      log.info("Updating submodules for " + this.repository + " (recursive=" + recursive + ";skipModifiedSubmodules=" + skipModifiedSubmodules + ")");
      textSink.setText(UiStrings.ellipsize("Reading submodules information"));
      // Only a forced updater sends update=none notices to output.
      Map updateStatuses = getSubmoduleUpdateModes(this.repository, this.repositoryHolder, false, moduleWatcher != null ? new HashSet(moduleWatcher) : null, this.forceUpdate ? output : null);
      log.debug("Found: " + updateStatuses.keySet());
      // No submodules with a usable update mode means nothing to do.
      if (updateStatuses.size() == 0) {
         return;
      }

      ClientContext globals = this.repositoryHolder.getGlobals();
      GitConfig config = GitConfig.forPath(this.repository.getRootPath(), globals.getGitExecutable().getRepositoryConfig());
      // Both on and always fetch; always forces a fetch only if NORTEREX_SUBMODULE_FETCH_ALWAYS is
      // also enabled in config.
      boolean shouldFetch = fetchSubmodules == OnOffAlways.on || fetchSubmodules == OnOffAlways.always;
      boolean fetchAlways = config.isEnabled(ConfigKey.NORTEREX_SUBMODULE_FETCH_ALWAYS) && fetchSubmodules == OnOffAlways.always;
      Iterator iterator = updateStatuses.keySet().iterator();

      while(iterator.hasNext()) {
         FsPath submoduleFile = (FsPath)iterator.next();
         // The mode map is not filtered by the watcher, so the filter has to be applied here.
         if (moduleWatcher != null && !moduleWatcher.contains(submoduleFile)) {
            log.debug("Ignoring " + submoduleFile);
         } else {
            // Checked before each submodule, so a cancel stops between submodules, not inside one.
            if (cancel.isRaised()) {
               throw new Cancellation();
            }

            textSink.setText(UiStrings.ellipsize("Updating Git submodule " + submoduleFile.getRelativeName()));
            boolean isModified = this.modifiedSubmodules.contains(submoduleFile);
            // Example: with fetchSubmodules off, clean is false whatever the modified state; with
            // on, a modified submodule is skipped only if skipModifiedSubmodules is set.
            boolean clean = shouldFetch && (!skipModifiedSubmodules || !isModified);
            log.debug(" ... checkout=" + clean + " (fetch=" + shouldFetch + ";modified=" + isModified + ")");
            OnOffAlways fetchChecked;
            if (fetchAlways) {
               fetchChecked = OnOffAlways.always;
            } else if (shouldFetch) {
               fetchChecked = OnOffAlways.on;
            } else {
               fetchChecked = OnOffAlways.off;
            }

            // Credentials and callback are withheld from submodules that are not usable unless
            // forced; without credentials updateSubmodule will not initialize them.
            boolean isEnabled = (Boolean)updateStatuses.get(submoduleFile) || this.forceUpdate;
            SubmodulesUpdater submodulesUpdater = null;
            OperationHost credentials = isEnabled ? this.credentialsProvider : null;
            ExecutorProvider authCallback = isEnabled ? this.authCallback : null;
            if (this.updateEnabled) {
               submodulesUpdater = updateSubmodule(this.repository, submoduleFile, clean, this.forceUpdate, fetchAllTags, fetchChecked, this.repositoryHolder, credentials, authCallback, new TextSinkProgress(textSink), output, this.depth);
            } else {
               log.debug(" ... no update");
            }

            // A non-null child updater means the submodule was handled. Recursion passes a null
            // watcher so every nested submodule is considered, and always skips modified ones.
            if (submodulesUpdater != null) {
               if (recursive) {
                  log.debug(" ... recurse");
                  submodulesUpdater.updateSubmodules(null, recursive, fetchAllTags, fetchSubmodules, true, changeListener, output, textSink, cancel);
               }

               // Reports the whole submodule tree as changed so listeners refresh it.
               changeListener.notifyChanged(new ChangedEvent(submodulesUpdater.repository, FsPath.ROOT), ChangeType.INFINITY, false);
            }

            log.debug(" ... submodule  done (" + submoduleFile + ")");
         }
      }

      log.debug(" ... done");
      textSink.setText(null);
   }

   private static SubmodulesUpdater createInternal(@NotNull RepoPaths repoPaths, boolean isForceUpdate, @NotNull ClientEnvironmentCache repositoryHolder, @Nullable OperationHost credentialsProvider, @Nullable ExecutorProvider authCallback, int depth) throws GitException {
      RepositoryClient repositoryClient = repositoryHolder.getEnvironment(repoPaths);

      Set modifiedSubmodules;
      boolean updateEnabled;
      try {
         updateEnabled = true;
         modifiedSubmodules = new HashSet();
         // Modified submodules and config gates are only worked out in this branch; otherwise
         // updateEnabled stays true and credentials are kept.
         if (repositoryClient.isBare()) {
            WorkingTreeContext localRepository = WorkingTreeContext.of(repositoryClient.openRepository());
            Submodules submodules = Submodules.load(localRepository, repositoryClient.getEnvironment().getPool());
            List list = submodules.getSubmodules();
            Iterator iterator = list.iterator();

            // The scan ends at the exhausted-iterator check, which also applies both config gates
            // once before leaving.
            while(true) {
               if (!iterator.hasNext()) {
                  GitConfig repositoryConfig = GitConfig.forPath(repoPaths.getRootPath(), repositoryClient.getGitExecutable().getRepositoryConfig());
                  // Dropping credentials here stops updateSubmodule from initializing submodules
                  // unless NORTEREX_SUBMODULE_INIT_NEW is enabled or the update is forced.
                  if (!repositoryConfig.isEnabled(ConfigKey.NORTEREX_SUBMODULE_INIT_NEW) && !isForceUpdate) {
                     credentialsProvider = null;
                  }

                  if (!repositoryConfig.isEnabled(ConfigKey.SUBMODULE_RECURSE) && !isForceUpdate) {
                     updateEnabled = false;
                  }
                  break;
               }

               Submodule submodule = (Submodule)iterator.next();
               FsPath normalizedPath = submodule.getKey();
               // anything not known to be unchanged counts as modified
               if (!Boolean.FALSE.equals(submodule.getChanged())) {
                  modifiedSubmodules.add(normalizedPath);
               }
            }
         }
      } finally {
         repositoryHolder.releaseEnvironment(repositoryClient);
      }

      return new SubmodulesUpdater(modifiedSubmodules, repoPaths, isForceUpdate, updateEnabled, repositoryHolder, credentialsProvider, authCallback, depth);
   }

   @Nullable
   private static SubmodulesUpdater updateSubmodule(RepoPaths repository, FsPath submoduleFile, boolean clean, boolean force, boolean fetchAllTags, OnOffAlways fetchChecked, @NotNull ClientEnvironmentCache repositoryHolder, @Nullable OperationHost credentialsProvider, @Nullable ExecutorProvider authCallback, @NotNull ProgressSink progressSink, OutputListener outputListener, int nestingLevel) throws GitException {
      log.debug("Update Git submodule " + submoduleFile + " (checkout=" + clean + ";fetchType=" + fetchChecked + ")");
      RepositoryClient sourceRepository = repositoryHolder.getEnvironment(repository);

      Sha1Digest originalHead;
      try {
         // The commit the parent registers for this submodule; null means there is no usable
         // entry.
         originalHead = sourceRepository.openRepository().getSubmoduleHead(submoduleFile);
         if (originalHead == null) {
            log.debug(" ... invalid");
            return null;
         }
      } finally {
         repositoryHolder.releaseEnvironment(sourceRepository);
      }

      FilePath target = FilePath.of(repository, submoduleFile);
      // Built before any work so it can be returned for recursion; it sits one level deeper and
      // reuses the force flag and credentials.
      SubmodulesUpdater original = createInternal(target, force, repositoryHolder, credentialsProvider, authCallback, nestingLevel + 1);
      RepositoryClient submoduleRepository = repositoryHolder.getEnvironment(target);

      try {
         // If the submodule fails this check or has no head, control drops to the initialization
         // block below.
         if (submoduleRepository.isBare()) {
            CacheKey branchEntry = findTrackedBranch(submoduleRepository);
            Repository6 repository1 = submoduleRepository.openRepository();
            Sha1Digest submoduleHead = repository1.getHeadCommit();
            if (submoduleHead != null) {
               // Each remote is fetched or refreshed first; once the iterator is exhausted, the
               // checkout decision is made.
               Iterator remotes = RemoteConfig.load(repository1).getRemotes().iterator();

               while(true) {
                  if (!remotes.hasNext()) {
                     // Checkout only when the heads differ and the registered commit is present
                     // after fetching.
                     if (!Objects.equals(originalHead, submoduleHead) && repository1.hasObject(originalHead)) {
                        if (clean) {
                           try {
                              log.debug(" ... checkout");
                              GitCheckoutCommand commitCommand = submoduleRepository.createGitCheckoutCommand();
                              commitCommand.checkout(new DigestLabel(originalHead), null, false, true, false, outputListener, progressSink);
                              log.debug(" ... fast-forward-merging");
                              fastForwardIfPossible(branchEntry, submoduleRepository, progressSink, outputListener);
                              // On success the child updater is returned, so the caller recurses
                              // and reports the change.
                              return original;
                           } catch (GitException ex) {
                              // Without the fail-all property the error is written to output and
                              // the submodule still counts as handled.
                              if (updateModeProp.getValueSynchronized()) {
                                 throw ex;
                              }

                              outputListener.writeOutput(ex.getMessage());
                           }

                           return original;
                        }

                        // Without a clean checkout, the deprecated property lets the git submodule
                        // update command merge or rebase according to its own config.
                        if (useGitUpdateProp.getValueSynchronized()) {
                           log.debug(" ... using git-submodule-update");
                           RepositoryClient sourceRepo = repositoryHolder.getEnvironment(repository);

                           try {
                              SubmoduleCommand submodules = sourceRepo.createSubmoduleCommand();
                              boolean updateRecursive = false;
                              boolean init = false;
                              submodules.updateSubmodule(submoduleFile, updateRecursive, init, outputListener, progressSink);
                           } finally {
                              repositoryHolder.releaseEnvironment(sourceRepo);
                           }
                        }

                        return original;
                     }

                     // Equal heads, or a registered commit still absent after fetching, leave the
                     // submodule as it is.
                     log.debug(" ... heads are equal or not present (expected=" + originalHead + ";actual=" + submoduleHead + ")");
                     return original;
                  }

                  Remote remote = (Remote)remotes.next();
                  GitConfig repositoryConfig = GitConfig.forPath(submoduleRepository.getPath(), submoduleRepository.getGitExecutable().getRepositoryConfig());
                  // Example: with mode on and the registered commit already present, the remote is
                  // only refreshed; with always it is fetched anyway.
                  if (fetchChecked != OnOffAlways.off && (fetchChecked == OnOffAlways.always || !repository1.hasObject(originalHead))) {
                     log.debug(" ... fetching");
                     RemoteFetch fetchCommand = submoduleRepository.createRemoteFetch();
                     boolean pruneOrphaned = repositoryConfig.isEnabled(ConfigKey.GUI_PRUNE_DURING_FETCH);
                     TagMode tagMode = fetchAllTags ? TagMode.ALL : TagMode.DEFAULT;
                     boolean useTagsDisturbance = false;
                     int merging = 0;
                     fetchCommand.fetchRemote(remote, null, pruneOrphaned, tagMode, useTagsDisturbance, merging, outputListener, progressSink);
                  } else {
                     ClientSession.refreshRemote(remote, submoduleRepository, outputListener);
                  }

                  ClientSession.refreshRemote(remote, submoduleRepository);
                  FetchOperation.refreshLockFiles(remote, target, RepositoryChangeListener.NOOP, submoduleRepository, outputListener);
               }
            }

            log.debug(" ... actual head is null");
         } else {
            log.debug(" ... repository is not valid");
         }
      } finally {
         repositoryHolder.releaseEnvironment(submoduleRepository);
      }

      // Initialization needs credentials, and below the top level (nestingLevel at least 1) also
      // the recursive-init property.
      if (credentialsProvider != null && (nestingLevel < 1 || updateModifiedProp.getValueSynchronized())) {
         log.debug(" ... performing the update");
         RepositoryClient parentRepository = repositoryHolder.getEnvironment(repository);

         try {
            SubmoduleCommand submodules = parentRepository.createSubmoduleCommand();
            // Marked active first so the following init or update includes it.
            submodules.setSubmoduleActive(submoduleFile, true);
            boolean fetch = fetchChecked != OnOffAlways.off;
            // Without fetching only init runs; with fetching the update is recursive and fetches.
            if (!fetch) {
               submodules.initSubmodule(submoduleFile, outputListener);
            } else {
               boolean updateRecursive = true;
               submodules.updateSubmodule(submoduleFile, updateRecursive, fetch, outputListener, progressSink);
            }
         } finally {
            repositoryHolder.releaseEnvironment(parentRepository);
         }

         RepositoryClient submoduleClient = repositoryHolder.getEnvironment(target);

         try {
            if (submoduleClient.isBare()) {
               GitFlowFacade.execute(false, submoduleClient, outputListener);
            }
         } finally {
            repositoryHolder.releaseEnvironment(submoduleClient);
         }

         // carry the parent's askpass setup over to the freshly initialized submodule
         GitConfig parentGitConfig = GitConfig.forPath(sourceRepository.getPath(), sourceRepository.openRepository().getFileSystem());
         if (AskPassInjector.isInjected(parentGitConfig, credentialsProvider.getUiContext())) {
            GitConfig childGitConfig = GitConfig.forPath(submoduleClient.getPath(), submoduleClient.openRepository().getFileSystem());
            AskPassInjector.applyCredentialHelper(childGitConfig, credentialsProvider.getUiContext());
            childGitConfig.save();
         }

         return original;
      } else {
         log.debug(" ... not initializing");
         // Null tells the caller to neither recurse nor report a change.
         return null;
      }
   }

   /**
    * Returns current branch, tracked branch and head only when HEAD equals the tracked branch's
    * commit. Any missing piece or a divergence yields null, which makes fastForwardIfPossible do
    * nothing.
    */
   @Nullable
   private static CacheKey findTrackedBranch(@NotNull RepositoryClient repositoryClient) throws GitException {
      Repository6 repository = repositoryClient.openRepository();
      CommitRef3 currentBranch = repository.getCurrentBranch();
      if (currentBranch == null) {
         log.debug(" ... currentBranch is null");
         return null;
      } else {
         RemoteConfig remoteConfig = RemoteConfig.load(repositoryClient.openRepository());
         RefLink branchEntry = remoteConfig.findBranch(currentBranch);
         if (branchEntry == null) {
            log.debug(" ... branchEntry is null");
            return null;
         } else {
            // The tracked branch is the ref returned by getOldRef on the branch entry.
            CommitRef3 trackedBranch = branchEntry.getOldRef();
            if (trackedBranch == null) {
               log.debug(" ... trackedBranch is null");
               return null;
            } else {
               Sha1Digest trackedBranchId = repository.requireCommit(trackedBranch);
               Sha1Digest headCommit = repository.getRequiredHead();
               if (!trackedBranchId.equals(headCommit)) {
                  log.debug(" ... currentBranch diverged from trackedBranch (trackedBranchId=" + trackedBranchId + ";headCommit=" + headCommit + ")");
                  return null;
               } else {
                  log.debug(" ... yes");
                  return new CacheKey(currentBranch, trackedBranch, headCommit);
               }
            }
         }
      }
   }

   /**
    * Example: branch and tracked branch at A with HEAD A are captured; a fetch moves the tracked
    * branch to B, the parent registers B and checkout moves HEAD to B. The current branch still at
    * A and HEAD equal to B then allow moving the branch to B.
    */
   private static void fastForwardIfPossible(@Nullable CacheKey cacheKey, RepositoryClient repositoryClient, ProgressSink progressSink, @NotNull OutputListener listener) throws GitException {
      if (cacheKey != null) {
         CommitRef3 currentBranch = (CommitRef3)cacheKey.first;
         CommitRef3 trackedBranch = (CommitRef3)cacheKey.second;
         Repository6 repository = repositoryClient.openRepository();
         Sha1Digest actualCommit = repository.getRequiredHead();
         // HEAD as captured before the checkout, which the current branch must still point to.
         Sha1Digest currentCommit = (Sha1Digest)cacheKey.third;
         Sha1Digest expectedCommit = repository.resolveCommit(trackedBranch);
         Sha1Digest actualTrackedBranchCommit = repository.requireCommit(currentBranch);
         // Despite its name, actualTrackedBranchCommit holds the current branch's commit now; any
         // move since capture cancels the fast-forward.
         if (!Objects.equals(currentCommit, actualTrackedBranchCommit)) {
            log.debug(" ... current branch has changed");
         } else if (!Objects.equals(expectedCommit, actualCommit)) {
            log.debug(" ... tracked branch not identical with HEAD");
         } else {
            Repository6 repositoryFlow = repositoryClient.openRepository();
            CommitMessageTemplate.applyTo(repositoryFlow);
            // A branch that is still checked out is fast-forwarded by merge; otherwise its ref is
            // moved to HEAD and then checked out.
            if (Objects.equals(currentBranch, repository.getCurrentBranch())) {
               MergeCommand tagCommand = repositoryClient.createMergeCommand();
               tagCommand.fastForward(trackedBranch, listener);
            } else {
               // branch is not checked out: move it, then check it out
               RefCommand cherryPickCommand = repositoryClient.createRefCommand();
               cherryPickCommand.updateRef(currentBranch, actualCommit, null, listener);
               GitCheckoutCommand commitCommand = repositoryClient.createGitCheckoutCommand();
               boolean checkoutForcedly = false;
               boolean checkoutDetached = false;
               boolean checkoutIgnoreMissingFiles = false;
               commitCommand.checkout(currentBranch, null, checkoutForcedly, checkoutDetached, checkoutIgnoreMissingFiles, listener, progressSink);
            }
         }
      }
   }

   static {
      // Property instances are created once per class load and read with getValueSynchronized at
      // each use.
      log = Log.getLogger("norterex.submodule");
      useGitUpdateProp = new SubmoduleUpdateUseGitProp();
      updateModifiedProp = new SubmoduleInitRecursiveProperty();
      updateModeProp = new SubmoduleFailAllProperty();
   }
}
