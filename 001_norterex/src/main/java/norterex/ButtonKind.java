/*
 * Groups that ButtonPanel files controls under; the layouts order the groups by kind.
 */
package norterex;

public enum ButtonKind {
    AFFIRMATION,
    AFFIRMATION_DANGEROUS,
    CANCEL,
    OTHER
}
