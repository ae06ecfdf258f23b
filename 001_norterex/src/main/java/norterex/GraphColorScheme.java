/*
 * Reads graph colors from the theme by key name on every getter call, with one exception. The
 * sixteen-color connector palette is built lazily on first request and then reused.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public class GraphColorScheme {
    protected final ThemeColorProvider colors;

    private ConnectorColors connectorColors;

    public GraphColorScheme(@NotNull ThemeColorProvider colors) {
        this.colors = colors;
    }

    // Getters

    public Color getDotColor() {
        // No caching happens here, so each call asks the provider again and reflects whatever it
        // currently returns for the key.
        return colors.getColor("graph.dot");
    }

    public Color getConnectorAvailableColor() {
        return colors.getColor("graph.connector.available");
    }

    public Color getConnectorUnavailableColor() {
        return colors.getColor("graph.connector.unavailable");
    }

    public Color getConnectorHeadColor() {
        // This reads the same key that ConnectorColors uses for its head color.
        return colors.getColor("graph.connector.head");
    }

    public Color getConnectorMultipleColor() {
        return colors.getColor("graph.connector.multiple");
    }

    public Color getConnectorOtherColor() {
        return colors.getColor("graph.connector.other");
    }

    public ConnectorColors getConnectorColors() {
        // The palette is created on the first call only, and every later call returns that same
        // instance with its colors as read at that moment.
        if (connectorColors == null) {
            connectorColors = new ConnectorColors(colors);
        }

        return connectorColors;
    }

    public Color getForegroundLightColor() {
        return colors.getColor("table.auxiliary.foregroundLight");
    }
}
