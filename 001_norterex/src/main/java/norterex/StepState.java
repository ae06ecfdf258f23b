/*
 * Progress of an integration step; in the dialog's steps panel only current gets the selected
 * icon.
 */
package norterex;

public enum StepState {
    pending,
    current,
    done
}
