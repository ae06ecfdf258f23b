/*
 * Offers file-name completions from the CommitFileSets supplied on each call, plus the name of the
 * identity file as the second value of the pair (null without one). The static completeWtFilesProp
 * flag chooses between collectMatches, which uses both unstaged and staged files, and
 * collectPreferred, which uses only one set.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class PreferredSelectionFinder extends CompletionSourceBase {
   final Supplier supplier;

   PreferredSelectionFinder(CommitMessageModel owner, Supplier supplier) {
      this.supplier = supplier;
   }

   @Override
   public NullablePair findCompletions(Predicate nextCharCheck) {
      CommitFileSets selection = (CommitFileSets)this.supplier.get();
      Set unstagedFiles = selection.getLocalFiles();
      Set stagedFiles = selection.getStagedFiles();
      FsPath file = selection.getIdentity();
      String userCompletion = file != null ? file.getName() : null;
      List filesCompletions = CommitMessageModel.completeWtFilesProp.getValueSynchronized() ? this.collectMatches(nextCharCheck, unstagedFiles, stagedFiles) : this.collectPreferred(nextCharCheck, unstagedFiles, stagedFiles);
      return new NullablePair(filesCompletions, userCompletion);
   }

   @NotNull
   private List collectMatches(Predicate nextCharCheck, Set unstagedFiles, Set stagedFiles) {
      Set unstagedCompletions = new HashSet();
      Set stagedCompletions = new HashSet();
      // Falls back to every file only when neither set matched anything.
      collectMatches(unstagedFiles, nextCharCheck, true, unstagedCompletions);
      collectMatches(stagedFiles, nextCharCheck, true, stagedCompletions);
      int count = unstagedCompletions.size() + stagedCompletions.size();
      if (count == 0) {
         collectAll(unstagedFiles, true, unstagedCompletions);
         collectAll(stagedFiles, true, stagedCompletions);
      }

      // Names present in both sets appear once, in the unstaged part; unstaged {a} and staged {a,
      // b} give [a, b].
      stagedCompletions.removeAll(unstagedCompletions);
      List result = CollectionUtils.concat(new List[]{sortedList(unstagedCompletions), sortedList(stagedCompletions)});
      return result;
   }

   @NotNull
   private List collectPreferred(Predicate nextCharCheck, Set unstagedFiles, Set stagedFiles) {
      // Unstaged files win whenever there is at least one; staged files are used only if none are
      // unstaged.
      Set allFiles = unstagedFiles.size() > 0 ? unstagedFiles : stagedFiles;
      Set filesCompletions = new HashSet();
      collectMatches(allFiles, nextCharCheck, true, filesCompletions);
      // With no match, all files of the chosen set are offered.
      if (filesCompletions.isEmpty()) {
         collectAll(allFiles, true, filesCompletions);
      }

      List list = sortedList(filesCompletions);
      return list;
   }
}
