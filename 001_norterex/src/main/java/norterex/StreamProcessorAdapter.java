/*
 * Lets a StreamReadCallback run against an InputStreamSource; a GitException from the callback is
 * wrapped in IOException only so it can pass through the delegate's consumer.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts an InputStreamSource to ContentStreamSource, passing GitException through IOException and
 * back.
 */
class StreamProcessorAdapter implements ContentStreamSource {

  StreamProcessorAdapter(InputStreamSource streamSource) {
    delegate = streamSource;
  }

  @Override
  public Object apply(@NotNull StreamReadCallback streamConsumer) throws RepositoryException {
    try {
      return delegate.consumeWith(is -> {
        try {
          return streamConsumer.consume(is);
        }
        catch (GitException e) {
          throw new IOException(e.getMessage(), e);
        }
      });
    }
    catch (IOException e) {
      // This also catches the wrapped GitException case, so the caller sees a RepositoryException
      // whose cause chain still holds the original error.
      throw new RepositoryException(e);
    }
  }

  final InputStreamSource delegate;
}
