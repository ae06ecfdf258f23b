/*
 * Watches repository state changes on the UI thread and, when HEAD moves, runs a background job
 * that finds commits whose messages carry the configured marker, asks the AI for replacement text
 * and rewrites those commit messages. initiate records the latest RepoState and, through schedule,
 * queues either composeMessages or checkCompletedCommits as an IoTask on a SerialTaskQueue.
 * composeMessages fills pendingCommits for marked commits, runs generation tasks on virtual
 * threads and then calls checkCompletedCommits. That check rewrites messages only once no pending
 * entry is still running and HEAD, the HEAD ref value and the repository state still match what
 * initiate last recorded. pendingCommits, messageCache and the rootGeneration counter are shared
 * between the SWT thread, the queued job and the generation threads, with cacheLock taken around
 * their compound updates.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background service that uses AI to regenerate commit messages for commits marked for rewording.
 */
class CommitMessageReworder {
   static final Logger2 LOG = Log.getLogger("norterex.ai.commitMessageReworder");

   /**
    * Its value is compared with the default pattern in createAction to pick the action label.
    */
   static final StringProperty aiRegexProp = new AiRegexProp();

   static final StringProperty wipRegexProp = new WipRegexProp();

   static final StringProperty wipPrefixProp = new WipPrefixProp();

   private final @NotNull AiLogSinkFactory aiClient;
   /**
    * Called with null when a check finds nothing to update, and again after messages have been
    * rewritten.
    */
   final @NotNull Consumer onDone;

   /**
    * Receives the RepositoryInfo after commit messages have been rewritten.
    */
   private final @NotNull Consumer onRewordedHead;
   private final @NotNull Preferences settings;
   private final @NotNull SerialTaskQueue serialExecutor;
   private final @NotNull RepositoryClientFactory environmentFactory;
   private final @NotNull BusyFlagListener progressReporter;
   private final @NotNull ShellScope windowHost;
   private final @NotNull DisposalCondition uiDispatcher;

   /**
    * Taken around reads and compound updates of pendingCommits and messageCache, and around the
    * rootGeneration increment and comparison, because the SWT thread, the queued job and
    * generation threads share them.
    */
   final Object cacheLock = new Object();

   /**
    * Serializes the confirmation step so two compose runs cannot both show the dialog;
    * needsConfirmation is read and cleared under it.
    */
   private final Object composeLock = new Object();
   /**
    * Bumped whenever the repository root changes; a compose job captures the value, and a mismatch
    * in checkCompletedCommits discards pendingCommits. Example: a run captures 3, the user
    * switches repositories making it 4, and the run's check clears the stale entries.
    */
   private final AtomicInteger rootGeneration = new AtomicInteger();

   // key: ID of considered commit
   final Map<Sha1Digest, PendingCommit> pendingCommits = new HashMap<>();

   // key: tree key
   // value: reworded message
   final Map<TreeKey, String> messageCache = new HashMap<>();

   /**
    * Latest state passed to initiate on the SWT thread; checkCompletedCommits compares it with the
    * state its job was scheduled for.
    */
   private @Nullable RepoState repoState;

   /**
    * Set from the stored confirmation preference and cleared in composeMessages once the user
    * agrees; volatile because job threads read and write it.
    */
   private volatile boolean needsConfirmation;

   public CommitMessageReworder(@NotNull final AiLogSinkFactory AiClient,
                                @NotNull final Consumer onDone,
                                @NotNull final Consumer onRewordedHead,
                                @NotNull final Preferences settings,
                                @NotNull final RepositoryClientFactory environmentFactory,
                                @NotNull final Executor executor,
                                @NotNull final BusyFlagListener progressReporter,
                                @NotNull final DisposalCondition uiDispatcher,
                                @NotNull final ShellScope windowHost) {

      aiClient = AiClient;
      this.onDone = onDone;
      this.onRewordedHead = onRewordedHead;

      this.settings = settings;
      this.environmentFactory = environmentFactory;
      // Every job from schedule is submitted to this queue.
      this.serialExecutor = new SerialTaskQueue(executor);
      this.progressReporter = progressReporter;
      this.uiDispatcher = uiDispatcher;
      this.windowHost = windowHost;

      // Only users who have never confirmed, per the stored preference, are asked before the first
      // background rewording.
      this.needsConfirmation = !settings.getBoolean("ai.commitMessageRewording.confirmed", false);
   }

