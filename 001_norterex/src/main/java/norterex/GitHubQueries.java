package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Reads the paging parts of GitHub GraphQL connections for the paged queries.
 */
final class GitHubQueries {
	private GitHubQueries() {
	}

	/**
	 * The connection's end cursor and whether it has a next page; a missing connection has none.
	 */
	@NotNull
	static ValueFlag pageInfo(@Nullable JSONObject connection) {
		JSONObject pageInfo = connection != null ? (JSONObject)connection.get("pageInfo") : null;
		if (pageInfo == null) {
			return new ValueFlag(null, false);
		}
		// A missing or non-true hasNextPage counts as no next page, which ends the paging loop.
		return new ValueFlag((String)pageInfo.get("endCursor"), Boolean.TRUE.equals(pageInfo.get("hasNextPage")));
	}

	@NotNull
	static List nodes(@Nullable JSONObject connection) {
		// A missing connection or nodes array gives an empty list, so callers can iterate without
		// null checks.
		JSONArray nodes = connection != null ? (JSONArray)connection.get("nodes") : null;
		return nodes != null ? nodes : Collections.emptyList();
	}

	/**
	 * A connection counts as finished once it has been read and has no next page.
	 */
	static boolean isFinished(@Nullable ValueFlag previous) {
		// Null means not read yet, so not finished.
		return previous != null && !previous.enabled;
	}
}
