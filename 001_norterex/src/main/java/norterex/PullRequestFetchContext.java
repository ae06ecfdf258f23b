/*
 * Holds one fetch's snapshot, hosted location, head id, target location and upstream ref, all
 * fixed at construction; only pending and pendingHead can change, and they stay null until set
 * afterwards.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class PullRequestFetchContext {

    final ScanSnapshot key;

    final HostedRepositoryLocation repository;

    final Sha1Digest head;

    final TargetRepositoryLocation remote;

    final CommitRef3 upstream;

    @Nullable
    CommitRef3 pending;

    Sha1Digest pendingHead;

    PullRequestFetchContext(final ScanSnapshot key, final HostedRepositoryLocation repository, final Sha1Digest head,
                 final TargetRepositoryLocation remote, final CommitRef3 upstream) {

        this.key = key;
        this.repository = repository;
        this.head = head;
        this.remote = remote;
        this.upstream = upstream;
    }
}