   /**
    * Must run on the SWT thread. Stops early without a state, an API key provider, the feature
    * being enabled or a prompt; otherwise composes when HEAD moved and only rechecks pending
    * results when it did not.
    */
   public void initiate(@Nullable RepoState newState, @Nullable CommitMessagePrompt commitMessagePrompt, @Nullable ConnectionHost apiKeyProvider) {
      DisplayManager.checkSwtThread();

      // repoState is updated before any early return, so later checks compare against the newest
      // state even when this call does nothing else.
      final RepoState oldState = repoState;
      repoState = newState;

      if (newState == null || apiKeyProvider == null) {
         LOG.debug("Initiate: state == null || apiKeyProvider == null");
         return;
      }

      if (!isEnabled()) {
         LOG.debug("Initiate: !enabled");
         return;
      }

      if (commitMessagePrompt == null) {
         LOG.debug("Initiate: commitMessagePrompt == null");
         return;
      }

      // A first state or a new root path invalidates cached messages and bumps the generation so
      // jobs for the old repository drop their pending commits.
      if (oldState == null || !Objects.equals(oldState.getRepository().getRootPath(), newState.getRepository().getRootPath())) {
         synchronized (cacheLock) {
            messageCache.clear();
            rootGeneration.incrementAndGet();
         }
      }

      RepositoryInfo repository = newState.getRepository();

      final Sha1Digest currentHead = repository.getHeadId();
      final Sha1Digest previousHead = NullableValue.map(oldState, rs -> (rs).getRepository().getHeadId());

      // Captured now so the compose run can tell whether the root changed before its final check.
      final int myRootIndex = rootGeneration.get();
      // Example: previous HEAD A and current HEAD B, or no previous state, leads to composing; A
      // to A only rechecks.
      if ((currentHead != null) && !Objects.equals(previousHead, currentHead)) {
         Commit2 headCommit = repository.getHeadCommit();
         // The HEAD commit object must match the HEAD id, otherwise nothing is scheduled.
         if (headCommit == null || !Objects.equals(headCommit.getId(), currentHead)) {
            LOG.warn("Initiate: Inconsistent index-state");
            return;
         }

         LOG.debug("Initiate: Starting to compose message for HEAD commit " + currentHead);
         composeMessages(newState, commitMessagePrompt, apiKeyProvider, myRootIndex);
      } else {
         // This check is scheduled non-blocking, so it is dropped while the queue reports busy; a
         // running compose job ends with its own check.
         LOG.debug("Initiate: HEAD equal: " + currentHead);
         // the root index is read when the job runs
         schedule(() -> checkCompletedCommits(newState, rootGeneration.intValue()), false);
      }
   }

   public Action createAction() {
      String desc;
      if (Objects.equals(aiRegexProp.getValue(), "(?<=^|\\s)@ai(?=$|\\s)") &&
            Objects.equals(wipRegexProp.getValue(), "wip|WIP")) {
         desc = "Reword '@ai' and 'WIP' commits";
      } else {
         desc = "Reword marked commits";
      }
      return new RewordAction(this, desc);
   }

   /**
    * Records prefix + commitMessageRewording, e.g. ai.commitMessageRewording for prefix ai., only
    * while the feature is enabled.
    */
   public void appendFeatureKey(UsageStats stats, String prefix) {
      if (isEnabled()) {
         stats.recordInvocation(prefix + "commitMessageRewording");
      }
   }

   /**
    * Disabled unless the preference has been set to true.
    */
   final boolean isEnabled() {
      return settings.getBoolean("ai.commitMessageRewording.enabled", false);
   }

   void setEnabled(boolean enabled) {
      settings.putBoolean("ai.commitMessageRewording.enabled", enabled);
   }

