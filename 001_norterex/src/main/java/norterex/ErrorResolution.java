/*
 * Outcomes a ThrowableHandler can report after dealing with an error.
 */
package norterex;

public enum ErrorResolution {

    processed,
    
    processedSilently
}
