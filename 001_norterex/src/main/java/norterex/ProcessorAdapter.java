/*
 * Presents a ContentStreamSource as an InputStreamSource. The given consumer runs inside a
 * StreamReadCallback, and its IOException is wrapped in RepositoryException to cross the delegate.
 * Any GitException leaving the delegate comes back out as an IOException with the same message.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The inverse of StreamProcessorAdapter: it exposes a ContentStreamSource as an InputStreamSource.
 */
class ProcessorAdapter implements InputStreamSource {

  ProcessorAdapter(ContentStreamSource consumer) {
    delegate = consumer;
  }

  @Override
  public Object consumeWith(@NotNull StreamConsumer consumer) throws IOException {
    try {
      return delegate.apply((StreamReadCallback) is -> {
        try {
          return consumer.consume(is);
        }
        catch (IOException e) {
          throw new RepositoryException(e);
        }
      });
    }
    catch (GitException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  final ContentStreamSource delegate;
}
