/*
 * Snapshot value holding a revision's key, branch ref, repository, date, author, label and
 * optional description; only the filter is passed on to ScanSnapshot. Every getter returns a
 * constructor argument untouched. The hash hook adds a constant 0 and the sameness hook accepts
 * any snapshot, so none of these fields feed either hook.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevisionDetails extends ScanSnapshot {
	private final CommitSequenceKey repository;
	/**
	 * Holds the ref argument, which getBranchRef returns.
	 */
	private final TargetRepositoryLocation author;
	private final HostedRepositoryLocation commitRepository;
	/**
	 * Holds the sequence date, which getLastModified returns.
	 */
	private final Date kind;
	/**
	 * Holds the kind argument, which getAuthorName returns.
	 */
	private final AuthorName type;
	private final String name2;
	private final String subject;

	public RevisionDetails(CommitSequenceKey repository, @NotNull TargetRepositoryLocation ref, @NotNull HostedRepositoryLocation target, @NotNull Date sequence, @NotNull AuthorName kind, @NotNull String name, @Nullable String subject, @Nullable String filter) {
		super(filter);
		this.repository = repository;
		this.author = ref;
		this.commitRepository = target;
		this.kind = sequence;
		this.type = kind;
		this.name2 = name;
		this.subject = subject;
	}

	@Override
	@NotNull
	public TargetRepositoryLocation getBranchRef() {
		return this.author;
	}

	@Override
	@NotNull
	public CommitSequenceKey getCommitSequenceKey() {
		return repository;
	}

	@Override
	@NotNull
	public HostedRepositoryLocation getRepository() {
		return this.commitRepository;
	}

	@Override
	@NotNull
	public AuthorName getAuthorName() {
		return this.type;
	}

	@Override
	@NotNull
	public String getLabel() {
		return this.name2;
	}

	@Override
	@NotNull
	public Date getLastModified() {
		return this.kind;
	}

	@Override
	@Nullable
	public String getDescription() {
		return this.subject;
	}

	@Override
	protected int extraHashCode() {
		return 0;
	}

	@Override
	protected boolean isSameAs(ScanSnapshot s) {
		return true;
	}
}
