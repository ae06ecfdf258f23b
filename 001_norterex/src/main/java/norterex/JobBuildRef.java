/*
 * Immutable reference to one job's build on one branch, holding job path, build number, ref and
 * head commit from listing.
 */
package norterex;

class JobBuildRef {
  final String jobName;
  public final long buildNumber;
  public final CommitRef3 ref;
  public final Sha1Digest commit;

  public JobBuildRef(final String jobName, final long buildNumber, final CommitRef3 ref, final Sha1Digest commit) {
    this.jobName = jobName;
    this.buildNumber = buildNumber;
    this.ref = ref;
    this.commit = commit;
  }
}
