/*
 * Adds named color lookups on top of GraphColorScheme, each getter asking the inherited colors
 * provider for one theme key. The keys cover bisect marks, anchors, connector kinds and
 * working-tree index states. Nothing is stored here, so each call goes to the provider again.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class GraphColors extends GraphColorScheme {
  public GraphColors(@NotNull ThemeColorProvider colorProvider) {
    super(colorProvider);
  }

  public Color getBisectGoodColor() {
    return this.colors.getColor("graph.dot.bisectGood");
  }

  public Color getBisectBadColor() {
    return this.colors.getColor("graph.dot.bisectBad");
  }

  public Color getAnchorColor() {
    return this.colors.getColor("graph.dot.anchor");
  }

  public Color getCommonConnectorColor() {
    return this.colors.getColor("graph.connector.common");
  }

  public Color getAheadConnectorColor() {
    return this.colors.getColor("graph.connector.ahead");
  }

  public Color getBehindConnectorColor() {
    return this.colors.getColor("graph.connector.behind");
  }

  public Color getAuxiliaryConnectorColor() {
    return this.colors.getColor("graph.connector.auxiliary");
  }

  public Color getIndexModifiedColor() {
    return this.colors.getColor("graph.dot.wtIndexModified");
  }

  public Color getIndexUnmodifiedColor() {
    return this.colors.getColor("graph.dot.wtIndexUnmodified");
  }

  public Color getIndexNotEvaluatedColor() {
    return this.colors.getColor("graph.dot.wtIndexNotYetEvaluated");
  }
}
