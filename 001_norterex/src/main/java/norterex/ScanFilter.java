/*
 * Bundles what a working-tree scan needs: the repository handle, its optional index, a git
 * executable, the scan options and a compatibility flag. The shorter constructors fill that flag
 * from Platform2.isMacOs(), and the first one also takes the handle and index from a Repository6.
 * getRepository validates the admin directory on every call before it hands the repository out.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScanFilter {
   private final GitRepository repository;
   @Nullable
   private final RepoIndex index;
   private final GitExecutable filter;
   private final ScanCache options;
   private final boolean compatibleMode;

   public ScanFilter(@NotNull Repository6 repository, @NotNull GitExecutable filter, @NotNull ScanCache options) {
      this(repository.getHandle(), repository.getIndex(), filter, options, Platform2.isMacOs());
   }

   public ScanFilter(@NotNull GitRepository repository, @Nullable RepoIndex index, @NotNull GitExecutable filter, @NotNull ScanCache options) {
      this(repository, index, filter, options, Platform2.isMacOs());
   }

   public ScanFilter(@NotNull GitRepository repository, @Nullable RepoIndex index, @NotNull GitExecutable filter, @NotNull ScanCache options, boolean compatibleMode) {
      this.repository = repository;
      this.index = index;
      this.filter = filter;
      this.options = options;
      this.compatibleMode = compatibleMode;
   }

   @Nullable
   public RepoIndex getIndex() {
      return this.index;
   }

   @NotNull
   public GitRepository getRepository() throws GitException {
      GitRepository repo = this.repository;
      // Re-checks the work tree and git directory each time; a failing check throws GitException
      // instead of returning the handle.
      GitRepository.checkAdminDir(this.repository.getWorkTree(), this.repository.getGitDir(), this.repository.getOptions());
      return repo;
   }

   @NotNull
   public GitExecutable getGitExecutable() {
      return this.filter;
   }

   @NotNull
   public ScanCache getOptions() {
      return this.options;
   }

   public boolean getCompatibleMode() {
      return this.compatibleMode;
   }
}