   /**
    * Submitted as a blocking job, so it is queued even while other work is pending. Builds a
    * ComposeTask for each marked commit lacking a usable entry, runs them all, then checks results
    * with the generation captured by initiate.
    */
   private void composeMessages(@NotNull RepoState newState, @NotNull CommitMessagePrompt prompt,
                                @NotNull ConnectionHost apiKeyProvider, int myRootIndex) {
      schedule(() -> {
         RepositoryInfo repository = newState.getRepository();

         CommitNet commitNet = newState.getCommitNet();
         if (commitNet == null) {
            LOG.warn("Compose: No CommitNet present.");
            return;
         }

         List<Sha1Digest> allCommits = listCommits(commitNet);
         List<Sha1Digest> commitsToCompose = new ArrayList<>();

         synchronized (cacheLock) {
            for (Sha1Digest candidate : allCommits) {
               PendingCommit pending = pendingCommits.get(candidate);
               // Commits whose generation is running or whose replacement is ready are skipped;
               // commits never seen, or whose entry finished without a replacement, are composed
               // again.
               if (pending == null || (pending.task == null && pending.replacement == null)) {
                  commitsToCompose.add(candidate);
               }
            }
         }

         PatternRewriter rewriter = PatternRewriter.load();
         List<ComposeTask> composeTasks = new ArrayList<>();
         try (RepositoryClient environment = environmentFactory.createClientEnvironment(repository)) {
            for (Sha1Digest commitId : commitsToCompose) {
               int maxDiffSize = prompt.getMaxDiffSize();
               Repository6 client = environment.openRepository();

               Commit2 commit = client.getCommit(commitId);
               String message = commit.getMessage().trim();

               // An empty replacement only probes for a marker: null means the pattern did not
               // match and the commit is left alone.
               String candidate = rewriter.rewrite(message, "");
               if (candidate == null) {
                  continue;
               }

               synchronized (composeLock) {
                  // The first marked commit triggers this; isEnabled is read through the UI
                  // dispatcher with syncCall before the dialog is shown.
                  if (needsConfirmation) {
                     boolean enabled = Boolean.TRUE.equals(DisplayManager.syncCall(this::isEnabled, uiDispatcher));
                     if (!enabled) {
                        LOG.info("Cancelling composition, not enabled");
                        return;
                     }

                     boolean confirmed = MessageDialogs.askQuestion("sgAiCommitMessageReworder", "Commit Message Rewording", "Do you want to reword marked commits in the background?", "NorteRex has detected a commit message containing an AI-generation marker. If the commit has not yet been pushed, it can be automatically reworded in the background.\n\nYou can enable or disable this option from the AI popup menu.", "Reword", false, windowHost);
                     // Declining turns the feature off and ends the whole run before any pending
                     // entry or task is created.
                     if (!confirmed) {
                        LOG.info("Cancelling composition, not confirmed");
                        DisplayManager.syncExec(() -> setEnabled(false), uiDispatcher);
                        return;
                     }

                     // Cleared in memory first so the remaining commits in this loop and later
                     // runs skip the dialog; the preference then persists the answer.
                     needsConfirmation = false;

                     DisplayManager.syncExec(() -> settings.putBoolean("ai.commitMessageRewording.confirmed", true), uiDispatcher);
                  }
               }

               final Sha1Digest treeId = commit.getTree();
               // cache key: the commit's tree and its first parent's tree
               final Sha1Digest baseTreeId = commit.getParents().size() >= 1 ?
                     client.getCommit(commit.getParents().getFirst()).getTree() : null;

               // Example: another commit with the same tree and the same first-parent tree maps to
               // this key and reuses any replacement cached under it.
               final TreeKey key = new TreeKey(treeId, baseTreeId);
               synchronized (cacheLock) {
                  String replacement = messageCache.get(key);
                  if (replacement != null) {
                     LOG.info("Compose: Commit " + commitId + ": reusing existing message of tree id " + key.treeId);
                     // Stored with a replacement and no task, so the next check treats it as ready
                     // without an AI call.
                     pendingCommits.put(commitId, new PendingCommit(key, message, replacement, null, null));
                     continue;
                  }
               }

               var diffCommand = environment.createWorkTreeCommand();
               // Requests one byte more than the limit so an oversized diff is detectable: with a
               // limit of 1000, a 1001-byte result fails the check below. Root commits diff
               // against no parent.
               byte[] diff = diffCommand.getDiff(commitId, commit.getParentCount() > 0 ? commit.getParents().getFirst() : null, maxDiffSize + 1);
               if (diff.length > maxDiffSize) {
                  LOG.info("Compose: Commit " + commit + ": diff too large (" + diff.length + " > " + maxDiffSize + ")");
                  // The literal text <diff too large> becomes the replacement, and the check
                  // substitutes it for the marker like an AI result.
                  pendingCommits.put(commitId, new PendingCommit(key, message, "<diff too large>", null, null));
                  continue;
               }

               var task = new ComposeTask(message, diff, prompt, apiKeyProvider, aiClient, new CommitLookup(this, commitId));
               LOG.info("Compose: Starting commit message generation for " + commitId.toHexString() + " with current message '" + message + "'");

               synchronized (cacheLock) {
                  // The entry carries the task before its thread starts, so a check running
                  // meanwhile counts the commit as blocking.
                  pendingCommits.put(commitId, new PendingCommit(key, message, null, null, task));
               }
               composeTasks.add(task);
            }
         } catch (GitException e) {
            throw new IOException(e);
         }

         if (!composeTasks.isEmpty()) {
            // The busy flag is reset in finally, even when a join is interrupted.
            progressReporter.setProgress(true);
            try {
               List<Thread> threads = new ArrayList<>();
               for (ComposeTask task : composeTasks) {
                  // All tasks run in parallel, one virtual thread each.
                  threads.add(Thread.ofVirtual().start(task));
               }

               for (Thread thread : threads) {
                  try {
                     // Each join waits up to 60 seconds from its own call, so three hung tasks can
                     // hold the job up to three minutes; a task still running afterwards keeps its
                     // entry blocking.
                     thread.join(60_000);
                  } catch (InterruptedException e) {
                     throw new IOException(e);
                  }
               }

            } finally {
               progressReporter.setProgress(false);
            }
         }

         // Uses the generation captured in initiate, so a root change during generation discards
         // these results.
         checkCompletedCommits(newState, myRootIndex);
      }, true);
   }

