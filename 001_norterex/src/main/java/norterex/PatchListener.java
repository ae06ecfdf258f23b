/*
 * Callbacks fed by a patch reader: one call per hunk with its old and new ranges, then one per
 * body line.
 */
package norterex;

import java.io.IOException;

public interface PatchListener {

  void onCommonLines(FsPath file, int beginOld, int endOld,
                     int beginNew, int endNew) throws IOException;

  void onChangedLine(FsPath file, int line, int beginOld, int beginNew,
                     String text, PatchLineSide side) throws IOException;

}
