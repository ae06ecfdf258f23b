/*
 * Loads a head color and sixteen numbered connector colors from the theme once, then maps any lane
 * number onto that fixed palette by cycling through it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class ConnectorColors {
    private final Color headColor;
    private final List colors;

    public ConnectorColors(@NotNull ThemeColorProvider colors) {
        headColor = colors.getColor("graph.connector.head");
        this.colors = new ArrayList();

        // Theme keys are numbered 1 to 16 while list indices run from 0 to 15, so lane 0 gets key
        // 1.
        for (int i = 0; i < 16; i++) {
            Color color = colors.getColor("graph.connector." + (i + 1));
            this.colors.add(color);
        }

        Assertions.assertTrue(this.colors.size() == 16);
    }

    public Color getHeadColor() {
        return headColor;
    }

    public Color getColor(int lane) {
        // Negative lanes fold onto positive ones: -17 becomes 17 and then index 1, and lane 16
        // wraps to index 0. Math.abs(Integer.MIN_VALUE) stays negative, but -2147483648 % 16 is 0,
        // so that lane also lands on index 0.
        int index = Math.abs(lane);
        index %= colors.size();

        return (Color) colors.get(index);
    }
}
