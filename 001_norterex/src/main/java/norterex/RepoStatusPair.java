/*
 * Holds a LinkPattern together with its LinkMatch in two final fields.
 */
package norterex;

class RepoStatusPair {
    final LinkPattern repo;
    final LinkMatch status;

    RepoStatusPair(LinkPattern repo, LinkMatch status) {
        this.repo = repo;
        this.status = status;
    }
}