   /**
    * Must be called on the SWT thread. Blocking tasks are always submitted; non-blocking ones are
    * dropped while serialExecutor is busy. Each task is wrapped in a RewordJob bound to this
    * reworder.
    */
   private void schedule(@NotNull IoTask task, boolean blocking) {
      DisplayManager.checkSwtThread();

      if (serialExecutor.isBusy() && !blocking) {
         return;
      }

      serialExecutor.submit(new RewordJob(this, task));
   }

   /**
    * Runs off the SWT thread. Applies finished replacements only when no pending commit is still
    * running and the repository still matches the latest initiate state, then clears
    * pendingCommits and notifies both callbacks.
    */
   private void checkCompletedCommits(@NotNull RepoState newState, int myRootIndex) throws IOException {
      DisplayManager.checkNotSwtThread();

      synchronized (cacheLock) {
         int currentRootIndex = rootGeneration.get();
         // Results from an older root are dropped before the empty test, so they can never be
         // applied here.
         if (myRootIndex != currentRootIndex) {
            LOG.warn("Disposing obsolete pending commits (expected root index=" + myRootIndex + ", actual root index=" + currentRootIndex + ")");
            pendingCommits.clear();
         }

         if (pendingCommits.isEmpty()) {
            return;
         }
      }

      RepositoryInfo repository = newState.getRepository();
      Sha1Digest newHead = repository.getHeadId();
      Sha1Digest newTree = resolveTree(repository);

      // repoState may have advanced since this job was scheduled; a differing HEAD id or HEAD ref
      // value leaves the decision to a newer initiate call.
      Sha1Digest stateHead = (repoState != null) ? repoState.getRepository().getHeadId() : null;
      Sha1Digest stateTree = (repoState != null) ? resolveTree(repoState.getRepository()) : null;

      if (!Objects.equals(newHead, stateHead) || !Objects.equals(newTree, stateTree)) {
         LOG.debug("Checking for completed commits: WT state changed");
         return;
      }

      final RepositoryState repositoryState = repository.getRepoState();
      if (repositoryState != RepositoryState.NORMAL) {
         LOG.debug("Checking for completed commits: non-standard state");
         return;
      }

      List commitIds = listCommits(Assertions.requireNotNull(newState.getCommitNet()));

      final Map<Sha1Digest, String> updatedMessages = new HashMap<>();
      final Set<Sha1Digest> blocking = new HashSet<>();
      PatternRewriter rewriter = PatternRewriter.load();

      // Step 1: find completed commits
      synchronized (cacheLock) {
         // Drops entries for commits no longer returned by listCommits.
         pendingCommits.keySet().retainAll(commitIds);
         for (Sha1Digest commitId : pendingCommits.keySet()) {
            PendingCommit pending = pendingCommits.get(commitId);
            if (pending == null || pending.task != null) {
               // commit is not yet done
               blocking.add(commitId);
               continue;
            }

            if (pending.error != null) {
               // One failed generation aborts the whole check with an IOException.
               throw new IOException(pending.error);
            }

            if (pending.replacement == null) {
               continue;
            }

            // The marker is replaced with the AI text; the stored message matched the pattern when
            // it was composed.
            String updated = Assertions.requireNotNull(rewriter.rewrite(pending.message, pending.replacement));

            // Loop guard: if the result still matches, e.g. because the AI text itself contains
            // @ai, the commit is skipped with a warning.
            String check = rewriter.rewrite(updated, pending.replacement);
            if (check == null) {
               updatedMessages.put(commitId, updated);
            } else {
               LOG.warn("AI replacement loops for commit " + commitId + " with message '" + pending.message + "'");
            }
         }
      }

      if (updatedMessages.isEmpty()) {
         LOG.debug("Checking for completed commits: None");
         // Tested before blocking, so onDone is called when nothing is ready even if some tasks
         // are still running.
         onDone.accept(null);
         return;
      }
      // When some results are ready but others still run, nothing is rewritten yet; a later check
      // applies all messages together.
      if (blocking.size() > 0) {
         LOG.debug("Checking for completed commits: Not yet present: " + blocking.stream().sorted().toList());
         return;
      }

      // Step 2: update messages
      try {
         try (RepositoryClient environment = environmentFactory.createClientEnvironment(repository)) {
            Repository6 client = environment.openRepository();

            // HEAD is re-read through a fresh client; a mismatch with the RepositoryInfo means
            // HEAD moved since the check began.
            Sha1Digest newHead2 = client.getRequiredHead();
            Sha1Digest currentHead2 = repository.getHeadId();
            if (!Objects.equals(newHead2, currentHead2)) {
               LOG.warn("Checking for completed commits: Postponing commit message update due to concurrent " +
                     "head change: expected=" + currentHead2 + ", actual=" + newHead2);
               return;
            }

            OperationInProgress repositoryState2 = client.getRepositoryState();
            // Any operation in progress reported by the client postpones rewriting.
            if (repositoryState2 != null) {
               LOG.warn("Checking for completed commits: Postponing commit message update due to non-standard repo " +
                     "state (" + repositoryState2.name() + ")");
               return;
            }

            LOG.info("Checking for completed commits: Updating commit messages");
            CommitMessageRewriter commitMessageRewriter = new CommitMessageRewriter(environment);
            // All updated messages are rewritten in one call, keyed by commit id.
            commitMessageRewriter.rewriteMessages(updatedMessages, OutputListener.ECHO);

            client.reopenHandle();

            LOG.info("Checking for completed commits: Commit messages updated at new HEAD " + client.getHeadCommit());
         }
      } catch (GitException e) {
         throw new IOException(e);
      }

      synchronized (cacheLock) {
         // Every entry is cleared, including ones skipped by the loop guard, so those commits
         // count as unseen and are composed again by a later run.
         pendingCommits.clear();
      }

      onDone.accept(null);
      onRewordedHead.accept(repository);
   }

   /**
    * Keeps lines not starting with # and trims the result; e.g. fix, newline, # note gives fix. A
    * # after leading spaces is kept.
    */
   static String stripComments(@NotNull String message) {
      StringBuilder result = new StringBuilder();
      for (String line : message.split("\n")) {
         if (!line.startsWith("#")) {
            result.append(line).append("\n");
         }
      }
      return result.toString().trim();
   }

   /**
    * Returns what the ref database maps the HEAD ref to, or null when HEAD is absent;
    * checkCompletedCommits compares it alongside the HEAD id.
    */
   private static @Nullable Sha1Digest resolveTree(@NotNull RepositoryInfo repository) {
      CommitRef3 headRef = repository.getHead();
      if (headRef == null) {
         return null;
      }

      return repository.getRefDatabase().lookupValue(headRef);
   }

   /**
    * Runs a CommitChainCollector over the commit net and rethrows GitException as IOException.
    */
   private static List<Sha1Digest> listCommits(CommitNet commitNet) throws IOException {
      List<Sha1Digest> allCommits;
      try {
         allCommits = commitNet.execute(new CommitChainCollector());
      } catch (GitException e) {
         throw new IOException(e);
      }
      return allCommits;
   }
}
