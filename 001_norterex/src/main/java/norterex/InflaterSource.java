/*
 * Receives an Inflater's decompressed output and reports how much room is left.
 */
package norterex;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

interface InflaterSource {

  int inflate(Inflater inflater) throws DataFormatException;

  int available();

}
