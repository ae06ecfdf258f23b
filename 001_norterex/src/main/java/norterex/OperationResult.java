package norterex;

/**
 * Enum to represent some basic results of an operation.
 */
enum OperationResult {
    /**
     * When no result can be found.
     */
    NOT_PRESENT,
    /**
     * When operation failed.
     */
    FAILURE,
    /**
     * When operation was successful.
     */
    SUCCESS
}
