/*
 * Callback that receives each parsed page of issues; returning false stops further paging.
 */
package norterex;

import java.util.List;

public interface IssueListHandler {
    boolean handle(List issues) throws JsonCancelledException;
}
