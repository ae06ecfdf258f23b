/*
 * Obtains repository content for a path's root from the factory. It exposes that content only
 * after a validity check, and on close returns it to the factory for recycling.
 */
package norterex;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;

public final class FileSession implements Closeable {

  private static final Logger2 log = Log.getLogger( "deepgit.repository" );

  private final FileContent content;

  public FileSession(@NotNull FilePath pathLocation, @NotNull NodeFactory factory, @NotNull TreeChecker checker) {
    content = factory.create( pathLocation.getRootPath(), checker );
  }

  @Override
  public void close() {
    content.release();
  }

  public FileContent getContent() throws GitException {
    content.ensureValid();
    return content;
  }

}
