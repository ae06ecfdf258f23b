/*
 * Queries a Bitbucket client for the current user and for the repositories that user can access.
 * It chooses endpoint paths and handlers by whether the client is authorized. The repository
 * listing pages through results and lets a collector append each parsed repository to one list,
 * which is returned once paging ends. The page size comes from a configurable property.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public class BitbucketCloudApi {

	@NotNull
	final BitbucketClient connection;

	public BitbucketCloudApi(@NotNull BitbucketClient connection) {
		this.connection = connection;
	}

	@NotNull
	public NullablePair getUser() throws IOException {
		// Authorized clients read username and account_id from the top-level object; the account
		// id is read with getValueAt rather than requireValue.
		if (connection.isAuthorized()) {
			final JSONObject user = (JSONObject) connection.get("user", JSONObject.class, 2);
			final String username = JsonHttpClient.requireValue(user, "username", String.class);

			final String accountId = JsonHttpClient.getValueAt(user, "account_id", String.class);

			return new NullablePair(username, accountId);
		}

		// Otherwise the username sits under a nested user object, and no account id is returned.
		final JSONObject user = (JSONObject) connection.get("user", JSONObject.class, 1);

		return new NullablePair(JsonHttpClient.requireValue(user, "user/username", String.class), null);
	}

	@NotNull
	public List getRepositories(@NotNull BitbucketAccountEntry account) throws IOException {
		final List references = new ArrayList<>();
		if (connection.isAuthorized()) {
			// Both branches fill the same references list through their collector, and the list is
			// returned only after fetchPages completes.
			connection.fetchPages("repositories?role=member", new MemberRepositoryCollector(this, references, account), 2, getPageSize());
		} else {
			connection.fetchPages("user/repositories", new UserRepositoryCollector(this, references, account), 1, getPageSize());
		}

		return references;
	}

	private static final IntegerProperty pageSizeProp = new RepositoryPageSizeProp();

	// a page size of 0 or less leaves the choice to the server
	@Nullable
	private static Integer getPageSize() {
		final int value = pageSizeProp.getValue();

		// For example, a property value of 50 yields 50, while 0 or -5 yields null.
		return value > 0 ? value : null;
	}

}
