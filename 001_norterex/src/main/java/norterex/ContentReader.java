/*
 * Produces a DiffRequest on request; reading may fail or be cancelled.
 */
package norterex;

import java.io.IOException;

public interface ContentReader {

  public DiffRequest read(boolean refresh) throws IOException, CancelledException4;

}
