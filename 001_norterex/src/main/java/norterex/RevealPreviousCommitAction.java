/*
 * Back navigation for the log graph. Each change of the single selected commit is recorded into a
 * bounded history, and executing reveals the most recent remembered commit that still exists and
 * differs from the current one. Row-selection events feed recordSelection. Anchor events either
 * trim stale tail entries or, when the repository location or the filter state changed, restart
 * the history from the current selection. current holds the selection that becomes the next
 * history entry once the selection moves.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevealPreviousCommitAction extends PathActionBase {
   private static final boolean debugEnabled = DebugFlags.isExpensiveCheckEnabled();
   /**
    * Oldest entry first; capped at 100 entries and kept free of adjacent duplicates.
    */
   private final LinkedList history = new LinkedList<>();
   private final RevelationListener output;
   private final LogGraphPresenter resolver;
   private final RefLogPanelModel tracker;
   @Nullable
   private HistoryEntry current;
   /**
    * Time of the last push into history, used to merge selections made less than 300 ms apart.
    */
   private long lastChangeTime;
   /**
    * Repository and filter state seen by the previous anchor event, compared with the new state to
    * choose between trimming and clearing.
    */
   @Nullable
   private RepoPaths lastState;
   private boolean wasBusy;

   public RevealPreviousCommitAction(@NotNull RevelationListener output, @NotNull LogWindowSelection selection, @NotNull LogGraphPresenter breadCrumbs) {
      super(selection);
      this.output = output;
      this.resolver = breadCrumbs;
      this.tracker = breadCrumbs.getGraphPanel();
      this.tracker.addAnchorListener(x -> {
         CommitGraph repoGraph = this.tracker.getGraphSelection();
         RepoPaths paths = repoGraph != null ? repoGraph.getRepository() : null;
         boolean isBusy = repoGraph != null && repoGraph.hasNodeFilter();
         if (FilePath.isSameLocation(paths, this.lastState) && this.wasBusy == isBusy) {
            if (this.trimHistory(repoGraph, null)) {
               this.fireChanged();
            }
         } else {
            this.history.clear();
            this.current = null;
            this.recordSelection();
            this.fireChanged();
         }

         this.lastState = paths;
         this.wasBusy = isBusy;
      });
      this.tracker.addRowSelectionListener(() -> this.recordSelection());
      this.initialize();
   }

   protected boolean canGoBack(@NotNull LogWindowSelection selection) {
      RepositoryInfo repository = selection.getRepository(false);
      return repository != null && this.history.size() >= 1;
   }

   /**
    * Pops entries from the tail, skipping any whose commit is no longer in the graph or that
    * equals the current selection. An entry with a commit is revealed by id; an entry without one
    * asks the presenter for a head request. If nothing is found, it falls back first to the head
    * request when navigation is possible, then to the repository's head id, which also becomes
    * current.
    */
   protected void updateSelection(@NotNull LogWindowSelection selection) {
      RepositoryInfo repository = selection.findRepository(false);
      if (!this.history.isEmpty()) {
         CommitGraph repoGraph = this.tracker.getGraphSelection();
         HistoryEntry currentEntry = this.currentSelection();
         if (repoGraph == null) {
            return;
         }

         Revelation reveal = null;
         HistoryEntry entry = null;

         while (this.history.size() > 0) {
            entry = (HistoryEntry)this.history.removeLast();
            if (repoGraph.findNode(entry.commitId) == null || currentEntry != null && Objects.equals(entry, currentEntry)) {
               continue;
            }

            if (entry.commitId != null) {
               boolean unlinked = RevealHeadCommitAction.isUnlinked(selection);
               Set<CommitIdSelection> commits = Collections.singleton(new CommitIdSelection(entry.commitId, null));
               reveal = new Revelation(commits, RefSelectionMode.SET, false, true, unlinked);
               break;
            }

            reveal = this.resolver.createHeadRequest(RefSelectionMode.SET, true);
            if (reveal != null) {
               break;
            }
         }

         if (reveal == null) {
            if (CommitGraph.canNavigate(repoGraph, true, false)) {
               entry = null;
               reveal = this.resolver.createHeadRequest(RefSelectionMode.SET, true);
            }

            if (reveal == null) {
               Sha1Digest headId = repository.getHeadId();
               if (headId != null) {
                  entry = new HistoryEntry(headId);
                  reveal = new Revelation(
                     Collections.singleton(new CommitIdSelection(Assertions.requireNotNull(entry.commitId), null)), RefSelectionMode.SET, false, true, false
                  );
               }
            }
         }

         // Popped entries stay removed. After the reveal, trimHistory also drops tail entries
         // equal to the new current entry, so the next step back does not land on it.
         this.checkHistory();
         this.current = entry;
         if (reveal != null) {
            this.output.onRevealed(reveal);
         }

         this.trimHistory(repoGraph, this.current);
         this.fireChanged();
      }
   }

   /**
    * Removes tail entries whose commit is gone from the graph, equals the single selected commit,
    * or equals selected, and reports whether anything was removed. Example: history [A, B] with B
    * selected becomes [A] and the method returns true.
    */
   private boolean trimHistory(@Nullable CommitGraph graph, @Nullable HistoryEntry selected) {
      if (graph == null) {
         return false;
      } else {
         boolean changed = false;
         CommitNode currentCommit = this.currentCommit();

         while (this.history.size() > 0) {
            HistoryEntry last = (HistoryEntry)this.history.getLast();
            if (graph.findNode(last.commitId) != null
               && (currentCommit == null || !Objects.equals(currentCommit.getId(), last.commitId))
               && (selected == null || !Objects.equals(selected.commitId, last.commitId))) {
               break;
            }

            this.history.removeLast();
            changed = true;
         }

         // When trimming emptied the history and the selection is neither a labeled commit nor
         // HEAD, a commit-less entry is added if the graph allows navigation. This keeps canGoBack
         // true, and a later step back takes the head-request path.
         if (changed
            && this.history.isEmpty()
            && (currentCommit == null || currentCommit.getLabelSource() == null && !currentCommit.isHead())
            && CommitGraph.canNavigate(graph, true, true)) {
            this.history.add(new HistoryEntry(null));
         }

         if (this.current != null && graph.findNode(this.current.commitId) == null) {
            this.current = null;
         }

         this.checkHistory();
         return changed;
      }
   }

   /**
    * Pushes the old current entry when the single selected commit changes, then makes the new
    * selection current. A change less than 300 ms after the previous push replaces the last entry
    * when at least two exist. Example: with current A, selecting B at 0 ms gives [A]; C at 100 ms
    * gives [A, B]; D at 200 ms removes B and gives [A, C].
    */
   private void recordSelection() {
      HistoryEntry selection = this.currentSelection();
      if (this.current == null) {
         this.current = selection;
         this.fireChanged();
      } else if (selection == null || !Objects.equals(this.current.commitId, selection.commitId)) {
         long now = System.currentTimeMillis();
         if (this.lastChangeTime > now - 300L && this.history.size() >= 2) {
            this.history.removeLast();
         }

         // Skips the push when the last entry already equals current, which keeps adjacent entries
         // distinct.
         if (this.history.isEmpty() || !Objects.equals(this.history.getLast(), this.current)) {
            this.history.add(this.current);
            this.lastChangeTime = now;

            while (this.history.size() > 100) {
               this.history.removeFirst();
            }
         }

         this.current = selection;
         this.checkHistory();
         this.fireChanged();
      }
   }

   @Nullable
   private HistoryEntry currentSelection() {
      CommitNode commit = this.currentCommit();
      return commit != null ? new HistoryEntry(commit.getCommitId()) : null;
   }

   /**
    * Returns null unless exactly one commit is selected, so a multi-selection is recorded as no
    * selection.
    */
   @Nullable
   private CommitNode currentCommit() {
      Set<CommitNode> commits = this.tracker.getGraphView().getSelectedCommits();
      return commits.size() != 1 ? null : commits.iterator().next();
   }

   /**
    * With expensive checks enabled, asserts that no entry is null and no two neighbors are equal;
    * otherwise it does nothing.
    */
   private void checkHistory() {
      if (debugEnabled) {
         HistoryEntry prev = null;

         for (HistoryEntry entry : (LinkedList<HistoryEntry>)this.history) {
            Assertions.requireNotNull(entry);
            if (prev != null) {
               Assertions.assertTrue(!Objects.equals(entry, prev));
            }

            prev = entry;
         }
      }
   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return this.canGoBack((LogWindowSelection)k);
   }

   @Override
   protected void execute(@NotNull Object k) {
      this.updateSelection((LogWindowSelection)k);
   }

   /**
    * One remembered selection; entries are equal when they name the same commit, and the entry
    * without a commit stands for an empty selection.
    */
   private static final class HistoryEntry {
      @Nullable
      final Sha1Digest commitId;

      HistoryEntry(@Nullable Sha1Digest commitId) {
         this.commitId = commitId;
      }

      @Override
      public boolean equals(Object o) {
         return o instanceof HistoryEntry other && Objects.equals(this.commitId, other.commitId);
      }

      @Override
      public int hashCode() {
         return Objects.hashCode(this.commitId);
      }

      @Override
      public String toString() {
         return String.valueOf(this.commitId);
      }
   }
}
