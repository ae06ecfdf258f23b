package norterex;

/**
 * Where a control sits inside its cell along one axis: at the start, centered, at the end, or
 * stretched over the whole cell.
 */
public enum Alignment {
    BEGIN,
    CENTER,
    END,
    /**
     * FILL stretches the control, while the other three keep its own size.
     */
    FILL
}
