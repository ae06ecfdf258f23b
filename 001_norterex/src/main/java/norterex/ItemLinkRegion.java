/*
 * Holds the rectangle of a clickable link inside a drawn item and the text the link carries; both
 * parts are required and fixed once built.
 */
package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

final class ItemLinkRegion {
  final Rectangle bounds;
  final String text;

  ItemLinkRegion(@NotNull Rectangle bounds, @NotNull String text) {
    if (bounds == null) {
      nullCheckFailed(0);
    }

    if (text == null) {
      nullCheckFailed(1);
    }

    this.bounds = bounds;
    this.text = text;
  }

  /**
   * Reports argument 1 for the text, and argument 0 for the bounds or any other index.
   */
  private static void nullCheckFailed(int $argIndex) {
    String $msg = "Argument %s for @NotNull parameter must not be null";
    Object[] $args;
    switch ($argIndex) {
      case 1:
        $args = new Object[]{"1"};
        break;
      default:
        $args = new Object[]{"0"};
    }

    $msg = String.format($msg, $args);
    throw new IllegalArgumentException($msg);
  }
}
