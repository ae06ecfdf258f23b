/*
 * Lists crash causes, each carrying a fixed lowercase hyphenated code string in its public code
 * field.
 */
package norterex;

public enum CrashCause {
    LOW_FREE_MEMORY("low-free-memory"),
    LOW_TOTAL_PAGEFILE("low-total-pagefile"),
    BIG_PROCESS_ID("big-process-id"),
    HELPER_APPLICATION_CRASHED("helper-application-crashed"),
    EXCEPTION_IN_PAGE_ERROR("exception-in-page-error");
    
    public final String code;

    CrashCause(String str) {
        this.code = str;
    }
}
