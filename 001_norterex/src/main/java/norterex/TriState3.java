package norterex;

/**
 * Three-valued attribute setting; the hasher treats a null setting apart from all three values.
 */
public enum TriState3 {
    TRUE,
    FALSE,
    AUTO
}
