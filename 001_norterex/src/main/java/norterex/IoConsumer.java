package norterex;

import java.io.IOException;

/**
 * Consumer allowed to throw IOException.
 */
public interface IoConsumer {
  void accept(Object a) throws IOException;
}
