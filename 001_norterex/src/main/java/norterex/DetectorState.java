/*
 * States of the line-ending detector, including a pending carriage return.
 */
package norterex;

enum DetectorState {
    MAIN,
    RECEIVED_CR,
    FINISHED,
}
