package norterex;

  class TodoEntry {
    final Sha1Digest commit;
    final RebaseAction5 action;

    public TodoEntry(Sha1Digest commit, RebaseAction5 action) {
      this.commit = commit;
      this.action = action;
    }
}
