/*
 * Supplies compressed input to an Inflater: setInput attaches it, and fill tops it up.
 */
package norterex;

import java.io.IOException;
import java.util.zip.Inflater;

public interface InflaterFeed {

  void setInput(Inflater inflater);

  boolean fill(Inflater inflater) throws IOException;

  void skip(long n);

}
