/*
 * Binds one GitLab client, account and account id so createNoteFactory can build a
 * GitLabMergeRequestApi for any project id; the service argument is not stored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabNoteFactoryProvider implements NoteFactoryProvider {
	final GitLabClient context;
	final GitLabAccount repository;
	final String name;

	GitLabNoteFactoryProvider(AbstractHostingService service, GitLabClient context, GitLabAccount credentials, String name) {
		this.context = context;
		this.repository = credentials;
		this.name = name;
	}

	@Override
	public GitLabMergeRequestApi createNoteFactory(@NotNull GitLabProjectId repositoryId) {
		return new GitLabMergeRequestApi(repositoryId, this.context, this.repository, this.name, this);
	}

}

/*
 * Local Variables:
mode: java
c-basic-offset: 2
tab-width: 2
End:
*/
