/*
 * Immutable description of one file conflict: the task context plus the base, left and right file
 * paths, each with a display name, and the path of the merge result. It is passed as a unit to
 * PathConflictResolver.resolve.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class ConflictFileSet
{
  private final TaskContext context;
  private final Path basePath;
  private final String baseName;
  private final Path leftPath;
  private final String leftName;
  private final Path rightPath;
  private final String rightName;
  private final Path mergePath;

  public ConflictFileSet(@NotNull TaskContext context, @NotNull Path basePath, @NotNull String baseName, @NotNull Path leftPath, @NotNull String leftName, @NotNull Path rightPath, @NotNull String rightName, Path mergePath)
  {
    this.context = context;
    this.basePath = basePath;
    this.baseName = baseName;
    this.leftPath = leftPath;
    this.leftName = leftName;
    this.rightPath = rightPath;
    this.rightName = rightName;
    this.mergePath = mergePath;
  }

  public TaskContext getContext() {
    return this.context; } 
  public Path getBasePath() { return this.basePath; } 
  public String getBaseName() { return this.baseName; } 
  public Path getLeftPath() { return this.leftPath; } 
  public String getLeftName() { return this.leftName; } 
  public Path getRightPath() { return this.rightPath; } 
  public String getRightName() { return this.rightName; } 
  public Path getMergePath() { return this.mergePath; }
}
