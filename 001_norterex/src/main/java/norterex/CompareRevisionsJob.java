package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares two files of different repositories, each read from HEAD or from the working tree, and
 * opens the comparison; each side is read through a client of its own repository.
 */
final class CompareRevisionsJob extends CommandOperation {
   private final TaskContext first;
   private final boolean firstFromHead;
   private final TaskContext second;
   private final boolean secondFromHead;
   private final DiffService textSupport;
   private final RepositoryClientFactory environmentFactory;
   private final ShellScope dialogParent;

   CompareRevisionsJob(@NotNull TaskContext first, boolean firstFromHead, @NotNull TaskContext second, boolean secondFromHead, @NotNull DiffService textSupport, @NotNull RepositoryClientFactory environmentFactory, @NotNull ShellScope dialogParent) {
      this.first = first;
      this.firstFromHead = firstFromHead;
      this.second = second;
      this.secondFromHead = secondFromHead;
      this.textSupport = textSupport;
      this.environmentFactory = environmentFactory;
      this.dialogParent = dialogParent;
   }

   @Override
   @Nullable
   protected EdtTask doRun(@NotNull ProgressSink monitor, @NotNull Flag cancelCheck) throws CancelledException4, GitException {
      try (RepositoryClient firstClient = this.environmentFactory.createClientEnvironment(this.first.getLocation());
           RepositoryClient secondClient = this.environmentFactory.createClientEnvironment(this.second.getLocation())) {
         CompareSideInput left = this.createSide(this.first, this.firstFromHead, firstClient);
         CompareSideInput right = this.createSide(this.second, this.secondFromHead, secondClient);
         // Both paths are named in the title, for example "[a/x.txt] - [b/y.txt]".
         String title = "[" + this.first.getRefName().toRelativeString() + "] - [" + this.second.getRefName().toRelativeString() + "]";
         return this.textSupport.compareFiles(left, right, null, title, false, this.dialogParent);
      }
   }

   @NotNull
   private CompareSideInput createSide(@NotNull TaskContext target, boolean fromHead, @NotNull RepositoryClient client) throws GitException {
      FsPath path = target.getRefName();
      String displayName = path.toRelativeString();
      ChangedEvent event = new ChangedEvent(target.getLocation(), path);
      Path filePath = event.getPath();
      if (fromHead) {
         boolean excluded = this.textSupport.isExcludedPath(path.getName());
         Path headFile = CompareFilesTask.exportRevision(path, TreeRef.DEFAULT_REF, false, client, null, excluded);
         return CompareSideInput.create(path, displayName, headFile, filePath, displayName + " (HEAD)", this.textSupport.createTextFileSupport(event, true, false));
      }
      // Working-tree content is edited in place and saved back to the real file.
      TextFileSupport fileSupport = this.textSupport.createTextFileSupport(event, true, false);
      return CompareSideInput.createWithContent(path, displayName, filePath, displayName + " (Working Tree)", new TempFileSaver(filePath, fileSupport, fileSupport), fileSupport, client, event, null);
   }
}
