/*
 * Callback that receives each raw page of issue JSON; returning false stops paging.
 */
package norterex;

import java.util.List;

interface IssueProcessor {
    boolean process(List jsonArray) throws JsonCancelledException;
}
