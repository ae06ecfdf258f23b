package norterex;

  class TodoEntry {
    final Sha1Digest commit;
    final RebaseTodoCommand action;

    public TodoEntry(Sha1Digest commit, RebaseTodoCommand action) {
      this.commit = commit;
      this.action = action;
    }
}
