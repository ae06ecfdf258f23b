/*
 * Turns a selection of file entries into comparisons. For each entry it picks a DiffMode from the
 * SelectionFlags, the FlagProvider, and a preset mode or the user's choice. It turns the entry,
 * plus a linked source path when one applies, into one (left, right) RevisionSide pair and passes
 * it to CompareRequestQueue, which runs CompareFilesTask. Two selected entries can instead be
 * compared with each other; pairs from different locations go to CompareRevisionsJob.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.miratra.core.prop.BooleanProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShowChangesAction4 {
   /**
    * Static, so every instance reads the same preference.
    */
   private static final BooleanProperty askOption = new AskForIndexOption();
   private final CompareRequestQueue queue;
   private final DiffService repository;
   /**
    * Supplies the preset mode for a single entry that has both working-tree and index changes;
    * null makes showSingleFileChange always ask.
    */
   private final Supplier modeSupplier;
   private final FlagProvider indexChecker;
   private final DateFormatProvider dateFormats;
   private final ShellScope dialogParent;
   final TaskSubmitter taskRunner;
   final RepositoryClientFactory environmentFactory;
   final LogWindowOpener optionalHelper;
   final EdtExecutor executor;

   /**
    * True when any entry is comparable, or when exactly two entries are selected, since those can
    * always be compared with each other. An empty collection gives false.
    */
   public static boolean shouldCompare(@NotNull Collection entries) {
      Iterator iterator = entries.iterator();

      DetailedEntry entry;
      while(iterator.hasNext()) {
         entry = (DetailedEntry)iterator.next();
         if (isComparable(entry)) {
            return true;
         }
      }

      return entries.size() == 2;
   }

   public ShowChangesAction4(DiffService repository, Supplier<DiffMode> modeSupplier, FlagProvider indexChecker, DateFormatProvider dateFormats, ShellScope dialogParent, TaskSubmitter taskRunner, RepositoryClientFactory environmentFactory, @Nullable LogWindowOpener optionalHelper, EdtExecutor executor) {
      this.repository = repository;
      this.modeSupplier = modeSupplier;
      this.indexChecker = indexChecker;
      this.dateFormats = dateFormats;
      this.dialogParent = dialogParent;
      this.taskRunner = taskRunner;
      this.environmentFactory = environmentFactory;
      this.optionalHelper = optionalHelper;
      this.executor = executor;
      this.queue = new CompareRequestQueue(taskRunner);
   }

   @Nullable
   public FsPath getRevision(DetailedEntry entry) {
      Target link = entry.getLink();
      if (link != null && !link.isRecursive()) {
         return link.getSourceRef();
      } else {
         return null;
      }
   }

   /**
    * Direct requests always ignore whitespace.
    */
   public void showChanges(@NotNull TaskContext target, @Nullable TaskContext otherTarget, DiffMode mode) {
      this.showChangesWithOptions(target, otherTarget, mode, true);
   }

   /**
    * Returns whether a comparison was started or a dialog was shown. A single entry with a
    * category goes only to openComparison, which returns false when no helper exists.
    */
   public boolean compareSelection(@NotNull Collection entries) {
      if (entries.size() == 1) {
         DetailedEntry entry = (DetailedEntry)entries.iterator().next();
         if (entry.getCategory() != null) {
            return this.openComparison(entry);
         }
      }

      List comparable = filterComparable(entries);
      if (entries.size() == 2) {
         // When not both entries are comparable, the two files are compared with each other
         // straight away. Otherwise SelectionCallback receives the user's choice.
         if (comparable.size() != 2) {
            this.compareTwoSelectedFiles(entries);
            return true;
         } else {
            (new AffirmationDialog("sgCompareTwoFiles", "Compare", "Should the selected two files be compared with each other?", "The files can be compared to their repository content or to each other.", "Compare with Each Other", "Compare with Repository", true, false, this.dialogParent)).show(new SelectionCallback(this, entries, comparable));
            return true;
         }
      } else if (comparable.size() > 0) {
         // Any other count, including a single entry without a category, shows changes for the
         // comparable entries only.
         this.showChangesDialog(comparable);
         return true;
      } else {
         return false;
      }
   }

   private boolean openComparison(DetailedEntry entry) {
      if (this.optionalHelper == null) {
         return false;
      } else {
         this.taskRunner.submit(new OpenComparisonJob(this, entry));
         return true;
      }
   }

   /**
    * A single entry takes the path that may ask the user. For several entries a mode is chosen
    * without asking, and entries with both working-tree and index changes get HEAD vs Working
    * Tree.
    */
   private void showChangesForEach(List<DetailedEntry> entries) {
      if (entries.size() == 1) {
         this.showSingleFileChange(entries.getFirst());
      } else {
         // Keyed by entry, so duplicate entries collapse into one. The windows open in the order
         // of the hash map, not the selection order.
         HashMap modes = new HashMap();

         for (DetailedEntry entry : entries) {
            SelectionFlags flags = new SelectionFlags(entry);
            DiffMode mode;
            if (flags.hasWorkingTreeChange && flags.hasIndexChange) {
               mode = DiffMode.HEAD_VS_WORKING_TREE;
            } else if (flags.hasWorkingTreeChange && flags.hasConflict) {
               mode = DiffMode.INDEX_VS_WORKING_TREE;
            } else if (flags.hasIndexChange && !this.indexChecker.isEnabled2()) {
               mode = DiffMode.HEAD_VS_INDEX;
            } else {
               mode = DiffMode.HEAD_VS_WORKING_TREE;
            }
            modes.put(entry, mode);
         }

         Iterator iterator = modes.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry modeEntry = (Map.Entry)iterator.next();
            // This path never ignores whitespace, unlike the single-entry path.
            this.showChange((DetailedEntry)modeEntry.getKey(), (DiffMode)modeEntry.getValue(), false);
         }

      }
   }

   /**
    * A usable link supplies the left side's path: a local link only for modes ending at the
    * working tree, and a remote link only for HEAD vs Working Tree or HEAD vs Index. Example: a
    * local link with HEAD vs Working Tree compares HEAD at the link source with the working tree
    * at the entry.
    */
   void showChange(DetailedEntry entry, DiffMode mode, boolean ignoreWhitespace) {
      Target link = entry.getLink();
      TaskContext target = entry.getTarget();
      ChangedEvent otherTarget = null;
      if (link != null && !link.isRecursive()) {
         FsPath sourceRef = link.getSourceRef();
         if (link.isLocal() && (mode == DiffMode.HEAD_VS_WORKING_TREE || mode == DiffMode.INDEX_VS_WORKING_TREE)) {
            otherTarget = new ChangedEvent(target.getLocation(), sourceRef);
         } else if (!link.isLocal() && (mode == DiffMode.HEAD_VS_WORKING_TREE || mode == DiffMode.HEAD_VS_INDEX)) {
            otherTarget = new ChangedEvent(target.getLocation(), sourceRef);
         }
      }

      this.showChangesWithOptions(target, otherTarget, mode, ignoreWhitespace);
   }

   void showChangesDialog(List<DetailedEntry> entries) {
      OpenManyFilesWarning.confirmOpenDetailed(entries.size(), "Show Changes", "show changes for", "Show Changes", () -> {
         this.showChangesForEach(entries);
      }, this.dialogParent);
   }

   /**
    * The left side of the pair uses the other target's path and the right side uses the target's
    * path. An other target from a different location is ignored, and the target is compared with
    * itself. The target's location becomes the RepoPaths of the queued task.
    */
   private void showChangesWithOptions(@NotNull TaskContext target, @Nullable TaskContext otherTarget, DiffMode mode, boolean ignoreWhitespace) {
      FsPath path = target.getRefName();
      if (otherTarget == null || !FilePath.isSameLocation(target.getLocation(), otherTarget.getLocation())) {
         otherTarget = target;
      }

      FsPath otherPath = otherTarget.getRefName();
      List comparisons;
      if (mode == DiffMode.INDEX_VS_WORKING_TREE) {
         comparisons = Collections.singletonList(new Pair2(RevisionSide.index(otherPath), RevisionSide.workingTree(path)));
      } else if (mode == DiffMode.HEAD_VS_WORKING_TREE) {
         comparisons = Collections.singletonList(new Pair2(RevisionSide.head(otherPath), RevisionSide.workingTree(path)));
      } else {
         if (mode != DiffMode.HEAD_VS_INDEX) {
            // Only the three modes handled above are valid here.
            throw new BugException();
         }

         comparisons = Collections.singletonList(new Pair2(RevisionSide.head(otherPath), RevisionSide.index(path)));
      }

      this.queue.enqueue(comparisons, this.repository, target.getLocation(), ignoreWhitespace, this.environmentFactory, this.dateFormats, this.executor);
   }

   /**
    * When exactly one side comes from HEAD, the sides are swapped so that side is on the left.
    * Example: first from the working tree and second from HEAD swaps them, so the left is second
    * at HEAD and the right is first in the working tree.
    */
   private void compareTwoRevisions(TaskContext first, boolean firstFromHead, TaskContext second, boolean secondFromHead) {
      boolean leftFromHead = firstFromHead;
      boolean rightFromHead = secondFromHead;
      if (!firstFromHead && secondFromHead) {
         TaskContext swap = first;
         first = second;
         second = swap;
         leftFromHead = true;
         rightFromHead = false;
      }

      if (!FilePath.isSameLocation(first.getLocation(), second.getLocation())) {
         // Files in different locations cannot share one client, so a separate job compares them.
         this.taskRunner.submit(new CompareRevisionsJob(first, leftFromHead, second, rightFromHead, this.repository, this.environmentFactory, this.dialogParent));
      } else {
         RevisionSide left = leftFromHead ? RevisionSide.head(first.getRefName()) : RevisionSide.workingTree(first.getRefName());
         RevisionSide right = rightFromHead ? RevisionSide.head(second.getRefName()) : RevisionSide.workingTree(second.getRefName());
         List comparisons = Collections.singletonList(new Pair2(left, right));
         this.queue.enqueue(comparisons, this.repository, first.getLocation(), true, this.environmentFactory, this.dateFormats, this.executor);
      }
   }

   /**
    * With both working-tree and index changes, the user is asked when no mode is preset or the
    * preference is on, and IndexOptionCallback carries on from the answer. Otherwise the preset
    * mode is used. In every other case the mode is derived and the preset is ignored.
    */
   private void showSingleFileChange(DetailedEntry entry) {
      SelectionFlags flags = new SelectionFlags(entry);
      DiffMode mode = (DiffMode)this.modeSupplier.get();
      if (flags.hasWorkingTreeChange && flags.hasIndexChange) {
         // ask the user which states to compare unless a mode is preset and asking is disabled
         if (mode == null || askOption.getValueSynchronized()) {
            ShowLocalChangesDialog dialog = new ShowLocalChangesDialog(PathConverter.toRelativePath(entry.getTreeRef()), this.dialogParent);
            dialog.show(new IndexOptionCallback(this, entry, dialog));
            return;
         }
      } else if (flags.hasWorkingTreeChange && flags.hasConflict) {
         mode = DiffMode.INDEX_VS_WORKING_TREE;
      } else if (flags.hasIndexChange && !this.indexChecker.isEnabled2()) {
         mode = DiffMode.HEAD_VS_INDEX;
      } else {
         mode = DiffMode.HEAD_VS_WORKING_TREE;
      }

      this.showChange(entry, mode, true);
   }

   /**
    * Needs at least two entries and uses the first two in iteration order. An entry that isNewFile
    * accepts is read from HEAD; any other entry is read from the working tree.
    */
   final void compareTwoSelectedFiles(Collection<DetailedEntry> entries) {
      Iterator iterator = entries.iterator();
      DetailedEntry first = (DetailedEntry)iterator.next();
      DetailedEntry second = (DetailedEntry)iterator.next();
      boolean firstNew = isNewFile(first);
      boolean secondNew = isNewFile(second);
      this.compareTwoRevisions(first.getTarget(), firstNew, second.getTarget(), secondNew);
   }

   private boolean isNewFile(DetailedEntry entry) {
      WorkTreeFileStatus status = entry.getNameRef();
      return status == WorkTreeFileStatus.MISSING || status == WorkTreeFileStatus.DELETED;
   }

   private static List<DetailedEntry> filterComparable(Collection<DetailedEntry> entries) {
      List result = new ArrayList(entries.size());
      Iterator iterator = entries.iterator();

      while(iterator.hasNext()) {
         DetailedEntry entry = (DetailedEntry)iterator.next();
         if (isComparable(entry)) {
            result.add(entry);
         }
      }

      return result;
   }

   /**
    * True when the working tree is modified and the index status is not INTENT_TO_ADD, or when the
    * index is MODIFIED or UNCHANGED with an unchanged working tree. Otherwise it is true only when
    * the overall status is null. Example: INTENT_TO_ADD with a MODIFIED status fails both tests
    * and gives false.
    */
   private static boolean isComparable(DetailedEntry entry) {
      WorkTreeFileStatus nameStatus = entry.getNameRef();
      IndexStatus indexStatus = entry.getKeyRef();
      WorkingTreeStatus status = entry.getStatus();
      if ((status == WorkingTreeStatus.MODIFIED || WorkTreeFileStatus.isModifiedOrHead(nameStatus)) && indexStatus != IndexStatus.INTENT_TO_ADD) {
         return true;
      } else {
         return (indexStatus == IndexStatus.MODIFIED || indexStatus == IndexStatus.UNCHANGED) && (WorkTreeFileStatus.isUnchangedState(nameStatus) || status == WorkingTreeStatus.UNCHANGED) ? true : status == null;
      }
   }
}
