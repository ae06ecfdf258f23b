/*
 * Receives each repository object from the paged member-repositories query. It parses the object
 * using the connection's configuration, the account filter and the argument 2, then appends the
 * result to the caller's list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class MemberRepositoryCollector extends JsonHandler {
	final List repositories;
	final BitbucketAccountEntry filter;
	final BitbucketCloudApi api;

	MemberRepositoryCollector(BitbucketCloudApi upstream, List repositories, BitbucketAccountEntry filter) {
		this.api = upstream;
		this.repositories = repositories;
		this.filter = filter;
	}

	@Override
	public void handle(JSONObject repo) {
		repositories.add(BitbucketPullRequests.parseRepositoryLink(repo, api.connection.getConfiguration(), this.filter, 2));
	}

}
