/*
 * Supplies the anchor list that AbstractGraphColorer reloads on every rebuild.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AnchorSource {
  @NotNull
  List getAnchors();
}
