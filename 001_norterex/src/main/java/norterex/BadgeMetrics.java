package norterex;

/**
 * Size of the pull-request badge for a line thickness. The badge stacks a circle of four
 * thicknesses across, an arrow of two thicknesses and a tail of a quarter of the icon height, so
 * eight thicknesses hold it exactly; it is as wide as it is high.
 */
final class BadgeMetrics {

    /**
     * For thickness 3 the badge is 24 pixels high and, being square, 24 wide.
     */
    static int iconHeight(int thickness) {
        return 8 * thickness;
    }

    static int computeHeight(int thickness) {
        return iconHeight(thickness);
    }

    private BadgeMetrics() {
    }
}
