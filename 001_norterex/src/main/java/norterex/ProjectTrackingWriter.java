/*
 * Wraps another save target, passing content reads straight through; after each save it marks the
 * repository path as changed and flushes.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Saves through a delegate and then reports the repository file as changed.
 */
public final class ProjectTrackingWriter implements SaveTarget
{
  @NotNull private final SaveTarget delegate;
  private final TaskContext repository;

  public ProjectTrackingWriter(SaveTarget delegate, TaskContext repository)
  {
    this.delegate = delegate;
    this.repository = repository;
  }

  @Override
  public LineSeparatorSupplier getContent()
  {
    return delegate.getContent();
  }

  @Override
  public void save(@NotNull TextLines content, @NotNull LineSeparator lineSeparatorWriter) throws IOException
  {
    // The mark and flush run only if the delegate save returns normally, because an IOException
    // from it skips both.
    delegate.save(content, lineSeparatorWriter);
    WorkingCopyUtils.markChanged(TaskContext.requirePath(repository), ChangeType.EMPTY);
    WorkingCopyUtils.flush();
  }
}
