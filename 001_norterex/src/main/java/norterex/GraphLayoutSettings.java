/*
 * Immutable snapshot of five graph layout values, built directly or read from application
 * properties by fromProperties. equals and hashCode cover all five fields, so two snapshots
 * compare equal only when every value matches.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import org.jetbrains.annotations.NotNull;

public class GraphLayoutSettings {
  private static final BooleanProperty forkRightMostProp = new ForkRightMostProp();
  private static final BooleanProperty alignRightProp = new PreserveConnectorsUntilForkProperty();

  private static final IntegerProperty maxColumnsProp = new MaxConnectorLengthProperty();
  private static final IntegerProperty columnWidthProp = new RectilinearityProperty();
  private static final IntegerProperty paddingProp = new ArrowLengthProperty();

  private final int maxColumns;
  private final int columnWidth;
  private final boolean forkRightMost;
  private final boolean alignRight;
  private final int padding;

  /**
   * Boolean properties are read with getValueSynchronized and integer ones with getValue; each
   * call builds a new instance.
   */
  @NotNull
  public static GraphLayoutSettings fromProperties() {
    return new GraphLayoutSettings(
      maxColumnsProp.getValue(),
      columnWidthProp.getValue(),
      forkRightMostProp.getValueSynchronized(),
      alignRightProp.getValueSynchronized(),
      paddingProp.getValue());
  }

  public GraphLayoutSettings(int maxColumns, int columnWidth, boolean forkRightMost, boolean alignRight, int padding) {
    // Requires room for the padding on both sides plus one column: padding 3 needs maxColumns of
    // at least 7.
    Assertions.assertTrue(maxColumns >= padding * 2 + 1);

    this.maxColumns = maxColumns;
    this.columnWidth = columnWidth;
    this.forkRightMost = forkRightMost;
    this.alignRight = alignRight;
    this.padding = padding;
  }

  @Override
  public int hashCode() {
    // XOR keeps hashCode consistent with equals, but swapped values collide: maxColumns 5 with
    // columnWidth 9 hashes the same as 9 with 5.
    return maxColumns ^ columnWidth ^ Boolean.hashCode(forkRightMost) ^ Boolean.hashCode(alignRight) ^ padding;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof GraphLayoutSettings)) {
      return false;
    }

    GraphLayoutSettings other = (GraphLayoutSettings)obj;

    return maxColumns == other.maxColumns &&
      columnWidth == other.columnWidth &&
      forkRightMost == other.forkRightMost &&
      alignRight == other.alignRight &&
      padding == other.padding
      ;
  }

  /**
   * The int is widened to long, so arithmetic on the result is done in long.
   */
  long getMaxColumns() {
    return maxColumns;
  }

  int getColumnWidth() {
    return columnWidth;
  }

  boolean isForkRightMost() {
    return forkRightMost;
  }

  boolean isAlignRight() {
    return alignRight;
  }

  int getPadding() {
    return padding;
  }
}
