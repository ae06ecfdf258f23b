/*
 * Opens an external diff for one file. run exports the compare revision from the default ref, or
 * the working tree file when no revision is given, then exports the index version and resolves the
 * working tree path. It passes these files, a window label and three text-file supports to
 * ExternalDiffSupport and returns the EdtTask it gets back. Saving goes through SaveStageCallback,
 * which reads this task's repository and taskRunner fields.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexEditorOpenTask implements ConfigTask {
   final TaskContext repository;
   private final TextFileSupportProvider textFileFactory;
   private final FsPath compareRevision;
   private final ComparePair headRevisionInfo;
   final CommandContext taskRunner;
   private final ExternalDiffSupport viewFactory;

   public IndexEditorOpenTask(@NotNull TaskContext repository, @Nullable FsPath compareRevision, @Nullable ComparePair headRevisionInfo, ExternalDiffSupport viewFactory, CommandContext taskRunner) {
      this.repository = repository;
      this.textFileFactory = viewFactory;
      this.compareRevision = compareRevision;
      this.headRevisionInfo = headRevisionInfo;
      this.viewFactory = viewFactory;
      this.taskRunner = taskRunner;
   }

   @Override
   public EdtTask run(@NotNull RepositoryClientFactory environmentFactory, @NotNull ProgressSink progressSink, @NotNull Flag cancelFlag, @NotNull ShellScope shellScope) throws GitException {
      // The client is closed on every exit. A close failure after an earlier error is attached to
      // that error as suppressed instead of replacing it, the same pattern as try-with-resources.
      RepositoryClient repositoryClient = environmentFactory.createClientEnvironment(this.repository.getLocation());
      Throwable primaryError = null;

      try {
         FsPath workingTreeFile = this.repository.getRefName();
         Path compareFile = CompareFilesTask.exportRevision(this.compareRevision != null ? this.compareRevision : workingTreeFile, TreeRef.DEFAULT_REF, false, repositoryClient, null, false);
         Path indexFile = CompareFilesTask.exportRevision(workingTreeFile, TreeRef.INDEX, true, repositoryClient, null, false);
         Path exportFile = repositoryClient.getRepository().toPath(workingTreeFile);
         // With no compare revision the label is "Repository (HEAD)". Otherwise the revision's
         // name goes before HEAD, or its relative name when the plain name equals the working
         // file's name, as in "Repository (x, HEAD)".
         StringBuilder labelBuilder = new StringBuilder();
         labelBuilder.append("Repository (");
         if (this.compareRevision != null) {
            String revInfo = this.compareRevision.getName();
            String repoName = workingTreeFile.getName();
            if (Objects.equals(revInfo, repoName)) {
               labelBuilder.append(this.compareRevision.getRelativeName());
            } else {
               labelBuilder.append(revInfo);
            }

            labelBuilder.append(", ");
         }

         labelBuilder.append("HEAD)");
         // Creates three text-file supports, and only the last has its flag on.
         EdtTask task = this.viewFactory.runExternalDiff(this.repository, labelBuilder.toString(), compareFile, indexFile, exportFile, this.createTextFileSupport(false), this.createTextFileSupport(false), this.createTextFileSupport(true), this.headRevisionInfo, new SaveStageCallback(this));
         return task;
      } catch (Throwable error) {
         primaryError = error;
         // Rethrown unchanged, so callers see the original exception.
         throw error;
      } finally {
         if (repositoryClient != null) {
            if (primaryError != null) {
               try {
                  repositoryClient.close();
               } catch (Throwable closeError) {
                  primaryError.addSuppressed(closeError);
               }
            } else {
               repositoryClient.close();
            }
         }

      }
   }

   private TextFileSupport createTextFileSupport(boolean enabled) {
      return this.textFileFactory.createTextFileSupport(this.repository, true, enabled);
   }


}
