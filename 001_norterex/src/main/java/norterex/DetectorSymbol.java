package norterex;

/** Symbol types for line-ending detector. */
enum DetectorSymbol {
    /** All other symbols. */
    SYMBOL,

    /** Carriage return symbol ({@code '\r'}). */
    CR,

    /** Line feed symbol ({@code '\n'}). */
    LF,

    /** End of file. */
    EOF,
}
